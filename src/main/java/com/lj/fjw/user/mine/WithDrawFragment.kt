/*
 * Shows a withdrawal form for a bank card, reading the phone, balance and card from the arguments
 * that newInstance puts in. Tapping the code button checks the phone number, requests an SMS code,
 * stores the response in smsRE, and then counts down on the button. Confirm checks the amount and
 * the code. The withdrawal post then sends the code along with smsRE's yzmg and ukey, so a code
 * must be requested before any withdrawal can go out. On success it shows a toast and pops the
 * back stack; failures are shown as toasts with the error message.
 */
package com.lj.fjw.user.mine

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.msg
import com.lj.fjw.loginregister.ApiLogin
import com.lj.fjw.loginregister.SmsRE
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.NumberUtil
import com.lj.fjw.util.onClick
import com.lj.fjw.util.toTrim
import kotlinx.android.synthetic.main.withdraw_fragment.*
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

class WithDrawFragment : BaseFragment(R.layout.withdraw_fragment) {
    private var phone = ""
    private var balance = "0"
    /**
     * Stays null until an SMS request succeeds, and withDraw will not post while it is null.
     */
    var smsRE: SmsRE? = null


    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        // Ignores isDarkFont and always passes true to the base implementation.
        super.fitsLayoutOverlap(true)

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        setTopTitle(context?.getString(R.string.withdraw))
        setCustomBackListener {
            parentFragmentManager.popBackStack()
        }
        phone = arguments?.getString("phone") ?: ""
        tv_user_phone.text = "验证码将发送到$phone"

        // If the argument is missing, this replaces the initial "0" with an empty string, which
        // the "all" button then copies into the amount field.
        balance = arguments?.getString("balance") ?: ""

        tv_balance.text = "可提现金额${balance}元"


        val userBankcard: UserBankcard? = arguments?.getParcelable("data")
        userBankcard?.let {
            tv_bank_name.text = it.bank
            tv_bank_number.text = it.cnumber
        }
    }

    override fun initListener() {
        super.initListener()
        tv_all.onClick {
            edt_money.setText(balance)
        }
        tv_get_code.onClick {
            sendSms()
        }
        tv_sure.onClick {
            val money = edt_money.toTrim()
            // The amount is checked before the code, so an invalid amount is reported first even
            // when the code is also blank.
            if (!NumberUtil.isPositiveNumber(money)) {
                ToastUtils.showShort("请输入正确的金额")
                return@onClick
            }
            val yzm = et_code.toTrim()
            if (yzm.isBlank()) {
                // For a blank code, the toast shows the code field's hint text.
                ToastUtils.showShort(et_code.hint)
                return@onClick
            }
            withDraw(money, yzm)
        }
    }


    private fun withDraw(money: String, yzm: String) {
        if (smsRE != null) {
            // The !! throws if mRootView is null.
            KeyboardUtils.hideSoftInput(mRootView!!)
            // The second lambda receives any exception from the post, so the success toast and
            // popBackStack run only when await returns normally.
            rxLifeScope.launch({
                RxHttp.postForm(ApiUser.withDraw)
                    .add("money", money)
                    .add("yzm", yzm)
                    .add("yzmg", smsRE?.yzmg)
                    .add("tos", phone)
                    .add("ukey2", smsRE?.ukey)
                    .await(object : ResponseParser<String>() {})

                ToastUtils.showShort("申请提现成功")
                parentFragmentManager.popBackStack()
            }, {
                ToastUtils.showShort(it.msg)
            })
        } else {
            ToastUtils.showShort("请先获取验证码")
        }
    }

    private fun sendSms() {
        val phone = this.phone
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtils.showShort(R.string.plz_input_correct_phone)
            return
        }

        rxLifeScope.launch {
            flow {
                // Emits "59 s" down to "1 s", one per second, and collect writes each value into
                // the button text, so the button stays disabled for about 59 seconds.
                for (i in 59 downTo 1) {
                    emit("$i s")
                    delay(1000)
                }
            }.flowOn(Dispatchers.Default)
                .onStart {
                    tv_get_code.isEnabled = false
                    tv_get_code.setTextColor(ContextCompat.getColor(mContext, R.color.color_99))

                    // Runs inside onStart, so the countdown only begins after this request
                    // returns; if it throws, catch shows the error, onCompletion re-enables the
                    // button, and smsRE keeps its previous value.
                    smsRE = RxHttp.postForm(ApiLogin.sendSms)
                        .add("tos", phone)
                        .add("type", "1")
                        .await(object : ResponseParser<SmsRE>() {})

                    ToastUtils.showShort(R.string.code_send_success)
                }
                .catch { ToastUtils.showShort(it.msg) }
                .onCompletion {
                    tv_get_code.isEnabled = true
                    tv_get_code.text = getString(R.string.re_get_code)
                    tv_get_code.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                }.collect { tv_get_code.text = it }

        }
    }

    companion object {
        /**
         * The card is stored under "data" and read back with getParcelable in initView.
         */
        fun newInstance(phone: String, balance: String, bank: UserBankcard) = WithDrawFragment().apply {
            arguments = bundleOf("phone" to phone, "balance" to balance, "data" to bank)
        }
    }
}
