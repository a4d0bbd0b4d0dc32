/*
 * Pairs an oid string with a money string, both defaulting to empty.
 */
package com.lj.fjw.user.mine

data class PayRE(
    var oid: String = "",
    var money: String = ""
)
