/*
 * Backs the login and registration screens, giving user and merchant tab titles and LiveData for
 * results, SMS countdown state and a progress flag. sendSms must succeed before register, because
 * register sends fields from the stored SMS response and does nothing while it is absent. login
 * and register set showProcess around their requests and toast any failure. login also saves the
 * returned user data before publishing it, and both record an analytics event on success.
 */
package com.lj.fjw.loginregister

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.rxLifeScope
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.ToastUtils
import com.lj.fjw.App
import com.lj.fjw.R
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.msg
import com.lj.fjw.util.AppCenterEvents
import com.lj.fjw.util.UserMangerUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class LoginRegisterVM : ViewModel() {
    /**
     * Assigned only by a successful sendSms request; while it is null, register sends nothing.
     */
    private var smsRE: SmsRE? = null
    val tabLoginArrays = arrayOf(
        App.instance().getString(R.string.user_login),
        App.instance().getString(R.string.merchant_login)
    )

    val tabRegisterArrays = arrayOf(
        App.instance().getString(R.string.user_register),
        App.instance().getString(R.string.merchant_register)
    )

    private val _registerRE = MutableLiveData<UserData>()
    private val _loginRE = MutableLiveData<UserData>()
    private val _smsState = MutableLiveData<SmsState>()

    val showProcess = MutableLiveData(false)

    /**
     * Backed by _registerRE, so it carries registration results, not login results.
     */
    val userData: LiveData<UserData>
        get() = _registerRE

    val loginRE: LiveData<UserData>
        get() = _loginRE

    val registerSmsState: LiveData<SmsState>
        get() = _smsState

    fun register(username: String, password: String, yzm: String) {
        // Without an SMS response, register returns silently: no request, no toast and no progress
        // change.
        smsRE?.let {
            val param = hashMapOf<String, Any?>(
                "username" to username,
                "password" to password,
                "password2" to password,
                "yzm" to yzm,
                "yzmg" to it.yzmg,
                "tos" to it.tos,
                "ukey" to it.ukey,
            )
            // The handlers after the request block are, in order, the error, start and finish
            // callbacks, which toggle the progress flag.
            rxLifeScope.launch({
                val data =
                    RxHttp.postForm(ApiLogin.register).setAssemblyEnabled(false).addAll(param)
                        .await(object : ResponseParser<UserData>() {})
                _registerRE.value = data
                AppCenterEvents.recordRegisterEvent(username, "")
            }, {
                ToastUtils.showShort(it.message)
                showProcess.value = false
            }, {
                showProcess.value = true
            }, {
                showProcess.value = false
            })
        }
    }

    fun sendSms(tos: String, type: Int) {

        // Countdown shown on the code button until it can be requested again
        viewModelScope.launch {
            flow {
                // Emits "59 s" down to "1 s", one per second, disabling the code button for about
                // 59 seconds before onCompletion re-enables it with the get_code label.
                for (i in 59 downTo 1) {
                    emit("$i s")
                    delay(1000)
                }
            }.flowOn(Dispatchers.Default)
                .onStart { _smsState.value = SmsState(false, "") }
                .onCompletion {
                    _smsState.value =
                        SmsState(true, App.instance().getString(R.string.get_code))
                }.collect {
                    _smsState.value = SmsState(false, it)
                }
        }
        // Runs alongside the countdown, so a failed request still leaves the button locked until
        // the countdown ends.
        rxLifeScope.launch({
            // The response replaces smsRE; an error is toasted and leaves any earlier smsRE in
            // place.
            smsRE = RxHttp.postForm(ApiLogin.sendSms).add("tos", tos).add(
                "type",
                type.toString()
            ).await(object : ResponseParser<SmsRE>() {})
        }, { ToastUtils.showShort(it.msg) }, {}, {})
    }

    fun login(username: String, password: String) {
        rxLifeScope.launch({
            val data =
                RxHttp.postForm(ApiLogin.login).add("username", username).add("password", password)
                    .setAssemblyEnabled(false).await(object : ResponseParser<UserData>() {})
            // User data is saved before _loginRE changes, so observers see the login only after
            // the save call.
            UserMangerUtils.saveUserData(data)
            _loginRE.value = data
            AppCenterEvents.recordLoginEvent(username, "")
        }, {
            ToastUtils.showShort(it.msg)
            showProcess.value = false
        }, {
            showProcess.value = true
        }, {
            showProcess.value = false
        })
    }
}
