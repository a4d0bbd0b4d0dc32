/*
 * Bank list response with cards, balance and regisnumber, all defaulted.
 */
package com.lj.fjw.user.mine

data class BankListRE(
    val user_bankcard: List<UserBankcard> = arrayListOf(),
    val balance: String = "0",
    val regisnumber: String = ""
    )
