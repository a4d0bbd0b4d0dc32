/*
 * Drives LoginActivity and its fragments under Robolectric against the running backend, as a
 * person would. The helpers type into and click views of the fragment on top. They watch the view
 * model's showProcess LiveData to know when a request has begun and ended. SMS codes are read back
 * from backend.smsCode, not from the screen. Each test then checks the toast, what UserMangerUtils
 * stored and which activity was started. Together they cover registering, logging in on each tab,
 * a wrong password, finding back a password, expired sessions, empty fields and the SMS countdown.
 */
package com.lj.fjw.loginregister

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.flyco.tablayout.SegmentTabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.AppTest
import com.lj.fjw.LauncherActivity
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.merchant.MerChantActivity
import com.lj.fjw.user.UserMainActivity
import com.lj.fjw.util.UserMangerUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class LoginRegisterTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The default intent asks for the user tab.
     */
    private fun openLogin(
        intent: Intent = Intent(app, LoginActivity::class.java).putExtra(ApiLogin.extra_login_type, ApiLogin.login_type_user)
    ): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

    /** The screen on top: login, or register / find back added over it (not ImmersionBar's). */
    private fun LoginActivity.top() = supportFragmentManager.fragments.last { it is BaseFragment }

    /**
     * Looks the id up only in the top fragment; an id that fragment lacks gives a null view and
     * the call throws.
     */
    private fun LoginActivity.type(id: Int, text: String) = top().requireView().findViewById<EditText>(id).setText(text)

    /**
     * Clicks without idling the looper, so work the click posts has not run yet; tap idles
     * afterwards.
     */
    private fun LoginActivity.click(id: Int) = top().requireView().findViewById<View>(id).performClick()

    private fun LoginActivity.tap(id: Int) {
        click(id)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Keyed by the top fragment as owner, this returns the LoginRegisterVM already held there, or
     * creates one if none exists.
     */
    private fun LoginActivity.vm() = ViewModelProvider(top())[LoginRegisterVM::class.java]

    private fun LoginActivity.tab() = top().requireView().findViewById<SegmentTabLayout>(R.id.tab_login)

    /**
     * Takes the next queued start off the queue, or gives null when nothing was started.
     */
    private fun started(): String? = shadowOf(app).nextStartedActivity?.component?.className

    /** Clicks [id] and waits until the request it starts (shown by showProcess) is over. */
    private fun LoginActivity.request(id: Int) {
        // busy marks that showProcess turned true and over that it turned false again afterwards;
        // a false seen first, such as the current value observeForever delivers at once, is
        // ignored.
        var busy = false
        var over = false
        val watch = Observer<Boolean> { if (it) busy = true else if (busy) over = true }
        val vm = vm()
        vm.showProcess.observeForever(watch)
        // A tap before the SMS reply is in does nothing on the register screen; a person taps again.
        waitUntil { if (!busy) click(id); busy }
        // Only a true followed by a false ends the wait, so the reply has been handled before the
        // caller checks results.
        waitUntil { over }
        // Removing the watch keeps it from holding the view model after this request.
        vm.showProcess.removeObserver(watch)
    }

    private fun LoginActivity.logIn(phone: String, password: String) {
        type(R.id.et_phone, phone)
        type(R.id.et_pwd, password)
        // request, not tap, because the login reply comes back on another thread.
        request(R.id.tv_login)
    }

    /** Taps "get code" for [phone] and waits for the code the backend sent. */
    private fun LoginActivity.smsCode(phone: String): String {
        type(R.id.et_phone, phone)
        tap(R.id.tv_get_code)
        // The SMS request is asynchronous, so the code exists only once the backend has recorded
        // it.
        waitUntil { backend.smsCode(phone) != null }
        return backend.smsCode(phone)!!
    }

    @Test
    fun registerWithSmsCodeThenLogInOnUserTab() {
        // A fresh number, so the backend has no account for it yet.
        val phone = newPhone()
        val login = openLogin()
        login.tap(R.id.tv_register)
        assertTrue(login.top() is RegisterFragment)
        login.type(R.id.et_code, login.smsCode(phone))
        login.type(R.id.et_pwd, "abc123")
        login.request(R.id.tv_register)
        assertEquals("注册成功", toast())
        assertTrue(login.top() is LoginFragment)
        // Registering alone is expected to store no user.
        assertNull(UserMangerUtils.getUserData())

        login.logIn(phone, "abc123")
        assertEquals("登录成功", toast())
        assertEquals(phone, UserMangerUtils.getUserData()!!.user.regisnumber)
        assertEquals(true, UserMangerUtils.getLoginStatus()?.isLogin)
        assertEquals(1, UserMangerUtils.getLoginStatus()?.loginType)
        // The account last logged in with is expected to be stored as the phone.
        assertEquals(phone, UserMangerUtils.getLastUserAccount())
        assertEquals(UserMainActivity::class.java.name, started())
        assertTrue(login.isFinishing)
        // Common params: a request that needs the login goes through.
        runBlocking { RxHttp.postForm("user/share/index").await(object : ResponseParser<String>() {}) }
    }

    @Test
    fun smsRefusedForARegisteredPhoneShowsWhy() {
        val login = openLogin()
        login.tap(R.id.tv_register)
        // register() sets up the account by direct calls, so the number is already taken when the
        // screen asks for a code.
        login.type(R.id.et_phone, register())
        login.tap(R.id.tv_get_code)
        // The refusal toast follows the server reply, so it is waited for.
        waitUntil { toast() == "该手机号已注册" }
    }

    @Test
    fun userTabLoginWithHomeOpenRefreshesItAndOnlyCloses() {
        val phone = register()
        // With the user home already open, the login is expected to refresh it instead of starting
        // a new screen.
        Robolectric.buildActivity(UserMainActivity::class.java).setup()
        // Drains every start UserMainActivity made, so started() later sees only what the login
        // does.
        while (started() != null) Unit
        var refreshed = false
        val observer = Observer<Boolean> { refreshed = it }
        // observeForever is bound to no lifecycle, so the finally block removes it even when an
        // assertion fails.
        LiveEventBus.get("refreshMain", Boolean::class.java).observeForever(observer)
        try {
            val login = openLogin()
            login.logIn(phone, "123456")
            waitUntil { refreshed }
            assertTrue(login.isFinishing)
            assertNull(started())
        } finally {
            LiveEventBus.get("refreshMain", Boolean::class.java).removeObserver(observer)
        }
    }

    @Test
    fun merchantTabLoginOpensMerchantHomeAndLauncherKeepsIt() {
        val phone = register()
        val login = openLogin()
        val tab = login.tab()
        assertEquals(0, tab.currentTab)
        ((tab.getChildAt(0) as android.view.ViewGroup).getChildAt(1)).performClick()
        // Clicking the second child of the tab strip's container selects tab 1, the merchant tab.
        assertEquals(1, tab.currentTab)
        login.logIn(phone, "123456")
        // A login on tab 1 is expected to store login type 2.
        assertEquals(2, UserMangerUtils.getLoginStatus()?.loginType)
        assertEquals(MerChantActivity::class.java.name, started())
        assertTrue(login.isFinishing)

        // The next start of the app goes to the merchant side again.
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*requested.requestedPermissions.orEmpty())
        // Its 1 s wait runs on a clock of its own (launchWhenCreated), so real time passes here.
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MerChantActivity::class.java.name, started())
        assertEquals(true, UserMangerUtils.isLogin())
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStoresNothing() {
        val phone = register()
        val login = openLogin()
        login.logIn(phone, "654321")
        // The server's own message is expected as the toast.
        assertEquals("账号或密码错误", toast())
        assertNull(UserMangerUtils.getUserData())
        assertFalse(UserMangerUtils.isLogin())
        // With no successful login the last account stays the empty string.
        assertEquals("", UserMangerUtils.getLastUserAccount())
        assertNull(started())
        assertFalse(login.isFinishing)
    }

    @Test
    fun findBackPasswordChangesIt() {
        val phone = register(password = "123456")
        val login = openLogin()
        login.tap(R.id.tv_forget_pwd)
        assertTrue(login.top() is FindBackFragment)
        val code = login.smsCode(phone)
        val button = login.top().requireView().findViewById<TextView>(R.id.tv_get_code)
        // Right after a code is sent, the button is expected to be disabled for the countdown.
        assertFalse(button.isEnabled)
        login.type(R.id.et_pwd, "new789")
        // A wrong code is refused with the server's message and changes nothing.
        login.type(R.id.et_code, "000000")
        // Until the SMS reply is in, a tap only toasts "请先获取验证码"; a person taps again.
        waitUntil { ShadowToast.reset(); login.click(R.id.tv_sure); toast() == null }
        // The loop above resets toasts and clicks until a click gives no immediate toast; the
        // server's refusal toast arrives only after the reply.
        waitUntil { toast() == "验证码错误" }
        assertTrue(login.top() is FindBackFragment)
        login.type(R.id.et_code, code)
        login.tap(R.id.tv_sure)
        // The password change is asynchronous; the return to the login fragment marks its end.
        waitUntil { login.top() is LoginFragment }
        assertEquals("成功", toast())
        // call throws whenever the code is not 200, so a failure proves the old password no longer
        // works.
        assertTrue(runCatching { call("user/login/index", "username" to phone, "password" to "123456") }.isFailure)
        login.logIn(phone, "new789")
        assertEquals(phone, UserMangerUtils.getUserData()?.user?.regisnumber)
        assertEquals(UserMainActivity::class.java.name, started())
    }

    @Test
    fun expiredSessionOpensLoginOnTheExpiredTypesTab() {
        // Each login type is paired with the tab it should reopen on: 1 to 0, 2 to 1.
        for ((loginType, tabIndex) in listOf(1 to 0, 2 to 1)) {
            // Logs in by direct calls as the seeded merchant, with the wanted login type stored.
            val user = loginAs(MERCHANT_PHONE, MERCHANT_PASSWORD, loginType)
            // The server no longer knows this session.
            UserMangerUtils.saveUserData(user.copy(ukey = "expired"))
            // The parser throws on the expired session, so runCatching keeps the test running to
            // check what follows.
            runCatching { runBlocking { RxHttp.postForm("userb/index/index").await(object : ResponseParser<String>() {}) } }
            var intent: Intent? = null
            // Reads and removes the start in one step, keeping the intent for the next checks.
            waitUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
            assertEquals(LoginActivity::class.java.name, intent!!.component?.className)
            assertFalse(UserMangerUtils.isLogin())
            // Opening login from that very intent checks the tab it selects.
            val login = openLogin(intent!!)
            assertEquals(tabIndex, login.tab().currentTab)
            login.logIn(MERCHANT_PHONE, MERCHANT_PASSWORD)
            assertEquals(loginType, UserMangerUtils.getLoginStatus()?.loginType)
            // Drains the starts this round made, so the next round waits only for its own.
            while (started() != null) Unit
        }
    }

    @Test
    fun emptyFieldsAreRefusedWithTheirToasts() {
        val login = openLogin()
        // Nothing is typed yet, so the first check to fail is the phone.
        login.tap(R.id.tv_login)
        assertEquals("请输入手机号", toast())
        login.type(R.id.et_phone, MERCHANT_PHONE)
        login.tap(R.id.tv_login)
        assertEquals("请输入密码", toast())
        assertNull(UserMangerUtils.getUserData())

        val phone = newPhone()
        login.tap(R.id.tv_register)
        // On the register fragment the code button checks the phone first, before any request.
        login.tap(R.id.tv_get_code)
        assertEquals("请输入手机号", toast())
        login.type(R.id.et_phone, phone)
        login.tap(R.id.tv_register)
        assertEquals("请输入验证码", toast())
        login.type(R.id.et_code, "123456")
        login.tap(R.id.tv_register)
        assertEquals("请输入密码", toast())
        // back is expected to drop the register fragment and leave login on top.
        login.tap(R.id.back)
        assertTrue(login.top() is LoginFragment)

        login.tap(R.id.tv_forget_pwd)
        // Clears the field, so the check starts from an empty phone whatever the fragment showed.
        login.type(R.id.et_phone, "")
        login.tap(R.id.tv_sure)
        assertEquals("请输入手机号", toast())
        login.type(R.id.et_phone, phone)
        login.tap(R.id.tv_sure)
        assertEquals("请输入验证码", toast())
        login.type(R.id.et_code, "123456")
        login.tap(R.id.tv_sure)
        assertEquals("请输入新密码", toast())
        login.type(R.id.et_pwd, "123456")
        login.tap(R.id.tv_sure)
        // Every field is filled, but no code was requested on this fragment, so the last check
        // fails.
        assertEquals("请先获取验证码", toast())
        // None of the refused taps reached the backend.
        assertNull(backend.smsCode(phone))
    }

    @Test
    fun smsButtonCountsDownFrom59ThenComesBack() {
        val login = openLogin()
        login.tap(R.id.tv_register)
        login.type(R.id.et_phone, newPhone())
        val button = login.top().requireView().findViewById<TextView>(R.id.tv_get_code)
        val start = System.currentTimeMillis()
        login.tap(R.id.tv_get_code)
        assertFalse(button.isEnabled)
        val labels = mutableListOf<String>()
        // 70 s of real time covers the countdown of about 60 s with room to spare.
        waitUntil(70_000) {
            val text = button.text.toString()
            // Only labels ending in " s" belong to the countdown, and each is kept once, since 20
            // ms polling sees every label many times.
            if (text.endsWith(" s")) {
                assertFalse(button.isEnabled)
                if (labels.lastOrNull() != text) labels.add(text)
            }
            button.isEnabled
        }
        // Every value from 59 down to 1 is expected once, in order, with none skipped.
        assertEquals((59 downTo 1).map { "$it s" }, labels)
        assertEquals("获取验证码", button.text.toString())
        // The countdown runs in real seconds, so at least 57 s must have passed between the tap
        // and the button coming back.
        assertTrue(System.currentTimeMillis() - start >= 57_000)
    }
}
