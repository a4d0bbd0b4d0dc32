/*
 * Response for the room order list: rows, total count rcount, and a name.
 */
package com.lj.fjw.user.mine.order

data class RoomOrderRE(
    var list: MutableList<RoomOrder> = ArrayList(),
    var rcount: Int = 0,
    var uname: String? = ""
)
