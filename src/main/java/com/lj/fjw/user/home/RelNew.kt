/*
 * Holds one record as 32 mutable properties, each with a default so the class can be built with no
 * arguments; equals, hashCode, copy and toString cover every property.
 */
package com.lj.fjw.user.home

/**
 * The attribute and pics properties default to a fresh Any() rather than null, and Any compares by
 * identity, so two instances built with defaults are never equal.
 */
data class RelNew(
    var attent: Int = 0,
    var attribute: Any? = Any(),
    var buildArea: String = "",
    var cellName: Int = 0,
    var city: Int = 0,
    var detailAdress: String = "",
    var distance: Int = 0,
    var district: Int = 0,
    var expectPrice: String = "",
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
    var opintion: String = "",
    var pics: Any? = Any(),
    var pictures: String = "",
    var position: String = "",
    var province: Int = 0,
    var putTime: Int = 0,
    var stype: Int = 0,
    var title: String = "",
    var uid: Int = 0,
    var video: String = "",
    var zftime: Int = 0,
    var zjnf: Int = 0,
    var zt: Int = 0
)
