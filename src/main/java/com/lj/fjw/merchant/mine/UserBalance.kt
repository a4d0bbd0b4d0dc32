/*
 * Data class of four mutable String properties, each defaulting to an empty string.
 */
package com.lj.fjw.merchant.mine

data class UserBalance(
    var fjsa: String = "",
    var fjsb: String = "",
    var qdfjsa: String = "",
    var qdfjsb: String = "",
)
