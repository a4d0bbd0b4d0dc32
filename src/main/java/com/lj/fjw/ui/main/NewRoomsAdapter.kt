/*
 * Binds each PostRoomData listing into a row of the newest-listings list. convert fills the text
 * fields, then getPrice builds the price text, and Glide loads the listing's picture. The price
 * string's leading number is enlarged, so its length must match the text that getPrice puts at the
 * start.
 */
package com.lj.fjw.ui.main

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.R
import com.lj.fjw.merchant.PostRoomData
import com.lj.fjw.util.BigDecimalUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * 描述:最新房源适配器
 */
class NewRoomsAdapter : BaseQuickAdapter<PostRoomData, BaseViewHolder>(R.layout.user_home_new_rooms_item, ArrayList()) {
    override fun convert(holder: BaseViewHolder, item: PostRoomData) {
        // houseType is split by its first two dashes, so "3-2-1" shows as "3室2厅1卫"; the state
        // label is hidden when stype is 0.
        holder.setText(R.id.tv_name, item.title)
                .setText(R.id.tv_address, item.position + " " + item.cellName)
                .setText(R.id.tv_area, "套内" + BigDecimalUtils.stringNoZeros(item.buildArea) + "m²")
                .setText(R.id.tv_height, item.houseType.replaceFirst("-", "室").replaceFirst("-", "厅") + "卫")
                .setText(R.id.tv_fix, item.fitment.let { if (it == 1) "已装修" else "未装修" })
                .setGone(R.id.tv_state,item.stype==0)



        val iv_img = holder.getView<QMUIRadiusImageView>(R.id.iv_img)
        val tv_price = holder.getView<TextView>(R.id.tv_price)
        getPrice(item.stype,item,item.addPrice,tv_price)

        // Only the first picture of the comma-separated list is loaded; with no pictures the image
        // is cleared, so a reused row shows no earlier listing's picture.
        val split = item.pics?.split(",")
        if (!split.isNullOrEmpty()){
            Glide.with(context).load(split[0]).into(iv_img)
        }else{
            Glide.with(context).clear(iv_img)
        }
    }

    /**
     * stype 0 gives "<price>万/套", 1 gives "<price>/<addPrice without 付>", and any other value
     * gives an empty string.
     */
    private fun getPrice(stype: Int, item: PostRoomData, addPrice: String,tv:TextView) {
        val price = when (stype) {
            0 -> BigDecimalUtils.stringNoZeros(item.expectPrice) + "万/套"
            1 -> BigDecimalUtils.stringNoZeros(item.expectPrice) + "/" + addPrice.replace("付","")
            else -> ""
        }
        val spannableString = SpannableString(price)
        val absoluteSize = AbsoluteSizeSpan(SizeUtils.sp2px(18f), false)
        // The span ends at the formatted number's length, so only the number is drawn at 18sp. If
        // it formats as 120, the span covers "120" and not "万/套".
        spannableString.setSpan(
                absoluteSize,
                0,
                BigDecimalUtils.stringNoZeros(item.expectPrice).length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tv.text = spannableString
    }


}
