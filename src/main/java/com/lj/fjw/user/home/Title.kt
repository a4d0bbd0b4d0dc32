package com.lj.fjw.user.home

import com.flyco.tablayout.listener.CustomTabEntity

data class Title(
    var title: String
) : CustomTabEntity {
    /**
     * The tab shows title as its label; both icon getters return 0.
     */
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0

}
