/*
 * Binds each Rent to a payment row whose fields depend on the user type given at construction.
 * Merchants see money and isAgree, and every other user type sees moneya and isAgreea. The chosen
 * isAgree value drives the pay label and its color. tv_pay gets the tag "pay" only for merchants,
 * which tells their rows apart from the rest.
 */
package com.lj.fjw.user.mine.order

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.R
import com.lj.fjw.util.BigDecimalUtils
import com.lj.fjw.util.UserType

class RoomDetailPayAdapter(private val userType: UserType) :
    BaseQuickAdapter<Rent, BaseViewHolder>(R.layout.item_room_detail_pay) {

    override fun convert(holder: BaseViewHolder, item: Rent) {
        val price = if (userType == UserType.Merchant)
            item.money
        else
            item.moneya
        val isAgree = if (userType == UserType.Merchant)
            item.isAgree
        else
            item.isAgreea
        val tvPay = holder.getView<TextView>(R.id.tv_pay)
        if (userType == UserType.Merchant) {
            // Zero means unpaid: merchants get a prompt to pay, others only an unpaid label. Any
            // nonzero value reads as paid.
            tvPay.text = if (isAgree == 0) "去支付" else "已付"
            tvPay.tag = "pay"
        } else {
            tvPay.text = if (isAgree == 0) "未付" else "已付"
            tvPay.tag = "else"
        }
        // The time is scaled from seconds to milliseconds and shown as a date only.
        holder.setText(R.id.tv_time, TimeUtils.millis2String(item.time * 1000, "yyyy-MM-dd"))
            .setText(R.id.tv_price, BigDecimalUtils.stringNoZeros(price) + "元")
            .setTextColor(
                R.id.tv_pay,
                if (isAgree == 0) ContextCompat.getColor(context, R.color.color_F03D17)
                else ContextCompat.getColor(context, R.color.colorPrimaryDark)
            )
    }
}
