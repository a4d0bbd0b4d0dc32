/*
 * Drives a phone-number registration screen: it reads the phone, password and SMS code fields,
 * asks LoginRegisterVM to send a code or register, and reacts to that view model's LiveData. A
 * userData emission shows a toast and pops this fragment off the back stack, while
 * registerSmsState enables and relabels the get-code button. initView sets up the observers, hints
 * and agreement styling, and initListener sets up the clicks. Both look views up through
 * requireView, so they need the fragment's view to exist. getSmsCode runs a local countdown on the
 * same button.
 */
package com.lj.fjw.loginregister

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.util.getInputString
import com.lj.fjw.util.EditTextUtil.setEditTextHints
import com.lj.fjw.util.setTextColorSpan
import com.noober.background.view.BLTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class RegisterFragment : BaseFragment(R.layout.register_fragment) {

    /**
     * Created lazily on first access and scoped to this fragment, so it survives configuration
     * changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(LoginRegisterVM::class.java)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setTopTitle(context?.getString(R.string.register))

        // Using viewLifecycleOwner stops the observers when the view is destroyed and avoids
        // duplicates when it is recreated.
        viewModel.userData.observe(viewLifecycleOwner) {
            ToastUtils.showShort("注册成功")
            parentFragmentManager.popBackStack()
        }

        viewModel.registerSmsState.observe(viewLifecycleOwner) {
            requireView().findViewById<BLTextView>(R.id.tv_get_code).isEnabled = it.enabled
            // A blank text keeps the current label, so a state update can change only the enabled
            // flag.
            if (it.text.isNotBlank())
                requireView().findViewById<BLTextView>(R.id.tv_get_code).text = it.text
        }

        val editTexts = arrayOf(
            requireView().findViewById<EditText>(R.id.et_phone),
            requireView().findViewById<EditText>(R.id.et_pwd),
            requireView().findViewById<EditText>(R.id.et_code)
        )
        setEditTextHints(editTexts)

        val userAgreement = getString(R.string.read_app_user_agreement)
        // The color covers characters from index 5 to the end; for a 20-character string that is
        // indices 5 to 20.
        val start = 5
        val end = userAgreement.length
        setTextColorSpan(
            userAgreement,
            start,
            end,
            requireView().findViewById<TextView>(R.id.tv_agreement),
            ContextCompat.getColor(context!!, R.color.color_147296)
        )
    }

    override fun initListener() {
        super.initListener()
        setCustomBackListener() {
            parentFragmentManager.popBackStack()
        }

        requireView().findViewById<BLTextView>(R.id.tv_get_code).setOnClickListener {
            val phoneText = requireView().findViewById<EditText>(R.id.et_phone)
            // A null from getInputString ends the click without calling the view model.
            val phone = getInputString(phoneText, getString(R.string.plz_input_phone)) ?: return@setOnClickListener
            viewModel.sendSms(phone, 0)
        }

        requireView().findViewById<BLTextView>(R.id.tv_register).setOnClickListener {
            val phoneText = requireView().findViewById<EditText>(R.id.et_phone)
            // Fields are checked in the order phone, code, password, and the first one that yields
            // null stops the register call.
            val phone = getInputString(phoneText, getString(R.string.plz_input_phone)) ?: return@setOnClickListener
            val codeText = requireView().findViewById<EditText>(R.id.et_code)
            val smsCode = getInputString(codeText, getString(R.string.plz_input_code))  ?: return@setOnClickListener
            val pwdText = requireView().findViewById<EditText>(R.id.et_pwd)
            val pwd = getInputString(pwdText, getString(R.string.plz_input_pwd))  ?: return@setOnClickListener
            viewModel.register(phone, pwd, smsCode)
        }
    }

    fun getSmsCode(phone: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Countdown: emit the remaining seconds, then wait one second
            flow {
                // Emits "59 s" down to "1 s", one value per second, so the button stays disabled
                // for about 59 seconds.
                for (second in 59 downTo 1) {
                    emit("$second s")
                    delay(1000)
                }
            }.flowOn(Dispatchers.Default)
                .onStart {
                    requireView().findViewById<BLTextView>(R.id.tv_get_code).isEnabled = false
                }
                .onCompletion {
                    requireView().findViewById<BLTextView>(R.id.tv_get_code).apply {
                        isEnabled = true
                        text = getString(R.string.get_code)
                    }
                }
                .collect {
                    requireView().findViewById<BLTextView>(R.id.tv_get_code).text = it
                }
        }
    }
}
