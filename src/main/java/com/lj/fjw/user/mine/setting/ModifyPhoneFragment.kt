/*
 * Lets the user change the account's phone number. The get-code button sends the phone to the SMS
 * endpoint and stores the returned SmsRE, then counts down on the button. The confirm button
 * checks the inputs and posts the new phone, password and code along with fields taken from that
 * SmsRE. Because smsRE is the only shared state, a successful sendSms must come before modify can
 * submit.
 */
package com.lj.fjw.user.mine.setting

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.lj.fjw.R
import com.lj.fjw.base.Api
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.getMsg
import com.lj.fjw.loginregister.ApiLogin
import com.lj.fjw.loginregister.SmsRE
import com.lj.fjw.util.onClick
import com.lj.fjw.util.toTrim

import kotlinx.android.synthetic.main.both_modify_phone_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class ModifyPhoneFragment : BaseFragment(R.layout.both_modify_phone_fragment) {

    /**
     * Ignores the passed flag and always asks the base class for a dark font.
     */
    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        super.fitsLayoutOverlap(true)
    }

    /**
     * Null until a send succeeds, and modify will not submit while it is null. Each later
     * successful send replaces it.
     */
    private var smsRE: SmsRE? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setTopTitle(context?.getString(R.string.modify_phone))
        tv_get_code.onClick { sendSms() }
        tv_sure.onClick { modify() }
    }

    private fun modify() {
        val phone = et_phone.toTrim()
        val code = et_code.toTrim()
        val pwd = et_pwd.toTrim()
        when {
            // Checks run in order: phone format, code, password, then whether a code was
            // requested. The first one that fails shows a toast and stops.
            !RegexUtils.isMobileSimple(phone) -> ToastUtils.showShort(R.string.plz_input_correct_phone)
            code.isBlank() -> ToastUtils.showShort(R.string.plz_input_code)
            pwd.isBlank() -> ToastUtils.showShort(R.string.plz_input_pwd)
            smsRE != null -> {
                KeyboardUtils.hideSoftInput(mRootView!!)
                rxLifeScope.launch({
                    // yzmg, tos and ukey come from the SMS response and are posted back with the
                    // typed code.
                    val result = RxHttp.postForm(Api.modifyPhone)
                        .add("phone", phone)
                        .add("repassword", pwd)
                        .add("yzm", code)
                        .add("yzmg", smsRE!!.yzmg)
                        .add("tos", smsRE!!.tos)
                        .add("ukey2", smsRE!!.ukey)
                        .await(object : ResponseParser<String>() {})
                    // On success, the server's text reply is shown and the host activity is
                    // closed.
                    ToastUtils.showShort(result)
                    activity?.finish()
                }, {
                    ToastUtils.showShort(it.getMsg())
                }, {
                    // The loading dialog opens before the request, and the last callback closes it
                    // whether the request succeeds or fails.
                    showLoading()
                }, {
                    dismissLoading()
                })
            }
            else -> ToastUtils.showShort(R.string.plz_click_get_code)
        }
    }

    private fun sendSms() {
        val phone = et_phone.toTrim()

        when {
            // An invalid phone only shows a toast and leaves the button enabled.
            !RegexUtils.isMobileSimple(phone) -> ToastUtils.showShort(R.string.plz_input_correct_phone)
            else -> rxLifeScope.launch {
                // 59 second countdown; the code is requested when the countdown starts
                flow {
                    (59 downTo 1).forEach {
                        // Emits "59 s" down to "1 s", one per second.
                        emit("$it s")
                        delay(1000)
                    }
                }
                    .flowOn(Dispatchers.Default)
                    .onStart {
                        // Disabled at once, so more taps cannot start a second request while one
                        // is running.
                        tv_get_code.isEnabled = false
                        tv_get_code
                            .setTextColor(ContextCompat.getColor(mContext, R.color.color_99))
                        // The code is requested inside onStart, so the countdown begins only after
                        // this await returns; a failure here is shown by catch and skips the
                        // countdown.
                        smsRE = RxHttp.postForm(ApiLogin.sendSms)
                            .add("tos", phone)
                            .add("type", "1")
                            .await(object : ResponseParser<SmsRE>() {})
                        ToastUtils.showShort(R.string.code_send_success)
                    }
                    .catch { ToastUtils.showShort(it.getMsg()) }
                    .onCompletion {
                        // Runs after a normal finish or after catch has handled an error. For
                        // example, a failed send restores the button right away, with no
                        // countdown.
                        tv_get_code.isEnabled = true
                        tv_get_code.text =
                            getString(R.string.re_get_code)
                        tv_get_code
                            .setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                    }
                    .collect {
                        // Each tick replaces the button label.
                        tv_get_code.text = it
                    }

            }
        }
    }


}
