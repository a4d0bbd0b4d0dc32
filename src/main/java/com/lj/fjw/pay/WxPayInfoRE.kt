/*
 * Holds seven read-only string fields, each an empty string by default.
 */
package com.lj.fjw.pay

/**
 * wexinpay 实体类
 */
class WxPayInfoRE {

    val appid = ""
    val noncestr = ""
    val sign = ""
    val partnerid = ""
    val prepayid = ""
    val timestamp = ""
    val Package = ""
}
