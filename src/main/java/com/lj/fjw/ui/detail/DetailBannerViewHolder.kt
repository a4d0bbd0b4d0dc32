/*
 * Loads a page's image string into iv_banner with Glide; a null string leaves the view untouched.
 */
package com.lj.fjw.ui.detail

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lj.fjw.R
import com.zhpan.bannerview.BaseViewHolder

class DetailBannerViewHolder(val view: View) : BaseViewHolder<String>(view) {

    override fun bindData(data: String?, position: Int, pageSize: Int) {
        val view = findView<ImageView>(R.id.iv_banner)
        data?.let {
            Glide.with(view).load(it).into(view)
        }
    }
}
