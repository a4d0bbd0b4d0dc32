/*
 * Parses an HTTP response in two passes. First the body is read as a Response with a string
 * payload, and then that string is converted to the requested type. Code 200 means success. Code
 * 10097 means the login has expired: it clears user data, resets the login state and common
 * params, and opens the login screen, and then the error is still thrown. Any other code becomes a
 * ParseException carrying the code and message, which the HttpExt code and msg extensions read
 * back.
 */
package com.lj.fjw.http

import com.blankj.utilcode.util.ActivityUtils
import com.lj.fjw.loginregister.ApiLogin
import com.lj.fjw.loginregister.LoginActivity
import com.lj.fjw.util.PaseJSon
import com.lj.fjw.util.UserMangerUtils
import java.io.IOException
import java.lang.reflect.Type
import androidx.core.os.bundleOf
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.AbstractParser
import rxhttp.wrapper.utils.GsonUtil

open class ResponseParser<T> : AbstractParser<T> {
    protected constructor() : super()

    constructor(type: Type) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: okhttp3.Response): T {
        val data: Response<String> =
            convert(response, ParameterizedTypeImpl.get(Response::class.java, String::class.java))
        data.data = PaseJSon.paseJson(data.data)
        //String类型直接返回，内容为空时返回msg
        if (data.code == 200 && mType == String::class.java) {
            // For a String target, a blank payload returns msg instead, e.g. a 200 reply with data
            // "" gives the server's message.
            return (if (data.data.isBlank()) data.msg else data.data) as T
        }
        var t = if (data.code == 200) GsonUtil.getObject<T>(data.data, mType) else null

        //登录失效：清除用户数据并重新登录
        if (data.code == 10097) {
            UserMangerUtils.deleteUserData()

            UserMangerUtils.getLoginStatus()?.let {
                UserMangerUtils.setLoginStatus(false, 0)
                RxHttpManager.removeParams()
                // The stored login type is the tab index plus 1 (see LoginFragment), so
                // subtracting 1 restores the tab. maxOf keeps it at 0 or above.
                ActivityUtils.startActivity(
                    bundleOf(ApiLogin.extra_login_type to maxOf(it.loginType - 1, 0)),
                    LoginActivity::class.java
                )
            }
        }

        // A 200 reply whose payload converts to null for a non-String type still throws, with code
        // "200".
        if (data.code == 200 && (t != null || mType == String::class.java)) return t ?: data.msg as T
        else throw ParseException(data.code.toString(), data.msg, response)
    }
}
