/*
 * Holds a bank name and code, both empty by default.
 */
package com.lj.fjw.user.mine

data class BankJsonData (
    var bankName: String = "",
    var bankCode: String = ""
)
