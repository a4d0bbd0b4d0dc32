/*
 * Backs a ViewPager2 inside a host fragment with two pages built once in a SparseArray:
 * SeeRoomOrRentFragment at 0, MerchantMineFragment at 1.
 */
package com.lj.fjw.adapter

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lj.fjw.merchant.mine.MerchantMineFragment
import com.lj.fjw.user.seeroom.SeeRoomOrRentFragment

// todo:房间备选adapter
@Deprecated("")
class FragmentViewPager2FragmentAdapter(fragment: Fragment) :

    FragmentStateAdapter(fragment) {

    private val fragments = SparseArray<Fragment>().apply {
        put(0, SeeRoomOrRentFragment())
        put(1, MerchantMineFragment())
    }

    /**
     * The same stored instance is handed back for a position every time rather than a new
     * fragment.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount() = fragments.size()

}
