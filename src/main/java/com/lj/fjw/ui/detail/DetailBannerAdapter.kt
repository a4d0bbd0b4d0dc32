/*
 * Binds a list of image strings to banner pages. Each page is inflated from banner_see_room_item
 * and filled by DetailBannerViewHolder.
 */
package com.lj.fjw.ui.detail

import android.view.View
import com.lj.fjw.R
import com.zhpan.bannerview.BaseBannerAdapter

class DetailBannerAdapter : BaseBannerAdapter<String, DetailBannerViewHolder>() {

    override fun createViewHolder(itemView: View, viewType: Int): DetailBannerViewHolder {
        return DetailBannerViewHolder(itemView)
    }

    override fun onBind(holder: DetailBannerViewHolder?, data: String?, position: Int, pageSize: Int) {
        // A null holder is skipped without binding.
        holder?.bindData(data, position, pageSize)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.banner_see_room_item
    }
}
