/*
 * Holds login endpoint paths, plus the extra key and its two values that choose user or merchant
 * login.
 */
package com.lj.fjw.loginregister

/**
 * 登录服务层
 */
object ApiLogin {
    //发送短信
    const val sendSms = "user/login/sendSMS.html"

    //注册
    const val register = "user/login/register"

    //登录
    const val login = "user/login/index"


    const val extra_login_type = "extra_login_type"

    const val login_type_user = 0

    const val login_type_merchant = 1
}
