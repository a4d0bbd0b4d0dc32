package com.lj.fjw.user.home

import com.flyco.tablayout.listener.CustomTabEntity

data class Title(
    var t: String
) : CustomTabEntity {
    /**
     * The tab shows t as its label; both icon getters return 0.
     */
    override fun getTabTitle(): String = t

    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0

}
