package com.lj.fjw.user.seeroom

import com.lj.fjw.merchant.PostRoomData

/**
 * Only fjs is nullable; ifyy and guanzhu default to 0.
 */
data class RoomDetail(

    var pro: PostRoomData,//房源详情
    var ifyy:Int = 0,//是否预约
    var guanzhu:Int = 0,//是否关注
    var fjsdq:Double = 0.0,//当前月房价数
    var xtfjs:Double = 0.0,//房价系数
    var fjs:Double? = 0.0,//系统计算的预测租金
)
