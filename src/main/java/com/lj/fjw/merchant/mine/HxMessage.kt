/*
 * One balance record row: amount text, time in seconds, title, and fh.
 */
package com.lj.fjw.merchant.mine

data class HxMessage(
    var money: String = "",
    var time: Long = 0,
    var title: String = "",
    var fh: String
)
