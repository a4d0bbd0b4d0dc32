/*
 * Shows the user's settings screen and reloads the current user's profile from the server each
 * time it resumes. The response fills the rows for avatar, name, phone, address and verification
 * status, and is then written back into the locally stored user record. Row clicks open other
 * screens; phone, password and bank card all open FragmentContainerActivity with integer extras 1,
 * 9 and 5. The verification row's click depends on verifyStatus, which only getUserData sets.
 * Logout clears the push alias, stored user data, login flag and request params before opening the
 * login screen.
 */
package com.lj.fjw.user.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.RxHttpManager
import com.lj.fjw.loginregister.ApiLogin
import com.lj.fjw.loginregister.LoginActivity
import com.lj.fjw.ui.FragmentContainerActivity
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.home.VerifiedActivity
import com.lj.fjw.user.home.VerifiedMsgActivity
import com.lj.fjw.user.mine.setting.AboutActivity
import com.lj.fjw.user.mine.setting.PersonInfoActivity
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.onClick
import com.lj.fjw.util.onDebounceClick
import kotlinx.android.synthetic.main.user_mine_setting_fragment.*
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class SettingFragment : BaseFragment(R.layout.user_mine_setting_fragment) {

    /**
     * -1 matches no branch in either when, so until a response supplies rz the verify row shows no
     * status text and clicking it does nothing.
     */
    private var verifyStatus: Int = -1

    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        // Passes true whatever argument arrives.
        super.fitsLayoutOverlap(true)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setTopTitle(context?.getString(R.string.setting))
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume lets the rows reflect changes made in the screens opened from
        // this one once the user comes back.
        getUserData()
    }

    override fun initListener() {
        super.initListener()
        stv_info.onDebounceClick {
            ActivityUtils.startActivity(PersonInfoActivity::class.java)
        }
        stv_about_app.onClick {
        }
        stv_address.onClick {
            UserMangerUtils.doBusiness {
                ActivityUtils.startActivity(AddUserAddressActivity::class.java)
            }
        }
        stv_phone.onDebounceClick {
            ActivityUtils.startActivity(
                bundleOf("EXTRA_INT" to 1),
                FragmentContainerActivity::class.java
            )
        }
        stv_modify_pwd.onClick {
            ActivityUtils.startActivity(
                bundleOf("EXTRA_INT" to 9),
                FragmentContainerActivity::class.java
            )
        }
        stv_bank_card.onClick {
            UserMangerUtils.doBusiness {
                ActivityUtils.startActivity(
                    bundleOf("EXTRA_INT" to 5),
                    FragmentContainerActivity::class.java
                )
            }
        }
        stv_about_app.onDebounceClick {
            ActivityUtils.startActivity(AboutActivity::class.java)
        }
        // The push alias is removed using user.id read before deleteUserData runs, so the id is
        // taken from the stored record while it still exists.
        stv_login_out.setOnClickListener {
            UserMangerUtils.getUserData()?.run {
                JPushInterface.deleteAlias(context, user.id)
            }
            UserMangerUtils.deleteUserData()
            UserMangerUtils.setLoginStatus(false, 0)
            RxHttpManager.removeParams()
            startActivity(
                Intent(activity, LoginActivity::class.java)
                    .putExtra(ApiLogin.extra_login_type, ApiLogin.login_type_user)
            )
            ActivityUtils.finishAllActivities()
        }
        stv_verify.onDebounceClick {
            // Statuses 0, 1 and 2 all open VerifiedMsgActivity with the row's current right text
            // and the status code; 3 opens VerifiedActivity; any other value, including the
            // initial -1, does nothing.
            when (verifyStatus) {
                0 -> {
                    ActivityUtils.startActivity(
                        bundleOf("EXTRA_STRING" to stv_verify.getRightString(), "EXTRA_INT" to verifyStatus),
                        VerifiedMsgActivity::class.java
                    )
                }
                1 -> {
                    ActivityUtils.startActivity(
                        bundleOf("EXTRA_STRING" to stv_verify.getRightString(), "EXTRA_INT" to verifyStatus),
                        VerifiedMsgActivity::class.java
                    )
                }
                2 -> {
                    ActivityUtils.startActivity(
                        bundleOf("EXTRA_STRING" to stv_verify.getRightString(), "EXTRA_INT" to verifyStatus),
                        VerifiedMsgActivity::class.java
                    )
                }
                3 -> {
                    ActivityUtils.startActivity(VerifiedActivity::class.java)
                }
            }
        }
    }

    private fun getUserData() {
        executeHttpRequest({
            val re = RxHttp.get(ApiUser.userInfo)
                .await(object : ResponseParser<UserInfoRE>() {})
            Glide.with(activity!!)
                .load(re.user.photo)
                .into(stv_info.leftIconIV)
            // A blank name falls back to the registration number, which is also shown on the phone
            // row below.
            stv_info.leftString = re.user.name.ifBlank { re.user.regisnumber }
            // The address and verification rows, and verifyStatus itself, are only updated when
            // userdetail is non-null; otherwise they keep whatever they showed before.
            re.userdetail?.run {
                // Both conditions are required: an address with district 0 still counts as not
                // added.
                if (addressp.isNotBlank() && district > 0)
                    stv_address.run {
                        rightString = "已添加"
                        setRightTextColor(ContextCompat.getColor(this@SettingFragment.context!!, R.color.colorPrimaryDark))
                    }
                else
                    stv_address.run {
                        rightString = "未添加"
                        setRightTextColor(ContextCompat.getColor(this@SettingFragment.context!!, R.color.color_text_cc))
                    }
                // A null rz leaves the previous verifyStatus in place, so the row keeps its last
                // text and click behaviour.
                re.user.rz?.let { verifyStatus = it }
                stv_verify.run {
                    when (verifyStatus) {
                        0 -> {
                            rightString = "认证中"
                            setRightTextColor(ContextCompat.getColor(activity!!, R.color.color_2A82E4))
                        }
                        1 -> {
                            rightString = "已实名"
                            setRightTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimaryDark))
                        }
                        2 -> {
                            rightString = "认证失败"
                            setRightTextColor(ContextCompat.getColor(activity!!, R.color.color_F03D17))
                        }
                        3 -> {
                            rightString = "未实名"
                            setRightTextColor(ContextCompat.getColor(activity!!, R.color.color_text_cc))
                        }
                    }
                }
            }
            stv_phone.rightString = re.user.regisnumber
            // The refreshed user and detail are saved only into an existing stored record; if none
            // is stored, nothing is saved.
            UserMangerUtils.getUserData()?.run {
                detail = re.userdetail
                user = re.user
                UserMangerUtils.saveUserData(this)
            }
        })
    }

}
