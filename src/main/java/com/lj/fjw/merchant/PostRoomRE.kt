/*
 * Holds a PostRoomData list together with an rcount value and a uname.
 */
package com.lj.fjw.merchant

data class PostRoomRE(
    var list: MutableList<PostRoomData> = mutableListOf(),
    var rcount: Int = 0,
    var uname: String = ""
)
