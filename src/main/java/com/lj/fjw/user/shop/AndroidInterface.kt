/*
 * Exposes native actions to the page's JavaScript through methods marked as JavaScript entry
 * points. userToken reads the WebView's current address on the main thread and hands out the login
 * token only when that page shares scheme and host with storeUrl. The other methods open native
 * screens.
 */
package com.lj.fjw.user.shop

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import androidx.core.os.bundleOf

import com.blankj.utilcode.util.ActivityUtils
import com.just.agentweb.AgentWeb
import com.lj.fjw.loginregister.ApiLogin
import com.lj.fjw.loginregister.LoginActivity
import com.lj.fjw.ui.FragmentContainerActivity
import com.lj.fjw.user.mine.AddUserAddressActivity
import com.lj.fjw.util.UserMangerUtils
import java.util.concurrent.FutureTask

class AndroidInterface(private val agent: AgentWeb, private val context: Context, private val storeUrl: String) {

    /**
     * Main-thread handler used to read the WebView address when a call comes in on a bridge
     * thread.
     */
    private val deliver: Handler = Handler(Looper.getMainLooper())

    //返回给web端的用户token,只给商城自己的网页
    @JavascriptInterface
    fun userToken():String{
        // Returns 未登录 when logged out, when the page is off the store origin, or when there is no
        // user data.
        return if(UserMangerUtils.isLogin() && isStorePage()){
            UserMangerUtils.getUserData()?.let {
                "userauth=${it.userauth};ukey=${it.ukey}"
            } ?: "未登录"
        }else{
            "未登录"
        }
    }

    // 网页调用在JavaBridge线程,WebView的地址要在主线程读
    private fun isStorePage(): Boolean {
        val url = FutureTask { agent.webCreator.webView.url }
            .also { if (Looper.myLooper() == Looper.getMainLooper()) it.run() else deliver.post(it) }.get()
        return Uri.parse(url ?: "").run { "$scheme://$authority" } == Uri.parse(storeUrl).run { "$scheme://$authority" }
    }

    @JavascriptInterface
    fun login(){
        // Opens the login screen in user mode.
        ActivityUtils.startActivity(bundleOf(ApiLogin.extra_login_type to ApiLogin.login_type_user), LoginActivity::class.java)
    }

    @JavascriptInterface
    fun toAddress(){
        ActivityUtils.startActivity(AddUserAddressActivity::class.java)
    }

    @JavascriptInterface
    fun toVoucher(){
        ActivityUtils.startActivity(bundleOf("EXTRA_INT" to 3), FragmentContainerActivity::class.java)

    }

}
