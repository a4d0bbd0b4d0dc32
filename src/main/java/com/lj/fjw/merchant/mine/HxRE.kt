/*
 * Bundles a list of HxMessage records with a UserBalance and rcount.
 */
package com.lj.fjw.merchant.mine

data class HxRE(
    var message: MutableList<HxMessage> = mutableListOf(),
    var user: UserBalance = UserBalance(),
    var rcount: Int = 0
)
