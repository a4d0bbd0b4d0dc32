/*
 * Binds each Angul to a message_system_item row that shows its title, its formatted time and its
 * content rendered from HTML.
 */
package com.lj.fjw.user.mine.message

import android.text.Html
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.R
import com.lj.fjw.user.home.Angul

class SystemMessageAdapter :
    BaseQuickAdapter<Angul, BaseViewHolder>(R.layout.message_system_item) {
    override fun convert(holder: BaseViewHolder, item: Angul) {
        // The time is scaled from seconds to milliseconds, so 1600000000 becomes 1600000000000 ms
        // before millis2String formats it.
        holder.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_time, TimeUtils.millis2String(item.time * 1000, "yyyy年MM月dd日 HH:mm"))
            .setText(R.id.tv_content, Html.fromHtml(item.content))
    }
}
