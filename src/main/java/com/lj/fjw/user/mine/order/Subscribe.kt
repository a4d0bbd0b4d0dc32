/*
 * Holds an agreement flag, -1 by default, and two money strings.
 */
package com.lj.fjw.user.mine.order

data class Subscribe(var isAgree: Int = -1, var money: String = "", var moneyfj: String = "")
