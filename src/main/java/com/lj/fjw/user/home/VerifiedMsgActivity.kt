/*
 * Shows the outcome of a real-name verification, chosen by a status read from the intent extras,
 * with a status icon, a message and a button label for each status. For the rejected status it
 * loads the review opinion from the server and tags the button, so that the click handler set in
 * initListener opens VerifiedActivity instead of closing this screen. A "refreshMain" event also
 * closes the screen, but only in the rejected case.
 */
package com.lj.fjw.user.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.onDebounceClick
import com.noober.background.view.BLTextView
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class VerifiedMsgActivity: BaseActivity(R.layout.verified_msg_activity) {

    override fun bindTitleRes() = R.string.verified

    override fun initView(savedInstanceState: Bundle?) {
        val bundle = intent.extras
        val title = bundle?.getString("EXTRA_STRING")
        // getInt returns 0 when the key is absent, so a bundle without EXTRA_INT shows the waiting
        // state. A null bundle gives a null status, which falls to the empty else branch.
        val status = bundle?.getInt("EXTRA_INT")
        val tvTitle: TextView? = commonTvTitle
        val ivStatus: ImageView = findViewById(R.id.iv_status)
        val tvMsg: TextView = findViewById(R.id.tv_msg)
        val tvSure: BLTextView = findViewById(R.id.tv_sure)
        tvTitle?.text = title
        // 0: under review, 1: verified, 2: rejected
        when (status) {
            0 -> {
                ivStatus.setImageResource(R.drawable.ic_verify_waiting)
                tvMsg.text = "实名认证中,请耐心等候"
                tvSure.text = "知道了"
            }
            1 -> {
                ivStatus.setImageResource(R.drawable.ic_verify_success)
                tvMsg.text = "实名认证已成功"
                tvSure.text = "完成"
            }
            2 -> {
                ivStatus.setImageResource(R.drawable.ic_verify_fail)
                // The request runs asynchronously, so the message is set only once the response
                // arrives. The button label and tag below are set at once.
                executeHttpRequest({
                    val verifyBean = RxHttp.get(ApiUser.renzenshow)
                        .await(object : ResponseParser<VerifyBean>() {})
                    tvMsg.text = verifyBean.res.opinion
                })
                tvSure.text = "去认证"
                // initListener checks this tag: "goto" opens VerifiedActivity, and any other tag
                // closes the screen.
                tvSure.tag = "goto"
                // The observer is bound to this activity's lifecycle, so the screen closes when a
                // "refreshMain" event is posted while it is active.
                LiveEventBus.get("refreshMain", Boolean::class.java).observe(this) {
                    finish()
                }
            }
            else -> {}
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<BLTextView>(R.id.tv_sure)
            .onDebounceClick {
                if (it.tag == "goto")
                    ActivityUtils.startActivity(VerifiedActivity::class.java)
                else
                    finish()
            }
    }
}
