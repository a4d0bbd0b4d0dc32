/*
 * Startup screen that clears stale login data and then routes the user. If the saved version code
 * differs from the installed one, it removes user data, marks the user logged out and removes the
 * HTTP params. It then asks for phone, location, storage and camera permissions. Once all are
 * granted it waits one second and opens the main screen that fits the login type. If they are
 * refused, it either asks again or, when some were refused for good, offers a link to the app
 * settings.
 */
package com.lj.fjw

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PermissionUtils
import com.lj.fjw.http.RxHttpManager
import com.lj.fjw.merchant.MerChantActivity
import com.lj.fjw.user.UserMainActivity
import com.lj.fjw.util.UserMangerUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.coroutines.delay

class LauncherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KeyboardUtils.hideSoftInput(this)
        // After an update the two codes differ, so the user is logged out before any routing
        // happens.
        if (UserMangerUtils.getInstalledVersionCode() != UserMangerUtils.getSavedVersionCode()) {
            UserMangerUtils.deleteUserData()
            UserMangerUtils.setLoginStatus(false, 0)
            RxHttpManager.removeParams()
        }
        askPermission()
    }

    fun askPermission() {
        PermissionUtils.permission(
            PermissionConstants.PHONE,
            PermissionConstants.LOCATION,
            PermissionConstants.STORAGE,
            PermissionConstants.CAMERA,
        )
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String?>?) {
                    // The coroutine is tied to the activity's lifecycle, so the delay and
                    // navigation are dropped if the activity is destroyed first.
                    lifecycleScope.launchWhenCreated {
                        delay(1000)
                        if (UserMangerUtils.isLogin()) {
                            UserMangerUtils.getUserData()?.let {
                                // Tags this device for push with the stored user's id and
                                // regisnumber; if there is no stored user data, this is skipped.
                                JPushInterface.setAlias(this@LauncherActivity, it.user.id, it.user.regisnumber)
                            }
                            // Type 1 goes to the user screen and type 2 to the merchant screen;
                            // for any other value, including null, no activity is started before
                            // finish().
                            when (UserMangerUtils.getLoginStatus()?.loginType) {
                                1 -> {
                                    startActivity(Intent(this@LauncherActivity, UserMainActivity::class.java))
                                }
                                2 -> {
                                    startActivity(Intent(this@LauncherActivity, MerChantActivity::class.java))
                                }
                            }
                        } else {
                            startActivity(Intent(this@LauncherActivity, UserMainActivity::class.java))
                        }
                        finish()
                    }
                }

                override fun onDenied(
                    permissionsDeniedForever: List<String>,
                    permissionsDenied: List<String?>
                ) {
                    // Permissions refused for good can no longer be asked for by the system, so
                    // the user is sent to the settings page instead. Choosing cancel only closes
                    // the dialog and leaves this screen open.
                    if (permissionsDeniedForever.isNotEmpty()) {
                        QMUIDialog.MessageDialogBuilder(this@LauncherActivity)
                            .setTitle(R.string.notify)
                            .setMessage("请打开设置赋予相应的权限")
                            .addAction(
                                R.string.app_cancel
                            ) { dialog, _ -> dialog.dismiss() }
                            .addAction(0, R.string.app_open, QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                                dialog.dismiss()
                                PermissionUtils.launchAppDetailsSettings()
                            }
                            .create().show()
                    } else {
                        // Asks again at once, so this repeats until every permission is granted or
                        // one is refused for good.
                        askPermission()
                    }
                }
            })
            .request()
    }

}
