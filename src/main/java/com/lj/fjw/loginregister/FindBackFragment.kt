/*
 * Resets a password by SMS code. The phone field is prefilled with the last saved account.
 * Requesting a code disables the button for a 59-step countdown, and the response is stored in
 * smsRE. The reset call sends that response's yzmg and ukey along with the phone, code and new
 * password, so a code has to be requested first. A successful reset shows a toast and pops the
 * back stack, and a failure shows the error message.
 */
package com.lj.fjw.loginregister

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.getMsg
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.EditTextUtil
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.getInputString
import com.lj.fjw.util.onClick
import kotlinx.android.synthetic.main.findback_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class FindBackFragment : BaseFragment(R.layout.findback_fragment) {

    private val viewModel: LoginRegisterVM by lazy { ViewModelProvider(this).get(LoginRegisterVM::class.java) }

    var countDownTimer: CountDownTimer? = null

    /**
     * Last send-code response. It stays null until a send request returns, and findBack refuses to
     * submit while it is null.
     */
    private var smsRE: SmsRE? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        EditTextUtil.setEditTextHints(et_phone, et_pwd, et_code)
        setTopTitle(context?.getString(R.string.find_back_pwd))
        et_phone.setText(UserMangerUtils.getLastUserAccount())
        setCustomBackListener {
            // popBackStackImmediate returns false when there is nothing to pop, and then the host
            // activity is finished instead.
            if (!parentFragmentManager.popBackStackImmediate()) {
                activity?.finish()
            }
        }
    }

    override fun initListener() {
        super.initListener()
        tv_get_code.onClick {
            // A request is made only when getInputString returns a non-null value for every field
            // it checks.
            getInputString(et_phone, getString(R.string.plz_input_phone))?.let { phone ->
                getSmsCode(phone)
            }
        }
        tv_sure.setOnClickListener {
            getInputString(et_phone, getString(R.string.plz_input_phone))?.let { phone ->
                getInputString(et_code, getString(R.string.plz_input_code))?.let { code ->
                    getInputString(et_pwd, getString(R.string.plz_input_new_pwd))?.let { pwd ->
                        findBack(phone, pwd, code)
                    }
                }
            }
        }
    }

    // Sends the code, then counts the button down from 59 seconds before enabling it again
    private fun getSmsCode(phone: String) {
        rxLifeScope.launch {
            flow {
                // Emits "59 s" down to "1 s", one label per second, with the delays running on the
                // Default dispatcher.
                for (i in 59 downTo 1) {
                    emit("$i s")
                    delay(1000)
                }
            }.flowOn(Dispatchers.Default)
                .onStart {
                    tv_get_code.isEnabled = false
                    // onStart runs before the first emission, so the button is disabled and the
                    // send is issued before the countdown begins.
                    sendSms(phone)
                }
                .onCompletion {
                    // onCompletion also runs on cancellation or error, so the label and enabled
                    // state are restored in each case.
                    tv_get_code.isEnabled = true
                    tv_get_code.text = getString(R.string.get_code)
                }
                .collect {
                    tv_get_code.text = it
                }
        }
    }

    internal fun sendSms(phone: String) {
        executeHttpRequest({
            smsRE = RxHttp.postForm(ApiLogin.sendSms)
                .add("tos", phone)
                .add("type", 4)
                .await(object : ResponseParser<SmsRE>() {})
        })

    }

    private fun findBack(phone: String, password: String, code: String) {
        if (smsRE == null) {
            ToastUtils.showShort("请先获取验证码")
        } else {
            KeyboardUtils.hideSoftInput(mRootView!!)
            rxLifeScope.launch({
                RxHttp.postForm(ApiUser.finBackPwd)
                    .add("username", phone)
                    .setAssemblyEnabled(false)
                    .add("password", password)
                    .add("password2", password)
                    .add("tos", phone)
                    .add("yzm", code)
                    .add("yzmg", smsRE?.yzmg)
                    .add("ukey", smsRE?.ukey)
                    .await(object : ResponseParser<String>() {})
                ToastUtils.showShort("成功")
                parentFragmentManager.popBackStack()
            }, {
                // The error handler only toasts, and onFinally does nothing.
                ToastUtils.showShort(it.getMsg())
            }, onFinally = {})
        }
    }

}
