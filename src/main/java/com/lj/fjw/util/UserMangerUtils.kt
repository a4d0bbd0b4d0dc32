/*
 * Stores session-wide values in the default MMKV store, each under its own private key. These
 * values are the user record, the login status, the last map location, the last account and an app
 * version code. Each getter reads back the key its paired setter writes. doBusiness runs a block
 * only when the stored login status says logged in.
 */
package com.lj.fjw.util

import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.lj.fjw.loginregister.UserData
import com.tencent.mmkv.MMKV

/**
 * Shared default MMKV instance. Every UserMangerUtils method reads and writes through it, so the
 * values survive app restarts.
 */
val mmkv: MMKV = MMKV.defaultMMKV()

/**
 * desc   : 任何的业务代码都会用的方法集合
 */
object UserMangerUtils {

    private const val key_user = "user_data"

    private const val key_user_login = "user_login"

    private const val key_user_location = "user_location"

    private const val key_last_user_account = "key_last_user_account"

    private const val key_version = "key_version"

    /**
     * 保存用户数据
     */
    fun saveUserData(data: UserData) {
        mmkv.encode(key_user, data)
    }

    /**
     * 获取用户保存的用户数据
     */
    fun getUserData(): UserData? {
        // Returns null when nothing was saved. Otherwise the value is decoded as a Parcelable of
        // the same type that saveUserData encoded.
        return if (mmkv.contains(key_user)) {
            mmkv.decodeParcelable(key_user, UserData::class.java)
        } else null
    }

    /**
     * 删除用户保存的用户数据
     */
    fun deleteUserData() {
        if (mmkv.contains(key_user)) {
            mmkv.removeValueForKey(key_user)
        }
    }

    /**
     * 是否登录
     */
    fun isLogin(): Boolean {
        // Returns false when no LoginStatus is stored, so a fresh install counts as logged out.
        return mmkv.decodeParcelable(key_user_login, LoginStatus::class.java)?.isLogin
            ?: false
    }

    /**
     * 设置登录状态
     */
    fun setLoginStatus(isLogin: Boolean, loginType: Int) {
        // The login type is stored with the flag, but isLogin reads only the flag.
        val loginStatus = LoginStatus(isLogin, loginType)
        mmkv.encode(key_user_login, loginStatus)
    }

    /**
     * 获取登录状态
     */
    fun getLoginStatus(): LoginStatus? {
        return mmkv.decodeParcelable(key_user_login, LoginStatus::class.java)
    }

    /**
     * 保存位置信息
     */
    fun saveLocation(location: AMapLocation) {
        mmkv.encode(key_user_location, location)
    }

    /**
     * 获取位置信息
     * return null如果没有保存过
     */
    fun getLocation(): AMapLocation? {
        return mmkv.decodeParcelable(key_user_location, AMapLocation::class.java)
    }

    /**
     * 保存最后一次登录的账号
     */
    fun saveLastUserAccount(phone: String) {
        mmkv.encode(key_last_user_account, phone)
    }

    /**
     * 获取最后一次登录的账号 没有保存则返回空字符串
     */
    fun getLastUserAccount(): String {
        return mmkv.decodeString(key_last_user_account, "")
    }

    fun doBusiness(block: () -> Unit) {
        // When logged out, the block never runs and only a short toast is shown.
        if (isLogin()) {
            block()
        } else {
            ToastUtils.showShort("请先登录")
        }
    }

    // 获取已安装应用的 versionCode
    @Throws(Exception::class)
    fun getInstalledVersionCode(): Int {
        return Utils.getApp().packageManager.getPackageInfo(Utils.getApp().packageName, 0).versionCode
    }


    // 保存版本号到 MMKV
    fun saveVersionCode(code: Int) {
        mmkv.encode(key_version, code)
    }

    // 从 MMKV 获取上次记录的版本号
    fun getSavedVersionCode(): Int {
        // Returns 0 both when the key is missing and as the decode default.
        return if (mmkv.containsKey(key_version)) {
            mmkv.decodeInt(key_version, 0)
        } else {
            0 // 如果未保存过，则默认为 0
        }
    }
}
