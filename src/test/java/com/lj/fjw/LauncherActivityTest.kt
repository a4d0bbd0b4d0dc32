/*
 * Checks which screen LauncherActivity opens: each test builds it under Robolectric, lets its wait
 * pass, then reads the activity it started from the shadow application. Login data stored through
 * UserMangerUtils before the launch decides the route. Login type 2 is expected to open
 * MerChantActivity, and type 1 or no login to open UserMainActivity. A stored version code that
 * differs from the installed one is expected to wipe the login, and permissions denied for good to
 * end in a QMUIDialog.
 */
package com.lj.fjw

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import com.blankj.utilcode.util.UtilsTransActivity
import com.lj.fjw.loginregister.User
import com.lj.fjw.loginregister.UserData
import com.lj.fjw.merchant.MerChantActivity
import com.lj.fjw.user.UserMainActivity
import com.lj.fjw.util.UserMangerUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LauncherActivityTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Every permission the app's package declares; the !! fails the test if it declares none.
     */
    private fun permissions(): Array<String> =
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!

    /** Launches with every permission granted, lets its 1 s pass, and gives the screen it opened. */
    private fun launch(): String? {
        // Granting all of them keeps the permission request out of the routing tests.
        shadowOf(app).grantPermissions(*permissions())
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // settle moves the looper clock 100 ms each round as well as real time, so the 1 s wait
        // passes whichever clock it runs on.
        settle { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the queue, so each later launch() in the same
        // test reads only its own start.
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    /**
     * Saving the installed version code makes stored and installed match, so the launcher is
     * expected to keep this login.
     */
    private fun storeLogin(loginType: Int) {
        UserMangerUtils.saveUserData(UserData(User(id = 9, regisnumber = "13900000009"), "a", "k"))
        UserMangerUtils.setLoginStatus(true, loginType)
        UserMangerUtils.saveVersionCode(UserMangerUtils.getInstalledVersionCode())
    }

    @Test
    fun routesByLoginType() {
        assertEquals(UserMainActivity::class.java.name, launch())
        storeLogin(2)
        assertEquals(MerChantActivity::class.java.name, launch())
        storeLogin(1)
        assertEquals(UserMainActivity::class.java.name, launch())
    }

    @Test
    fun changedVersionCodeClearsTheStoredUser() {
        storeLogin(2)
        // Stored code one above the installed one, for example 6 against 5, takes the mismatch
        // path.
        UserMangerUtils.saveVersionCode(UserMangerUtils.getInstalledVersionCode() + 1)
        assertEquals(UserMainActivity::class.java.name, launch())
        assertNull(UserMangerUtils.getUserData())
        assertTrue(!UserMangerUtils.isLogin())
    }

    @Test
    fun permissionDeniedForeverShowsTheSettingsDialog() {
        // With every permission denied the launcher is expected to start utilcode's
        // UtilsTransActivity to ask for them.
        shadowOf(app).denyPermissions(*permissions())
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(app).nextStartedActivity
        assertEquals(UtilsTransActivity::class.java.name, request.component?.className)
        // Building that activity from the captured intent makes it issue the request, which the
        // shadow records.
        val asking: Activity = Robolectric.buildActivity(UtilsTransActivity::class.java, request).setup().get()
        val asked = shadowOf(asking).lastRequestedPermission
        // Refusing every asked permission replays the person's answer through the normal result
        // callback.
        asking.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        // Runs the posted callbacks so the dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is QMUIDialog && dialog.isShowing)
    }
}
