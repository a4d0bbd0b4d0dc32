/*
 * Holds one flat record of mutable text, integer and long values, with no behaviour beyond what a
 * Kotlin data class generates.
 */
package com.lj.fjw.user.mine.order

/**
 * Every property has a default, so an instance can be built with no arguments. The generated
 * equals, hashCode, copy and toString cover every property. Five text fields are nullable and
 * start as empty strings, so readers must still handle null for them.
 */
data class RoomOrder(
    var addPrice: String? = "",
    var attent: Int = 0,
    var bidNumber: String = "",
    var buildArea: String = "",
    var cash: String? = "",
    var cellName: String = "",
    var city: Int = 0,
    var detailAdress: String = "",
    var developers: String? = "",
    var district: Int = 0,
    var expectPrice: String? = "",
    var fitment: Int = 0,
    var houseType: String = "",
    var hxid: Int = 0,
    var id: Int = 0,
    var ip: String = "",
    var isAgree: Int = 0,
    var isDown: Int = 0,
    var isShow: Int = 0,
    var iszm: Int = 0,
    var latitude: String = "",
    var longitude: String = "",
    var look: Int = 0,
    var money: String = "",
    var moneyfj: String? = "",
    var pics: String = "",
    var pictures: String = "",
    var position: String = "",
    var province: Int = 0,
    var putTime: Long = 0,
    var remarks: String = "",
    var spid: Int = 0,
    var stype: Int = 0,
    var time: Int = 0,
    var title: String = "",
    var isAgrees: Int = 0,
    var uid: Int = 0,
    var video: String = "",
    var way: Int = 0,
    var yq: Int = 0,
    var zftime: Int = 0,
    var zjnf: Int = 0,
    var zt: Int = 0
)
