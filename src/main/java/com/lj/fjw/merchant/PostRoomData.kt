/*
 * Holds the fields of one posted room record in a mutable Kotlin data class; every property has a
 * default, so an instance can be built with no arguments and filled in later.
 */
package com.lj.fjw.merchant

/**
 * Only expectPrice and pics are nullable, so only those two need null checks. Generated equals and
 * hashCode include showChk and checked, so two records that differ only in selection state compare
 * unequal.
 */
data class PostRoomData(

    var addPrice: String = "",
    var attent: Int = 0,
    var buildArea: String = "",
    var cash: String = "0",
    var cellName: String = "",
    var city: Int = 0,
    var detailAdress: String = "",
    var developers: String = "",
    var district: Int = 0,
    var expectPrice: String? = "",
    var fitment: Int = 0,
    var houseType: String = "",
    var id: Int = 0,
    var isAgree: Int = 0,
    var isDown: Int = 0,
    var isShow: Int = 0,
    var iszm: Int = 0,
    var latitude: String = "",
    var longitude: String = "",
    var look: Int = 0,
    var pics: String? = "",
    var pictures: String = "",
    var position: String = "",
    var province: Int = 0,
    var putTime: Long = 0,
    var remarks: String = "",
    var stype: Int = 0,
    var title: String = "",
    var uid: Int = 0,
    var video: String = "",
    var zftime: Int = 0,
    var zjnf: Int = 0,
    var zt: Int = 0,
    var money: String = "",
    var showChk: Boolean = false,
    var checked : Boolean = false//查看用户是否选中的辅助参数
)
