package com.lj.fjw.merchant

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.CheckBox
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.R
import com.lj.fjw.util.BigDecimalUtils
import com.lj.fjw.util.UserType
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * When notShowTop is true, the release time and status views are hidden.
 */
class PostRoomAdapter( private val userType: UserType,private val notShowTop:Boolean = false    ) :
    BaseQuickAdapter<PostRoomData, BaseViewHolder>(
        R.layout.merchant_home_new_rooms_item,
        ArrayList()
    ) {

    override fun convert(holder: BaseViewHolder, item: PostRoomData) {
        holder.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_address, "${item.position} ${item.cellName}")
            .setText(R.id.tv_square, "套内${BigDecimalUtils.stringNoZeros(item.buildArea)}m²")
            .setText(
                R.id.tv_format,
                "${item.houseType.replaceFirst("-", "室").replaceFirst("-", "厅")}卫"
            )
            .setText(
                R.id.tv_state, when (item.fitment) {
                    // Only 1 counts as furnished. Every other value shows as unfurnished.
                    1 -> "已装修"
                    else -> {
                        "未装修"
                    }
                }
            )
            .setText(
                R.id.tv_release_time,
                TimeUtils.millis2String(item.putTime * 1000L, "yyyy-MM-dd")
            )
            .setText(R.id.tv_status, getStatus(item.zt))
            .setGone(R.id.tv_focus, item.stype == 0)
            .setGone(R.id.tv_release_time,notShowTop)
            .setGone(R.id.tv_status,notShowTop)
            .setGone(R.id.chk_chose,!item.showChk)

        val chk = holder.getView<CheckBox>(R.id.chk_chose)
        if (item.showChk) {
            chk.isChecked = item.checked
        }
        val radiusImageView = holder.getView<QMUIRadiusImageView>(R.id.iv_picture)
        val tvPrice = holder.getView<TextView>(R.id.tv_price)
        getPrice(item.stype, item.expectPrice, tvPrice)

        // Only the first of the comma-separated picture URLs is loaded; with none the image is
        // cleared, so a reused row shows no earlier listing's picture.
        item.pics?.split(",")?.let {
            if (it.isNotEmpty()) {
                Glide.with(context).load(it[0]).into(radiusImageView)
            }
        } ?: Glide.with(context).clear(radiusImageView)
    }

    /**
     * Only the numeric part of the price is drawn at 18sp, with the unit suffix left at default
     * size. If stringNoZeros gives "120.5", the span covers indices 0 to 5 of "120.5万/套". A null
     * price empties the view, so a recycled row shows no earlier price. An unknown stype gives empty
     * text, and the span end then exceeds the empty string.
     */
    private fun getPrice(stype: Int, price: String?, tv: TextView) {
        price ?: run { tv.text = ""; return }
        val priceText = when (stype) {
            0 -> "${BigDecimalUtils.stringNoZeros(price)}万/套"
            1 -> "${BigDecimalUtils.stringNoZeros(price)}元/月"
            else -> ""
        }
        val ssb = SpannableString(priceText)
        ssb.setSpan(
            AbsoluteSizeSpan(SizeUtils.sp2px(18f), false), 0,
            BigDecimalUtils.stringNoZeros(price).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv.text = ssb
    }

    /**
     * Unrecognised status codes show as an empty label.
     */
    private fun getStatus(zt: Int): String {
        return when (zt) {
            0 -> "待处理"
            1 -> "正在进行"
            2 -> "已完成"
            else -> ""
        }
    }


}
