/*
 * Shows the posted rooms in a paged RecyclerView with pull-to-refresh, and opens a room's detail
 * screen when it is tapped. A pull, the first load or a "refreshMyRoom" event starts a refresh,
 * and load-more also calls getData. getData fetches one page from the room list endpoint and fills
 * the header texts. RecycleViewUtils then merges the list into the adapter and returns the next
 * page number.
 */
package com.lj.fjw.merchant.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.getMsg
import com.lj.fjw.merchant.ApiMerchant
import com.lj.fjw.merchant.PostActivity
import com.lj.fjw.merchant.PostRoomAdapter
import com.lj.fjw.merchant.PostRoomRE
import com.lj.fjw.merchant.ScanActivity
import com.lj.fjw.merchant.mine.PostStatus
import com.lj.fjw.merchant.mine.PostType
import com.lj.fjw.util.RecycleViewUtils
import com.lj.fjw.util.UserType
import com.lj.fjw.util.onClick
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class MerchantMainFragment : BaseFragment(R.layout.merchant_main_fragment), OnItemClickListener {

    private val postRoomAdapter by lazy { PostRoomAdapter(UserType.Merchant) }

    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        // Ignores the argument and always asks the base class for a dark status-bar font.
        super.fitsLayoutOverlap(true)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = postRoomAdapter
        postRoomAdapter.setOnItemClickListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener { getData(true) }
        // The refresh listener is registered first, so this automatic refresh runs getData(true)
        // and loads page 1 when the view opens.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener { getData(false) }
        // Any value posted on this key starts a new refresh, and the Boolean itself is never read;
        // observing with this fragment stops delivery once it is destroyed.
        LiveEventBus.get("refreshMyRoom", Boolean::class.java).observe(this, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        })
    }

    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            // Load-more keeps the current page counter, so only a refresh restarts from the first
            // page.
            page = 1
        }
        // The view's rxLifeScope ties the request to the view's lifecycle, so requireView() below
        // runs only while the view is alive.
        viewLifecycleOwner.rxLifeScope.launch({
            RxHttp.get(ApiMerchant.roomList).add("t", "3").add("page", page.toString())
                .await(object : ResponseParser<PostRoomRE>() {}).run {
                    requireView().findViewById<TextView>(R.id.tv_title).text = uname
                    requireView().findViewById<TextView>(R.id.tv_all).text = "一共发布${rcount}条房源信息"
                    // The helper gets the current page, total count and fetched list and applies
                    // them to the adapter and refresh layout; its return value becomes the page
                    // for the next load-more.
                    page = RecycleViewUtils.refreshOrLoadMoreSuccess(page, rcount, isRefresh, postRoomAdapter, list, requireView().findViewById<SmartRefreshLayout>(R.id.srl))
                }
        }, {
            ToastUtils.showShort(it.getMsg())
            // isRefresh tells the helper whether a refresh or a load-more failed.
            RecycleViewUtils.refreshOrLoadMoreError(requireView().findViewById(R.id.srl), isRefresh)
        })
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<ImageView>(R.id.iv_scan).onClick { ActivityUtils.startActivity(ScanActivity::class.java) }
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = postRoomAdapter.getItem(position)
        item.stype.run {
            val intent = Intent(mContext, PostActivity::class.java)
            intent.putExtra("EXTRA_INT", item.id)
            // stype 0 maps to Housing, and any other value, such as 1, maps to Rent.
            intent.putExtra("EXTRA_ENUM_TYPE", if (this == 0) PostType.Housing else PostType.Rent)
            intent.putExtra("EXTRA_ENUM_STATUS", PostStatus.DETAIL)
            startActivity(intent)
        }
    }

    override fun printLifeLog(): Boolean = true

}
