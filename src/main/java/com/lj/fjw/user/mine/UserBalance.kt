/*
 * Holds a balance string and several Double amounts, two of which may be null but default to zero.
 */
package com.lj.fjw.user.mine

data class UserBalance(
    var balance: String = "",
    var fjssr: Double = 0.0,
    var fjszc: Double = 0.0,
    var qdfjs: Double = 0.0,
    var fjs: Double = 0.0,
    var srmoney: Double? = 0.0,
    var zcmoney: Double? = 0.0
)
