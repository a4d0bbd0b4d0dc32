/*
 * Shows a paging image banner whose pictures arrive as one comma-separated string on the sticky
 * "pic" LiveEventBus channel. initView sets up the adapter and options before it observes, so each
 * event only rebuilds the pages through create. Because the channel is sticky, a value posted
 * before this view existed is still delivered.
 */
package com.lj.fjw.ui.detail

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.SizeUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.utils.BannerUtils
import com.zhpan.indicator.base.IIndicator

class PicDetailFragment : BaseFragment(R.layout.pic_detail_fragment) {

    private lateinit var mViewPager: BannerViewPager<String, DetailBannerViewHolder>

    override fun initView(view: View, savedInstanceState: Bundle?) {

        mViewPager = view.findViewById(R.id.banner_view)
        setUpBanner()

        LiveEventBus.get("pic", String::class.java).observeSticky(viewLifecycleOwner) { t: String ->
            val photoesList = t.split(",")
            mViewPager.create(photoesList)
        }
    }

    private fun setUpBanner() {
        mViewPager.setAdapter(DetailBannerAdapter())
                .setAutoPlay(true)
                .setInterval(5000)
                .setIndicatorGravity(4)
                .setPageMargin(SizeUtils.dp2px(20f))
                .setIndicatorView(setupIndicatorView())
                .setOnPageClickListener { }
                .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        BannerUtils.log("position:$position")
                    }
                }).create(arrayListOf())
    }

    private fun setupIndicatorView(): IIndicator {
        return FigureIndicatorView(mContext).apply {
            setRadius(BannerUtils.dp2px(18f))
            setTextSize(BannerUtils.dp2px(13f))
            // Alpha zero makes the indicator's background fully transparent.
            setBackgroundColor(Color.parseColor("#00000000"))
        }
    }
}
