/*
 * Holds one message record as mutable fields with empty-string or zero defaults, so any property
 * may be omitted.
 */
package com.lj.fjw.user.mine

data class Message(
    var content: String= "",
    var id: Int= 0,
    var isLecture: Int= 0,
    var isShow: Int= 0,
    var money: String = "",
    var time: Long = 0,
    var title: String = "",
    var type: Int= 0,
    var uid: Int= 0,
    var fh:String = "",
)
