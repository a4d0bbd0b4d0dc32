/*
 * Fills the balance-record row layout for each HxMessage, showing its title and formatted time,
 * and its amount prefixed by fh and coloured by whether fh has a plus sign.
 */
package com.lj.fjw.merchant.mine

import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.R
import com.lj.fjw.util.BigDecimalUtils

class HxMessageAdapter :
    BaseQuickAdapter<HxMessage, BaseViewHolder>(R.layout.user_mine_balance_record_item) {

    override fun convert(holder: BaseViewHolder, item: HxMessage) {
        // An fh containing "+" anywhere picks color_EE3D17; any other fh, including an empty one,
        // falls back to color_33.
        val color = ContextCompat.getColor(
            context,
            if (item.fh.contains("+")) R.color.color_EE3D17
            else R.color.color_33
        )
        // time is multiplied by 1000 before formatting, so it must hold seconds, not milliseconds;
        // trailing zeros are trimmed from money after fh.
        holder
            .setText(R.id.tv_title, item.title)
            .setText(
                R.id.tv_time,
                TimeUtils.millis2String(item.time * 1000, "MM月dd日 HH:mm:ss")
            )
            .setText(
                R.id.tv_price,
                "${item.fh}${BigDecimalUtils.stringNoZeros(item.money)}"
            )
            .setTextColor(R.id.tv_price, color)

    }

}
