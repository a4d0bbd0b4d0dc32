/*
 * Wraps one payinfo string, empty by default, with data-class equality and copying.
 */
package com.lj.fjw.pay

data class PayInfoRE(val payinfo: String = "")
