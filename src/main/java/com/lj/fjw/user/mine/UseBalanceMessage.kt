/*
 * Bundles a message list, a balance record and a count, each with an empty default.
 */
package com.lj.fjw.user.mine

data class UseBalanceMessage(var message: List<Message> = ArrayList(), var user: UserBalance = UserBalance(), var rcount: Int = 0)
