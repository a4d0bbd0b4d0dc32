/*
 * Hosts one fragment, chosen by the integer extra EXTRA_INT, so that many screens can share one
 * activity and layout. initView maps the code to a fragment and adds it to fragment_container. It
 * does this only on a first start, when there is no saved state.
 */
package com.lj.fjw.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.loginregister.FindBackFragment
import com.lj.fjw.merchant.mine.HxFragment
import com.lj.fjw.user.home.NearRoomFragment
import com.lj.fjw.user.home.RoomType
import com.lj.fjw.user.mine.BalanceFragment
import com.lj.fjw.user.mine.BankFragment
import com.lj.fjw.user.mine.FangQuanFragment
import com.lj.fjw.user.mine.RechargeFragment
import com.lj.fjw.user.mine.SettingFragment
import com.lj.fjw.user.mine.setting.ModifyPhoneFragment
import com.lj.fjw.user.mine.setting.ModifyPwdFragment

class FragmentContainerActivity : BaseActivity(R.layout.fragment_container_activity) {

    override fun useToolbar(): Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        // With no extras at all, nothing is added and the container stays empty.
        intent.extras?.let {
            // A missing code defaults to -1 and, like any unmatched value, falls to the else
            // branch, which shows a blank Fragment.
            val destination = it.getInt("EXTRA_INT", -1)
            // The fragment is built on every call, even when saved state means it will not be
            // added.
            val fragment = when (destination) {
                0 -> SettingFragment()
                1 -> ModifyPhoneFragment()
                2 -> BalanceFragment()
                3 -> FangQuanFragment()
                4 -> RechargeFragment()
                5 -> BankFragment()
                6 -> {
                    // Code 6 needs a RoomType under EXTRA_ENUM_TYPE, because the cast to a
                    // non-null RoomType fails when that value is absent.
                    val roomType: RoomType = intent.extras?.getSerializable("EXTRA_ENUM_TYPE") as RoomType
                    NearRoomFragment.newInstance(roomType)
                }
                7 -> HxFragment()
                8 -> FindBackFragment()
                9 -> ModifyPwdFragment()
                else -> Fragment()
            }

            // A recreated activity gets its fragment back from the fragment manager, so only a
            // first start adds one.
            if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment, "fragment_container")
                    .commit()
        }
    }
}
