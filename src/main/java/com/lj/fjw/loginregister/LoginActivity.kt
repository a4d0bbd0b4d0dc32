/*
 * Hosts the login screen. It reads the login type from the intent extras, defaulting to user, and
 * adds a LoginFragment for that type into the shared container.
 */
package com.lj.fjw.loginregister

import android.os.Bundle
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity

class LoginActivity : BaseActivity(R.layout.login_activity) {
    override fun useToolbar() = false

    override fun initView(savedInstanceState: Bundle?) {
        // When the activity is started without any extras, no fragment is added and the container
        // stays empty.
        intent.extras?.let {
            val loginType = it.getInt(ApiLogin.extra_login_type, ApiLogin.login_type_user)
            val loginfragment = LoginFragment.newInstance(loginType)
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_login_register, loginfragment, "login")
                .commit()
        }
    }
}
