/*
 * Shows the signed-in user's saved rooms as a paged list with pull-to-refresh, load-more, a
 * keyword search and an edit mode for deleting several items at once. getData fetches each page
 * and keeps collectList in step with the adapter rows. The edit, select-all and per-row checkbox
 * handlers change the showChk and checked flags on those same rows and then redraw the adapter.
 * Deleting sends the checked ids to the server, then refreshes the list. The list also reloads
 * whenever a "collect" event arrives on LiveEventBus.
 */
package com.lj.fjw.user.mine.collect

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.App
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.msg
import com.lj.fjw.merchant.PostRoomAdapter
import com.lj.fjw.merchant.PostRoomData
import com.lj.fjw.ui.decoration.DividerDecoration
import com.lj.fjw.ui.detail.RoomsDetailActivity
import com.lj.fjw.ui.dialog.SearchSheetDialog
import com.lj.fjw.ui.search.SearchRoomData
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.seeroom.SeeRoomRE
import com.lj.fjw.util.RecycleViewUtils
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.UserType
import com.lj.fjw.util.onClick
import com.lj.fjw.util.onDebounceClick
import kotlinx.android.synthetic.main.collect_activity.*
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

//我的收藏
class CollectActivity : BaseActivity(R.layout.collect_activity), OnItemChildClickListener, OnItemClickListener {
    override fun useToolbar(): Boolean = false
    /**
     * Mirrors whether every row is checked, so the select-all box can be toggled and re-synced
     * after single-row taps.
     */
    private var choseAll: Boolean = false
    /**
     * True while edit mode is on; each row's showChk copy is set from it.
     */
    private var showChk: Boolean = false
    private val collectionAdapter: PostRoomAdapter by lazy { PostRoomAdapter(UserType.User, true) }
    /**
     * Search keyword sent as "sou" with every page request; it starts empty and changes only when
     * the search dialog closes with a different value.
     */
    private var sou: String = ""
    /**
     * Nullable because appDataBase may be null; the history insert below is then silently skipped.
     */
    private val searchDao = App.instance().appDataBase?.searchDao()

    /**
     * Must hold exactly the rows the adapter shows, because onItemChildClick indexes it with
     * adapter positions.
     */
    private val collectList = mutableListOf<PostRoomData>()

    override fun initView(savedInstanceState: Bundle?) {
        //把recyclerview设置布局管理器，空界面方案
        RecycleViewUtils.initLayoutManager(this, rv, collectionAdapter)
        collectionAdapter.setOnItemChildClickListener(this)
        collectionAdapter.setOnItemClickListener(this)
        // Registers the row checkbox so tapping it reaches onItemChildClick instead of
        // onItemClick.
        collectionAdapter.addChildClickViewIds(R.id.chk_chose)
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            DividerDecoration(
                ContextCompat.getColor(this, R.color.color_line_f6),
                SizeUtils.dp2px(1F)
            )
        )
        rv.isNestedScrollingEnabled = false

        //设置下来刷新的回调
        srl.setOnRefreshListener {
            getData(true)
        }
        //设置上来加载的回调
        srl.setOnLoadMoreListener {
            getData(false)
        }
        // Starts the first load through the refresh listener, so getData(true) runs with page 1.
        srl.autoRefresh()

