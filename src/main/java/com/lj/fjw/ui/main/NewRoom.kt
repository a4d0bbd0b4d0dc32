package com.lj.fjw.ui.main

/**
 * Mutable fields with defaults let a parser fill only the keys present; absent numbers read 0 and
 * absent text reads empty. Here stype 0 means second-hand and 1 means rental.
 */
data class NewRoom(
    var attent: Int = 0, //关注数
    var buildArea: String = "", //面积
    var cellName: Int = 0, //小区
    var city: Int = 0, //城市
    var detailAdress: String = "", //定位地址
    var distance: Double = 0.toDouble(),
    var district: Int = 0,
    var expectPrice: String = "",
    var fitment: Int = 0, //装修情况
    var houseType: String = "", //户型
    var id: Int = 0, //房源id
    var isAgree: Int = 0,
    var isDown: Int = 0,
    var isShow: Int = 0, //默认显示，是否删除
    var iszm: Int = 0, //是否是准名单
    var latitude: String = "", //"经纬度"
    var longitude: String = "",
    var look: Int = 0, //浏览量
    var opintion: String = "",
    var pictures: String = "",
    var position: String = "",
    var province: Int = 0, //省
    var putTime: Int = 0, //发布时间
    var stype: Int = 0, //类型 0，二手房;1，出租房
    var title: String = "",
    var uid: Int = 0, //用户id
    var video: String = "",
    var zftime: Int = 0, //租房时效
    var zjnf: Int = 0, //自建年份
    var zt: Int = 0 //状态
)
