/*
 * Wraps one optional PostRooms named release, which defaults to null.
 */
package com.lj.fjw.merchant.mine

data class RoomDetailRE(var release: PostRooms? = null){

}
