/*
 * Mutable holder for three string fields with default values.
 */
package com.lj.fjw.loginregister

data class SmsRE(
    var tos: String = " ",
    var yzmg: String = " ",
    var ukey: String = ""
)
