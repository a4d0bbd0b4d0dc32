package com.lj.fjw.merchant.mine

/**
 * Every field has a default, so an empty post can be built with no arguments. houseType defaults
 * to "1-0-0", fitment to 2 and isAgree to 0, meaning the terms are not yet accepted. id stays null
 * until a value is given.
 */
data class PostRooms(
    val id: Int? = null,
    var title: String = "",//介绍
    var video: String = "",
    var pictures: String = "",
    var pics: String = "",
    var buildArea: Double? = 0.0,//面积
    var detailAdress: String = "",//详细
    var fitment: Int = 2,//装修
    var cellName: String = "",//楼盘名
    var houseType: String = "1-0-0",//户型
    var province: Int? = null,//省
    var city: Int? = null,//市
    var district: Int? = null,//区
    var longitude: String = "",
    var latitude: String = "",
    var zjnf: Int = 1,
    var expectPrice: String = "",//期望售价
    var cash: Double? = 0.0,//佣金
    var addPrice: String = "",//提高佣金后售价
    var developers: String = "",//开发商
    var remarks: String = "",//备注
    var isAgree: Int = 0//是否同意条约 是 1 否 0
) {}
