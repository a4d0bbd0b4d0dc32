/*
 * Groups lists of PostRoomData and FqBeanItem with a few numbers into one mutable value.
 */
package com.lj.fjw.user.home

import com.lj.fjw.merchant.PostRoomData

/**
 * Only zt lacks a default, so callers must pass it; the nullable fields still start non-null.
 */
data class MainRE(
    var angul: MutableList<Angul> = mutableListOf(),
    var qd: Int? = 0,
    var rel_new: MutableList<PostRoomData> = mutableListOf(),
    var rel_tj: MutableList<PostRoomData> = mutableListOf(),
    var rel_tj_z: MutableList<PostRoomData> = mutableListOf(),
    var signins: MutableList<FqBeanItem>? = mutableListOf(),
    var signiny: MutableList<FqBeanItem>? = mutableListOf(),
    var zfj: Double?=0.0,
    var zt: Int
)
