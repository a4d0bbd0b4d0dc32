/*
 * Holds one row of the message list, with time in seconds.
 */
package com.lj.fjw.user.mine.message

data class MessageItem(
    val id: Int = 0,
    val icon: String = "",
    val time: Long = 0,
    val title: String = "",
    val titlex: String = ""
)
