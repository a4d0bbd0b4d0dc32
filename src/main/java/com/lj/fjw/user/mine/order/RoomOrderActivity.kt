/*
 * Builds a tabbed order screen whose pages are RoomOrderFragment instances, chosen by the UserType
 * passed in the launching intent. The fragment list and the title list are built in the same
 * order, so page position N always gets title N. TabLayoutMediator links tab_order to vp_order and
 * takes each tab's text from that shared position.
 */
package com.lj.fjw.user.mine.order

import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lj.fjw.R
import com.lj.fjw.adapter.FragmentViewPager2Adapter
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.util.UserType
import kotlinx.android.synthetic.main.room_order_activity.*

class RoomOrderActivity : BaseActivity(R.layout.room_order_activity) {

    override fun bindTitleRes(): Int = R.string.room_order

    override fun initView(savedInstanceState: Bundle?) {
        val fragments = mutableListOf<Fragment>()
        findViewById<ConstraintLayout>(R.id.top_bar).setBackgroundResource(R.drawable.top_bar_grad)
        findViewById<ImageView>(R.id.iv_top_back).setImageResource(R.mipmap.ic_back_white)
        commonTvTitle?.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        // The launching intent must carry a UserType under this key, because the cast to a
        // non-null type throws when the extra is absent.
        val type = intent.extras?.getSerializable("EXTRA_ENUM_TYPE") as UserType
        fragments.add(RoomOrderFragment.newInstance(3, type)/*全部*/)
        // Only UserType.User gets the extra page built with 4, so a User sees five pages and any
        // other type sees four.
        if (type == UserType.User)
         fragments.add(RoomOrderFragment.newInstance(4, type)/*已预约*/)
        fragments.add(RoomOrderFragment.newInstance(0, type)/*待处理*/)
        fragments.add(RoomOrderFragment.newInstance(1, type)/*进行中*/)
        fragments.add(RoomOrderFragment.newInstance(2, type)/*已完成*/)
        vp_order.adapter = FragmentViewPager2Adapter(fragments, this)
        // A limit of 5 covers every page in both layouts, so swiping never recreates a page.
        vp_order.offscreenPageLimit = 5
        val titles = mutableListOf<String>()
        titles.add("全部")
        // This must match the condition at the fragment step above. For a User, position 1 is
        // "已预约" with the fragment built with 4; for other types, position 1 is "待处理" with the
        // fragment built with 0.
        if (type == UserType.User)
        titles.add("已预约")
        titles.add("待处理")
        titles.add("进行中")
        titles.add("已完成")
        // Passing true makes the mediator rebuild the tabs when the adapter's data changes.
        TabLayoutMediator(tab_order, vp_order, true, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = titles[position]
            }
        }).attach()
    }
}
