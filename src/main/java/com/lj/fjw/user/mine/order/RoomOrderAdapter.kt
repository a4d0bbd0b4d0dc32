/*
 * Binds each RoomOrder into one list row for the UserType the adapter was built with. convert
 * first fills fixed fields such as title, area, size, layout, fitment and date. It then branches
 * on zt, then stype, then isAgrees and userType, to set the status label, the cancel button, the
 * price title and the info line. Three private helpers write the price or title text, with a unit
 * that depends on stype.
 */
package com.lj.fjw.user.mine.order

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.R
import com.lj.fjw.util.BigDecimalUtils
import com.lj.fjw.util.UserType
import com.noober.background.view.BLTextView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * userType is fixed for the adapter's lifetime, and every row branches on it.
 */
class RoomOrderAdapter(val userType: UserType) :
    BaseQuickAdapter<RoomOrder, BaseViewHolder>(R.layout.user_rooms_order_item, mutableListOf()) {

    override fun convert(holder: BaseViewHolder, item: RoomOrder) {
        // houseType has its first two "-" replaced and "卫" appended, so "3-2-1" becomes "3室2厅1卫".
        // putTime is multiplied by 1000 before formatting, so it is read as seconds. The VR icon
        // is hidden when stype is 0.
        holder.setText(R.id.tv_name, item.title)//标题
            .setText(R.id.tv_area, "${item.position} ${item.cellName}")
            .setText(R.id.tv_size, "套内${BigDecimalUtils.stringNoZeros(item.buildArea)}m²")
            .setText(
                R.id.tv_type,
                "${item.houseType.replaceFirst("-", "室").replaceFirst("-", "厅")}卫"
            )
            .setText(R.id.tv_fitment, if (item.fitment == 1) "已装修" else "未装修")
            .setText(R.id.tv_time, TimeUtils.millis2String(item.putTime * 1000, "yyyy-MM-dd"))
            .setGone(R.id.iv_vr, item.stype == 0)

        val pic = holder.getView<QMUIRadiusImageView>(R.id.iv_pic)
        // Only the first comma-separated entry is loaded as the cover, so "a.jpg,b.jpg" loads
        // "a.jpg".
        val split = item.pics.split(",")
        if (split.isNotEmpty()) {
            Glide.with(context).load(split[0]).into(pic)
        }

        val tvType = holder.getView<TextView>(R.id.tv_btn)
        val tvPrice = holder.getView<TextView>(R.id.tv_price)
        val tvTitle = holder.getView<TextView>(R.id.tv_price_title)

        val tvInfo = holder.getView<TextView>(R.id.tv_info)
        val cancel = holder.getView<BLTextView>(R.id.tv_cancel)
        val agrees = item.isAgrees
        val stype = item.stype
        // zt 0 sets "待处理" or "已预约", 1 sets "进行中" and 2 sets "已完成". Any other zt, and any stype
        // other than 0 or 1 under zt 0 or 1, sets none of these views, so a recycled holder keeps
        // its previous texts and visibility.
        when (item.zt) {
            0 -> {
                when (stype) {
                    0 -> {
                        // The only path that shows the cancel button is zt 0, stype 0, isAgrees 0
                        // and a User. That path also uses getPrice, which writes "万/套", and a
                        // fixed "房屋价格:" title.
                        when (agrees) {
                            0 -> {
                                if (userType == UserType.User) {
                                    tvType.text = "已预约"
                                    cancel.visibility = View.VISIBLE
                                    tvInfo.visibility = View.GONE
                                    getPrice(item.stype, item.expectPrice, tvPrice)
                                    tvTitle.text = "房屋价格:"
                                } else {
                                    tvType.text = "待处理"
                                    cancel.visibility = View.GONE
                                    tvInfo.visibility = View.VISIBLE
                                    // stype is 0 inside this branch, so a Merchant gets the title
                                    // "实际房价". Any other non-User type gets its title from
                                    // getPriceTitle.
                                    if (userType == UserType.Merchant) {
                                        if (stype == 0) tvTitle.text = "实际房价" else tvTitle.text = "房屋租金"
                                        getYiPrice(item.stype, item.expectPrice, tvPrice)
                                    } else {
                                        getYiPrice(item.stype, item.expectPrice, tvPrice)
                                        getPriceTitle(item.stype, tvTitle)
                                    }
                                    // Shows the moneyfj amount, formatted by stringNoZeros, in the
                                    // grey color_99.
                                    tvInfo.text = "核销房券:${BigDecimalUtils.stringNoZeros(item.moneyfj)}"
                                    tvInfo.setTextColor(ContextCompat.getColor(context, R.color.color_99))
                                }
                            }

                            else -> {
                                tvType.text = "待处理"
                                cancel.visibility = View.GONE
                                tvInfo.visibility = View.VISIBLE
                                if (userType == UserType.Merchant) {
                                    if (stype == 0) tvTitle.text = "实际房价" else tvTitle.text = "房屋租金"
                                    getYiPrice(item.stype, item.expectPrice, tvPrice)
                                } else {
                                    getYiPrice(item.stype, item.expectPrice, tvPrice)
                                    getPriceTitle(item.stype, tvTitle)
                                }
                                tvInfo.text = "核销房券:${BigDecimalUtils.stringNoZeros(item.moneyfj)}"
                                tvInfo.setTextColor(ContextCompat.getColor(context, R.color.color_99))
                            }
                        }
                    }
                    // For stype 1 under zt 0, the info line is hidden, so no coupon amount is
                    // shown.
                    1 -> {
                        tvType.text = "待处理"
                        cancel.visibility = View.GONE
                        tvInfo.visibility = View.GONE
                        if (userType == UserType.Merchant) {
                            if (stype == 0) tvTitle.text = "实际房价" else tvTitle.text = "房屋租金"
                            getYiPrice(item.stype, item.expectPrice, tvPrice)
                        } else {
                            getYiPrice(item.stype, item.expectPrice, tvPrice)
                            getPriceTitle(item.stype, tvTitle)
                        }
                    }
                    else -> {}
                }
            }
            1 -> {
                when (stype) {
                    0 -> {
                        tvType.text = "进行中"
                        cancel.visibility = View.GONE
                        tvInfo.visibility = View.VISIBLE
                        if (userType == UserType.Merchant) {
                            if (stype == 0) tvTitle.text = "实际房价" else tvTitle.text = "房屋租金"
                            getYiPrice(item.stype, item.expectPrice, tvPrice)
                        } else {
                            getYiPrice(item.stype, item.expectPrice, tvPrice)
                            getPriceTitle(item.stype, tvTitle)
                        }
                        // A positive yq replaces the coupon amount with "延期" in color_EE3D17.
                        // Otherwise the grey coupon line is shown.
                        if (item.yq > 0 && item.stype == 0) {
                            tvInfo.text = "延期"
                            tvInfo.setTextColor(ContextCompat.getColor(context, R.color.color_EE3D17))
                        } else {
                            tvInfo.text = "核销房券:${BigDecimalUtils.stringNoZeros(item.moneyfj)}"
                            tvInfo.setTextColor(ContextCompat.getColor(context, R.color.color_99))
                        }
                    }
                    // For stype 1 under zt 1, the info line is hidden, as it is for pending stype
                    // 1 rows.
                    1 -> {
                        tvType.text = "进行中"
                        cancel.visibility = View.GONE
                        tvInfo.visibility = View.GONE
                        if (userType == UserType.Merchant) {
                            if (stype == 0) tvTitle.text = "实际房价" else tvTitle.text = "房屋租金"
                            getYiPrice(item.stype, item.expectPrice, tvPrice)
                        } else {
                            getYiPrice(item.stype, item.expectPrice, tvPrice)
                            getPriceTitle(item.stype, tvTitle)
                        }
                    }
                    else -> {}
                }
            }
            // For zt 2, stype is not checked for visibility; the info line always reads "已付" in
            // color_EE3D17.
            2 -> {
                tvType.text = "已完成"
                cancel.visibility = View.GONE
                tvInfo.visibility = View.VISIBLE
                if (userType == UserType.Merchant) {
                    if (stype == 0) tvTitle.text = "实际房价" else tvTitle.text = "房屋租金"
                    getYiPrice(item.stype, item.expectPrice, tvPrice)
                } else {
                    getYiPrice(item.stype, item.expectPrice, tvPrice)
                    getPriceTitle(item.stype, tvTitle)
                }
                tvInfo.text = "已付"
                tvInfo.setTextColor(ContextCompat.getColor(context, R.color.color_EE3D17))
            }
            else -> {}
        }
    }

    /**
     * Sets the price title for non-Merchant rows: stype 0 gives "已付房款:", 1 gives "房屋租金:", and any
     * other value gives an empty title.
     */
    private fun getPriceTitle(stype: Int, tv: TextView) {
        when (stype) {
            0 -> tv.text = "已付房款:"
            1 -> tv.text = "房屋租金:"
            else -> tv.text = ""
        }
    }

    /**
     * A null money returns before writing, so tv keeps whatever text it had before. For stype 0
     * the formatted amount is suffixed "万", for 1 "元/月", and any other stype clears the text.
     */
    private fun getYiPrice(stype: Int, money: String?, tv: TextView) {
        money?: return
        when (stype) {
            0 -> tv.text = "${BigDecimalUtils.stringNoZeros(money)}万"
            1 -> tv.text = "${BigDecimalUtils.stringNoZeros(money)}元/月"
            else -> tv.text = ""
        }
    }

    /**
     * Differs from getYiPrice only in the stype 0 suffix, "万/套" instead of "万". It is used only
     * for a User's booked rows.
     */
    private fun getPrice(stype: Int, expectPrice: String?, tv: TextView) {
        expectPrice?: return
        when (stype) {
            0 -> tv.text = "${BigDecimalUtils.stringNoZeros(expectPrice)}万/套"
            1 -> tv.text = "${BigDecimalUtils.stringNoZeros(expectPrice)}元/月"
            else -> tv.text = ""
        }
    }

}
