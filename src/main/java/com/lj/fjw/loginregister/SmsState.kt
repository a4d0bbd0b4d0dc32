/*
 * Pairs a mutable boolean flag with a string, defaulting to false and empty.
 */
package com.lj.fjw.loginregister

data class SmsState(
    var enabled: Boolean = false,
    var text: String = ""
)
