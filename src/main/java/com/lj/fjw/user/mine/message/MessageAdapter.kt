/*
 * Binds each MessageItem to a row: title, clock time, titlex as content, and the icon loaded with
 * Glide.
 */
package com.lj.fjw.user.mine.message

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.R

/**
 * 消息适配器
 */
class MessageAdapter : BaseQuickAdapter<MessageItem, BaseViewHolder>(R.layout.message_item) {

    override fun convert(holder: BaseViewHolder, item: MessageItem) {
        // time counts seconds, so 60 becomes 60000 ms and only HH:mm is shown.
        holder.setText(R.id.txt_title, item.title)
            .setText(
                R.id.txt_time,
                TimeUtils.millis2String(item.time * 1000, "HH:mm")
            ).setText(R.id.txt_content, item.titlex)
        Glide.with(context).load(item.icon).into(holder.getView<ImageView>(R.id.iv_icon))
    }

}
