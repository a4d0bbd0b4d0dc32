/*
 * Binds one banner page by loading the banner's icon with Glide into the layout's image view.
 */
package com.lj.fjw.user.seeroom

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lj.fjw.R
import com.zhpan.bannerview.BaseViewHolder

class BannerViewHolder(val view: View): BaseViewHolder<Banner>(view) {
    override fun bindData(data: Banner?, position: Int, pageSize: Int) {
        val imageView = findView<ImageView>(R.id.iv_banner)
        // When data is null nothing is loaded into the image view.
        data?.let { Glide.with(imageView).load(it.icon).into(imageView) }
    }

}
