/*
 * Bundles one room listing page: its rooms, their count and optional banners.
 */
package com.lj.fjw.user.seeroom

import com.lj.fjw.merchant.PostRoomData

data class SeeRoomRE(
    //房源列表
    var list: List<PostRoomData> = ArrayList(),
    //房源数量
    var rcount:Int = 0,
    var banner: List<Banner>? = ArrayList()
)
