/*
 * Login screen shared by the user and merchant sides, where a tab picks the side. The phone and
 * password feed the view model's login call, and the observed result finishes session setup and
 * routes to that side's home. currentPosition is the fragment's state: it starts from the
 * argument, follows the tab, and is read when the login result arrives. Register and password
 * recovery screens are stacked over this one in the same container, so back returns here.
 */
package com.lj.fjw.loginregister

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.listener.OnTabSelectListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.RxHttpManager
import com.lj.fjw.merchant.MerChantActivity
import com.lj.fjw.user.UserMainActivity
import com.lj.fjw.util.EditTextUtil
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.getInputString
import com.lj.fjw.util.hideView
import com.lj.fjw.util.onClick
import com.lj.fjw.util.setTextColorSpan
import kotlinx.android.synthetic.main.login_fragment.*

class LoginFragment : BaseFragment(R.layout.login_fragment) {
    companion object {
        /**
         * Pass login_type_user or login_type_merchant; the value becomes the initially selected
         * tab.
         */
        fun newInstance(type: Int): LoginFragment {
            val loginfragment = LoginFragment()
            val bundle = Bundle()
            bundle.putInt(ApiLogin.extra_login_type, type)
            loginfragment.arguments = bundle
            return loginfragment
        }

    }

    // Tab index, matching the ApiLogin types: 0 user, 1 merchant. It is read inside the login
    // observer, so switching tabs before the reply arrives changes where login routes.
    private var currentPosition = 0
    private val viewModel by lazy { ViewModelProvider(this).get(LoginRegisterVM::class.java) }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setTopTitle(context?.getString(R.string.login))
        val type = arguments?.getInt(ApiLogin.extra_login_type, ApiLogin.login_type_user)
        // Missing arguments fall back to user login.
        currentPosition = type ?: ApiLogin.login_type_user

        // Prefills the phone with the account saved after the last successful login.
        val lastUserAccount = UserMangerUtils.getLastUserAccount()
        et_phone.setText(lastUserAccount)

        hideView(iv_top_back)

        viewModel.loginRE.observe(viewLifecycleOwner, Observer {
            // The setup steps run before navigation. The login status stores currentPosition + 1
            // (user 1, merchant 2), which ResponseParser turns back into a tab index when the
            // session expires.
            ToastUtils.showShort(getString(R.string.login_success))
            //注册极光，键值对方式
            JPushInterface.setAlias(context, it.user.id, it.user.regisnumber)
            //1.存储本地APP的版本号
            UserMangerUtils.saveVersionCode(UserMangerUtils.getInstalledVersionCode())
            //2.添加公共请求参数
            RxHttpManager.addCommonParams()
            //3.标记为已登录状态
            //注意：登录/注册type传0，用户端xxx type传1，商家端xxx type传2
            UserMangerUtils.setLoginStatus(true, currentPosition + 1)
            UserMangerUtils.saveLastUserAccount(it.user.regisnumber)

            //4.跳转到对应端的主页
            when (currentPosition) {
                // Only these two values route. Any other currentPosition leaves this screen open
                // after a successful login.
                ApiLogin.login_type_user -> {
                    // If the user home is already in the stack, it is told to refresh and this
                    // screen closes back to it rather than opening a second copy.
                    if (ActivityUtils.isActivityExistsInStack(UserMainActivity::class.java)) {
                        LiveEventBus.get<Boolean>("refreshMain").post(true)
                        activity?.finish()
                    } else {
                        ActivityUtils.startActivity(UserMainActivity::class.java)
                        activity?.finish()
                    }
                }
                ApiLogin.login_type_merchant -> {
                    ActivityUtils.startActivity(MerChantActivity::class.java)
                    ActivityUtils.finishAllActivities()
                }
            }

        })

        viewModel.showProcess.observe(viewLifecycleOwner, Observer {
            when (it) {
                true -> showLoading()
                false -> dismissLoading()
            }
        })

        //输入框hint
        EditTextUtil.setEditTextHints(et_phone, et_pwd)
        //文字高亮
        val hint = getString(R.string.had_read_app_user_agreement)
        val stringSize = hint.length
        // Colors the agreement text from index 6 through its last character.
        setTextColorSpan(
            hint,
            6,
            stringSize,
            tv_agreement,
            ContextCompat.getColor(context!!, R.color.color_147296)
        )

        // Tabs are populated first, then selected from currentPosition so the visible tab matches
        // the argument.
        tab_login.setTabData(viewModel.tabLoginArrays)
        tab_login.currentTab = currentPosition

    }

    override fun initListener() {
        super.initListener()
        // Selecting a tab only updates currentPosition, and reselecting does nothing.
        tab_login.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                currentPosition = position
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Added with a back stack entry, so this fragment stays underneath and back returns to it.
        tv_register.onClick {
            val registerFragment = RegisterFragment()
            parentFragmentManager.beginTransaction()
                .add(R.id.fl_login_register, registerFragment)
                .addToBackStack(null)
                .commit()
        }
        tv_forget_pwd.onClick {
            val findBackFragment = FindBackFragment()
            parentFragmentManager.beginTransaction()
                .add(R.id.fl_login_register, findBackFragment)
                .addToBackStack(null)
                .commit()
        }
        // Each field is read with its prompt text. A null result ends the chain, so login runs
        // only once both phone and password are present.
        tv_login.setOnClickListener {
            val phone = getInputString(et_phone, getString(R.string.plz_input_phone))
            phone?.run {
                val pwd = getInputString(et_pwd, getString(R.string.plz_input_pwd))
                pwd?.run {
                    // Hides the keyboard before the request starts.
                    mRootView?.let { KeyboardUtils.hideSoftInput(it) }
                    viewModel.login(phone, pwd)
                }
            }
        }

    }


}