        LiveEventBus
            .get("collect", Boolean::class.java)
            .observe(this, Observer {
                // The posted Boolean is ignored; any "collect" event just reloads from page 1.
                srl.autoRefresh()
            })
    }

    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            //从第一页开始
            currentPage = 1
        }
        // A refresh starts at page 1; a load-more keeps currentPage as it is, and the helper's
        // return value becomes the page for the next call.
        rxLifeScope.launch({
            //无需再去切换了ui线程了,请求到的数据可以通过返回值返回
            val re: SeeRoomRE = RxHttp.get(ApiUser.myCollect)
                .add("page", currentPage)
                .add("sou", sou)
                .await(object : ResponseParser<SeeRoomRE>() {})

            // collectList holds every page the adapter shows: a refresh clears it, a load-more
            // appends the new page.
            if (isRefresh) collectList.clear()
            collectList.addAll(re.list)
            //刷新成功
            currentPage = RecycleViewUtils.refreshOrLoadMoreSuccess(currentPage, re.rcount, isRefresh,  collectionAdapter, re.list, srl)
        }, {
            // On failure the list is left unchanged and only the refresh or load-more indicator is
            // ended.
            ToastUtils.showShort(it.msg)
            //刷新失败
            RecycleViewUtils.refreshOrLoadMoreError(srl, isRefresh)
        })
    }

    //初始化点击事件
    override fun initListener() {
        super.initListener()
        iv_top_back.onClick { finish() }
        iv_top_right.onDebounceClick {
            val dialog = SearchSheetDialog.newInstance(sou)
            // The dialog returns the entered keyword; reloading happens only when it differs from
            // the current one.
            dialog.setOnDismissListener { search ->
                Log.i("timo", search)
                if (sou != search) {
                    sou = search
                    srl.autoRefresh()
                    // History is saved only for a logged-in user with a regisnumber and a
                    // non-blank keyword. The record uses id 0 and the current time.
                    val regisnumber = UserMangerUtils.getUserData()?.user?.regisnumber ?: return@setOnDismissListener
                    if (sou.isBlank()) return@setOnDismissListener
                    rxLifeScope.launch {
                        searchDao?.insert(SearchRoomData(0, sou, regisnumber, System.currentTimeMillis()))
                    }
                }
            }
            dialog.show(supportFragmentManager, "search")
        }

        tv_edit.onDebounceClick {
            showChk = !showChk
            // Leaving edit mode also clears every row's check and the select-all box, so
            // re-entering starts with nothing selected.
            if (showChk) {
                findViewById<TextView>(R.id.tv_edit).text = "取消"
                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_edit).text = "编辑"
                choseAll = false
                findViewById<CheckBox>(R.id.chk_all).isChecked = false
                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                collectList.forEach {
                    it.checked = false
                }
                collectionAdapter.notifyDataSetChanged()
            }
            collectList.forEach {
                it.showChk = showChk
            }
            collectionAdapter.notifyDataSetChanged()
        }
        findViewById<CheckBox>(R.id.chk_all).setOnClickListener {
            // Flips the stored state and sets the box to match, then applies it to every row. With
            // three rows all checked, one tap unchecks all three.
            choseAll = !choseAll
            findViewById<CheckBox>(R.id.chk_all).isChecked = choseAll
            collectList.forEach {
                it.checked = choseAll
            }
            collectionAdapter.notifyDataSetChanged()
        }
        tv_delete.onDebounceClick {
            if (collectList.any { it.checked }) {
                // Ids are joined with commas, so checked ids 5 and 9 are sent as "5,9".
                val ids = collectList.filter { it.checked }.map { it.id }
                if (ids.isEmpty())
                    return@onDebounceClick
                executeHttpRequest({
                    RxHttp.get(ApiUser.removeCollect)
                        .add("id", ids.joinToString(","))
                        .await(object : ResponseParser<String>() {})
                    // Reloads after the removal succeeds, then flips showChk as the edit button
                    // does. When edit mode was on, this leaves it.
                    srl.autoRefresh()
                    showChk = !showChk
                    if (showChk) {
                        findViewById<TextView>(R.id.tv_edit).text = "取消"
                        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_edit).text = "编辑"
                        choseAll = false
                        findViewById<CheckBox>(R.id.chk_all).isChecked = false
                        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                        collectList.forEach {
                            it.checked = false
                        }
                        collectionAdapter.notifyDataSetChanged()
                    }
                })

            }
        }
    }

    override fun initImmersionBar(b: Boolean) {
        ImmersionBar.with(this)
            .titleBar(R.id.tl_top)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position indexes collectList, which holds the same rows as the adapter.
        val data = collectList[position]
        // Flips only this row, then recomputes select-all. If two of three rows were checked,
        // checking the third sets choseAll to true and ticks the box.
        data.checked = !data.checked
        collectionAdapter.notifyDataSetChanged()
        choseAll = collectList.all { it.checked }
        findViewById<CheckBox>(R.id.chk_all).isChecked = choseAll
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // While editing, tapping a row does not open its details.
        if (showChk)
            return
        ActivityUtils.startActivity(
            bundleOf(
                "EXTRA_INT" to collectionAdapter.getItem(position).id
            ), RoomsDetailActivity::class.java
        )

    }

}
