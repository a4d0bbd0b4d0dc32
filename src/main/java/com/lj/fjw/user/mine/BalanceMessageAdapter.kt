/*
 * Fills each balance record row with the title and content, the formatted time, and the signed
 * amount. The amount's color depends on its sign string.
 */
package com.lj.fjw.user.mine

import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.R
import com.lj.fjw.util.BigDecimalUtils

class BalanceMessageAdapter :
    BaseQuickAdapter<Message, BaseViewHolder>(R.layout.user_mine_balance_record_item) {
    override fun convert(holder: BaseViewHolder, item: Message) {
        val color = ContextCompat.getColor(
            context, if (item.fh.contains("+")) R.color.color_EE3D17 else R.color.color_33
        )
        holder.setText(R.id.tv_title, item.title + "-" + item.content)
            .setText(R.id.tv_time, TimeUtils.millis2String(item.time * 1000, "MM月dd日 HH:mm:ss"))
            .setText(R.id.tv_price, item.fh + BigDecimalUtils.stringNoZeros(item.money))
            .setTextColor(R.id.tv_price, color)
    }
}
