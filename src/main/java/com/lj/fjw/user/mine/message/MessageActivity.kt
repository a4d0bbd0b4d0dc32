/*
 * Shows the personal-center message list. Setup shows a settings icon in the top bar, attaches
 * MessageAdapter to the RecyclerView, adds a divider, then requests the data. The response
 * replaces the adapter's list. Tapping an item whose id is 1 or 2 opens SystemMessageActivity with
 * that id under EXTRA_INT, and any other id does nothing.
 */
package com.lj.fjw.user.mine.message

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.ui.decoration.DividerDecoration
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.RecycleViewUtils
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * 个人中心-消息
 */
class MessageActivity : BaseActivity(R.layout.message_activity), OnItemClickListener {

    private val messageAdapter by lazy { MessageAdapter() }

    override fun bindTitleRes() = R.string.message

    override fun initView(savedInstanceState: Bundle?) {
        val ivRight = findViewById<ImageView>(R.id.iv_top_right)
        ivRight.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_top_right)
            .setImageResource(R.drawable.ic_setting_gray)
        RecycleViewUtils.initLayoutManager(
            this,
            findViewById<RecyclerView>(R.id.rv),
            messageAdapter
        )
        messageAdapter.setOnItemClickListener(this)
        // Divider colour and sizes are converted from dp to pixels for the current screen density.
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            DividerDecoration(
                ContextCompat.getColor(this, R.color.color_line_f6),
                SizeUtils.dp2px(0.5f),
                SizeUtils.dp2px(16f),
                SizeUtils.dp2px(16f)
            )
        )
        // Called last, so the adapter is attached before any data arrives.
        getData()
    }

    /**
     * 获取数据
     */
    private fun getData() {
        executeHttpRequest({
            // The anonymous ResponseParser subclass keeps MessageRE available as the parse target
            // type.
            val mineMessageRe = RxHttp.get(ApiUser.message)
                .await(object : ResponseParser<MessageRE>() {})
            // setList replaces the whole list, so an empty about list leaves the screen empty.
            messageAdapter.setList(mineMessageRe.about)
        })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Ids 1 and 2 open the same screen and differ only in the extra passed.
        when (messageAdapter.getItem(position).id) {
            1 -> ActivityUtils.startActivity(
                bundleOf("EXTRA_INT" to 1),
                SystemMessageActivity::class.java
            )
            2 -> ActivityUtils.startActivity(
                bundleOf("EXTRA_INT" to 2),
                SystemMessageActivity::class.java
            )
        }
    }
}
