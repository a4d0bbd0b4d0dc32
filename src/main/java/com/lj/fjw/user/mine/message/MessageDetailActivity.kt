/*
 * Shows one message's title and its HTML content, read from an Angul passed in the intent extras
 * under EXTRA_ENUM_TYPE.
 */
package com.lj.fjw.user.mine.message

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.user.home.Angul

/**
 * 消息详情
 */
class MessageDetailActivity : BaseActivity(R.layout.message_detail_activity) {

    override fun initView(savedInstanceState: Bundle?) {
        val bundle = intent.extras
        val inputBean = bundle?.getParcelable<Angul>("EXTRA_ENUM_TYPE")
        // With no extras or no Angul under that key, both text views keep their layout defaults.
        inputBean?.let {
            findViewById<TextView>(R.id.tv_title).text = it.title

            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(it.content)
        }
    }

    override fun bindTitleRes() = R.string.message_detail
}
