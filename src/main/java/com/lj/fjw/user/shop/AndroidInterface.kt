package com.lj.fjw.user.shop

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import androidx.core.os.bundleOf

import com.blankj.utilcode.util.ActivityUtils
import com.just.agentweb.AgentWeb
import com.lj.fjw.loginregister.LoginActivity
import com.lj.fjw.ui.FragmentContainerActivity
import com.lj.fjw.user.mine.AddUserAddressActivity
import com.lj.fjw.util.UserMangerUtils

class AndroidInterface(private val agent: AgentWeb, private val context: Context) {

    private val deliver: Handler = Handler(Looper.getMainLooper())

    //返回给web端的用户token
    @JavascriptInterface
    fun userToken():String{
        return if(UserMangerUtils.isLogin()){
            UserMangerUtils.getUserData()?.let {
                "userauth=${it.userauth};ukey=${it.ukey}"
            } ?: "未登录"
        }else{
            "未登录"
        }
    }

    @JavascriptInterface
    fun login(){
        ActivityUtils.startActivity(bundleOf("extra_login_type" to 0), LoginActivity::class.java)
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
