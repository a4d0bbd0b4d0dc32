/*
 * Groups one RoomOrder with its Rent list, empty by default, and an optional Subscribe.
 */
package com.lj.fjw.user.mine.order

data class RoomOrderDetailRE(
    var release: RoomOrder,
    var rent: List<Rent> = mutableListOf(),
    var subscribe: Subscribe? = null
)
