/*
 * Lets the user change the login password from a form with three fields. modify() checks the
 * fields locally first. If they pass, it hides the keyboard and posts the old, new and repeated
 * passwords as a form to the modify-password endpoint. The String that comes back is shown as a
 * toast and the host activity is closed. Errors go to a toast through getMsg(), and a loading
 * indicator covers the request.
 */
package com.lj.fjw.user.mine.setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.getMsg
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.onClick
import com.lj.fjw.util.toTrim
import com.noober.background.view.BLTextView
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class ModifyPwdFragment: BaseFragment(R.layout.both_modify_pwd_fragment) {

    /**
     * Ignores the caller's argument and always asks the base class for a dark status-bar font.
     */
    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        super.fitsLayoutOverlap(true)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setTopTitle(context?.getString(R.string.modify_login_pwd))
        requireView().findViewById<BLTextView>(R.id.tv_sure).onClick { modify() }
    }

    private fun modify() {
        val pwd = requireView().findViewById<EditText>(R.id.et_pwd).toTrim()
        val newPwd = requireView().findViewById<EditText>(R.id.et_new_pwd).toTrim()
        val againPwd = requireView().findViewById<EditText>(R.id.et_again_pwd).toTrim()
        // Checks run top to bottom and stop at the first failure. An empty field toasts its own
        // hint as the prompt, and a mismatch shows a fixed message.
        when {
            pwd.isBlank() -> {
                ToastUtils.showShort(requireView().findViewById<EditText>(R.id.et_pwd).hint)
                return
            }
            newPwd.isBlank() -> {
                ToastUtils.showShort(requireView().findViewById<EditText>(R.id.et_new_pwd).hint)
                return
            }
            againPwd.isBlank() -> {
                ToastUtils.showShort(requireView().findViewById<EditText>(R.id.et_again_pwd).hint)
                return
            }
            // Only the new password and its repeat are compared with each other. The old password
            // is checked only for being non-blank.
            newPwd != againPwd -> {
                ToastUtils.showShort("前后密码不一致")
                return
            }
        }
        // Throws if the base fragment has no root view yet.
        KeyboardUtils.hideSoftInput(mRootView ?: throw NullPointerException())
        // The four lambdas are the request body, the error handler, the start action that shows
        // loading, and the end action that dismisses it. The scope is tied to the fragment's
        // lifecycle.
        rxLifeScope.launch({
            RxHttp.postForm(ApiUser.modifyPwd)
                .add("old", pwd)
                .add("password", newPwd)
                .add("repassword", againPwd)
                .await(ModifyPwdResponseParser())
                .also { ToastUtils.showShort(it) }.run { activity?.finish() }
        }, { ToastUtils.showShort(it.getMsg()) }, { showLoading() }, { dismissLoading() })
    }
}
