/*
 * Connects the banner view library to BannerViewHolder. Every page uses the same item layout, and
 * the library supplies holders and pages to bind.
 */
package com.lj.fjw.user.seeroom

import android.view.View
import com.lj.fjw.R
import com.zhpan.bannerview.BaseBannerAdapter

class BannerAdapter: BaseBannerAdapter<Banner, BannerViewHolder>() {
    override fun createViewHolder(itemView: View, viewType: Int): BannerViewHolder
            = BannerViewHolder(itemView)

    /**
     * A null holder is skipped, and null data is passed through to the holder.
     */
    override fun onBind(holder: BannerViewHolder?, data: Banner?, position: Int, pageSize: Int) {
        holder?.bindData(data, position, pageSize)
    }

    override fun getLayoutId(viewType: Int): Int = R.layout.banner_see_room_item
}
