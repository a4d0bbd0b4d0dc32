/*
 * A mutable data class for one rent entry. Every field has a default, so it can be built with no
 * arguments.
 */
package com.lj.fjw.user.mine.order

data class Rent(
    var bidNumber: String = "",
    var bidNumbera: String = "",
    var id: Int = 0,
    var isAgree: Int = 0,
    var isAgreea: Int = 0,
    var isShow: Int = 0,
    var money: String = "",
    var moneya: String = "",
    var spid: Int = 0,
    var suid: Int = 0,
    var time: Long = 0,
    var uid: Int = 0
)
