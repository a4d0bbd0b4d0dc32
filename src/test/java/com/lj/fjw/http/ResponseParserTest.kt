/*
 * Tests ResponseParser on hand-built OkHttp responses instead of network calls, one envelope of
 * code, msg and data per case. Code 200 is expected to give the data, and for a String parser with
 * empty data the msg. Any other code is expected to throw ParseException carrying the code and
 * server message. Code 10097 is expected also to clear the stored login and start LoginActivity on
 * the matching tab. The last test checks the msg and code extensions the app reads from common
 * exceptions.
 */
package com.lj.fjw.http

import com.google.gson.JsonSyntaxException
import com.lj.fjw.AppTest
import com.lj.fjw.loginregister.ApiLogin
import com.lj.fjw.loginregister.LoginActivity
import com.lj.fjw.loginregister.UserData
import com.lj.fjw.util.UserMangerUtils
import java.net.ConnectException
import java.net.UnknownHostException
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException

class ResponseParserTest : AppTest() {

    /**
     * Response.Builder needs a request, protocol, code and message before build(); the URL is
     * never contacted.
     */
    private fun response(json: String, status: Int = 200): Response = Response.Builder()
        .request(Request.Builder().url("http://127.0.0.1/").build())
        .protocol(Protocol.HTTP_1_1).code(status).message("OK")
        .body(json.toResponseBody())
        .build()

    /**
     * The object expression fixes UserData as the type argument of its superclass, where
     * reflection can still read it after erasure.
     */
    private fun parseError(json: String): ParseException {
        try {
            object : ResponseParser<UserData>() {}.onParse(response(json))
        } catch (e: ParseException) {
            return e
        }
        // fail always throws, and the throw after it only satisfies the compiler, which needs a
        // return or throw on this path.
        fail("no ParseException")
        throw AssertionError()
    }

    @Test
    fun successGivesData() {
        val data = object : ResponseParser<UserData>() {}
            .onParse(response("""{"code":200,"msg":"ok","data":{"userauth":"a","ukey":"k","user":{"id":7,"regisnumber":"13900000000"}}}"""))
        assertEquals("k", data.ukey)
        assertEquals("13900000000", data.user.regisnumber)
        // Empty data with a String parser is expected to yield the server message.
        val text = object : ResponseParser<String>() {}.onParse(response("""{"code":200,"msg":"已保存","data":""}"""))
        assertEquals("已保存", text)
    }

    @Test
    fun errorCodeThrowsWithServerMessage() {
        val e = parseError("""{"code":400,"msg":"密码错误","data":null}""")
        // errorCode holds the code as text, while code is the same value as an Int.
        assertEquals("400", e.errorCode)
        assertEquals("密码错误", e.msg)
        assertEquals(400, e.code)
    }

    @Test
    fun expiredSessionClearsLoginAndOpensItsTab() {
        // A merchant login (type 2), so the test can check which tab the login screen is opened
        // for.
        UserMangerUtils.saveUserData(UserData(ukey = "k"))
        UserMangerUtils.setLoginStatus(true, 2)
        // The parse throws, and the clearing of the login is expected to have happened by then.
        assertEquals("10097", parseError("""{"code":10097,"msg":"登录失效","data":""}""").errorCode)
        assertNull(UserMangerUtils.getUserData())
        assertFalse(UserMangerUtils.isLogin())
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The LoginActivity start may be posted to the main looper, so it is waited for with the
        // looper idled.
        waitUntil { app.peekNextStartedActivity() != null }
        val started = app.nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component?.className)
        // The tab extra matches the stored login type 2, not the default -1.
        assertEquals(ApiLogin.login_type_merchant, started.getIntExtra(ApiLogin.extra_login_type, -1))
    }

    @Test
    fun errorTexts() {
        // msg and code are extension values on throwables; each exception type is expected to map
        // to its own text.
        assertEquals("当前无网络，请检查你的网络设置", UnknownHostException().msg)
        assertEquals("网络不给力，请稍候重试！", ConnectException().msg)
        assertEquals("数据解析失败,请检查数据是否正确", JsonSyntaxException("x").msg)
        // Status 502 with an empty body; code is taken from the HTTP status.
        val badGateway = HttpStatusCodeException(response("", 502))
        assertEquals("服务器异常", badGateway.msg)
        assertEquals(502, badGateway.code)
        // With non-numeric text as its first argument, code is expected to fall back to -1 and msg
        // to read that text.
        assertEquals(-1, ParseException("abc", null, null).code)
        assertEquals("abc", ParseException("abc", null, null).msg)
        // Any other throwable is also expected to give -1.
        assertEquals(-1, IllegalStateException().code)
    }
}
