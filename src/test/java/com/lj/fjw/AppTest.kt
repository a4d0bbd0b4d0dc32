package com.lj.fjw

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lj.fjw.http.RxHttpManager
import com.lj.fjw.loginregister.UserData
import com.lj.fjw.util.UserMangerUtils
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.lzh.framework.updatepluginlib.UpdateBuilder
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rxhttp.wrapper.param.RxHttp
import java.time.Duration

/**
 * Base of the app's tests: the real App under Robolectric, talking to the backend stand-in, which
 * is started once per run and set as the app's server before the app first reads Url.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /**
         * Lazy, so the backend starts on the first test and only once per run. The properties are
         * set in the same step, before any app code reads them.
         */
        val backend: BackendServer by lazy {
            BackendServer.start(0).also {
                System.setProperty("fjw.baseUrl", it.url)
                System.setProperty("fjw.uploadVideoUrl", it.url)
            }
        }

        /** The seeded merchant (verified, with listings). */
        const val MERCHANT_PHONE = "13800138000"
        const val MERCHANT_PASSWORD = "fjw123456"

        /**
         * Starts from the clock, so two runs seldom hand out the same numbers. Example: a start of
         * 12345 gives 13900012345.
         */
        private var phones = (System.nanoTime() % 100_000_000).toInt()

        /** A phone number no earlier test has used. */
        fun newPhone(): String = "139" + (phones++).toString().padStart(8, '0')
    }

    @Before
    fun startBackend() {
        // Reading the property starts the backend on the first test.
        backend
        // On a phone utilcode's init provider does this for each new process; here each test has
        // a new Application.
        Utils.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Lets the app's requests and update check still running answer before the test ends. An answer
     * posted to the main looper after the reset would run in the next test's set-up, before its
     * application exists. Glide's picture loads post their answers the same way, so its engine's
     * jobs are waited for too.
     */
    @After
    fun letRequestsAnswer() {
        // The static OkHttp clients of RxHttp and the update library. A client still null is
        // dropped.
        val clients = listOf(RxHttp::class.java to "client", UpdateBuilder::class.java to "CLIENT")
            .mapNotNull { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.get(null) as OkHttpClient? }
        fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        // Glide is null when no picture was loaded; then no jobs are waited for.
        val glideJobs = Glide::class.java.getDeclaredField("glide").apply { isAccessible = true }.get(null)
            ?.field("engine")?.field("jobs")?.let { listOf(it.field("jobs"), it.field("onlyCacheJobs")) as List<Map<*, *>> }
        // Quiet must hold more than 5 rounds in a row, so that a call started by an answer is
        // still seen.
        var quiet = 0
        waitUntil {
            if (clients.any { it.dispatcher.runningCallsCount() > 0 } || glideJobs.orEmpty().any { it.isNotEmpty() }) quiet = 0
            else quiet++
            quiet > 5
        }
    }

    /**
     * Runs the main looper until [condition] holds, letting requests on other threads finish.
     */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // idle runs only what is due now and never moves the clock.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Checked after the condition, so a condition met at the deadline still passes.
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** Like waitUntil, but lets the main looper's clock run too (animations, delayed and debounced posts). */
    fun settle(condition: () -> Boolean) = waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    /** Lets [seconds] of the main looper's clock pass in steps, so that requests answer in between. */
    fun runClock(seconds: Int) {
        var ticks = 0
        // Each settle round moves the clock 100 ms, so seconds * 10 rounds. Example: 3 gives 30
        // rounds, 3 s. With 0 the count never matches and the wait times out.
        settle { ++ticks == seconds * 10 }
    }

    /** Taps [view] and lets 300 ms pass, so that a debounced view (onDebounceClick, 200 ms) has acted. */
    fun tapDebounced(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** The text of the latest toast: utilcode's ToastUtils shows it in its own view. */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { t ->
        t.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** The row view at [position], laid out first when the list has not been laid out yet. */
    fun RecyclerView.row(position: Int): View {
        if (findViewHolderForAdapterPosition(position) == null) {
            // A 1080 × 30000 px layout makes room for many rows. A row beyond it stays null and
            // the !! throws.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 30000)
        }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Calls the backend directly (test set-up, not the app's own request code); returns data. */
    fun call(path: String, vararg params: Pair<String, Any?>): JsonObject {
        val form = FormBody.Builder()
        // Null values are left out of the form.
        params.forEach { (k, v) -> if (v != null) form.add(k, v.toString()) }
        val request = Request.Builder().url(backend.url + path).post(form.build()).build()
        val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        val json = Gson().fromJson(body, JsonObject::class.java)
        // Any code other than 200 fails the set-up with the path and the body.
        check(json["code"].asInt == 200) { "$path: $body" }
        return json
    }

    /** Registers [phone] with its SMS code, as the register screen would. */
    fun register(phone: String = newPhone(), password: String = "123456"): String {
        // The SMS reply gives yzmg and ukey; the code itself is read from the backend.
        val sms = call("user/login/sendSMS.html", "tos" to phone, "type" to 0)["data"].asJsonObject
        call(
            "user/login/register", "username" to phone, "password" to password, "password2" to password,
            "yzm" to backend.smsCode(phone), "yzmg" to sms["yzmg"].asString, "tos" to phone,
            "ukey" to sms["ukey"].asString
        )
        return phone
    }

    /**
     * Logs in as the login screen does: stores the user, the login status (1 user, 2 merchant)
     * and the common params.
     */
    fun loginAs(phone: String, password: String = "123456", loginType: Int = 1): UserData {
        val data = call("user/login/index", "username" to phone, "password" to password)["data"]
        val user = Gson().fromJson(data, UserData::class.java)
        UserMangerUtils.saveUserData(user)
        UserMangerUtils.setLoginStatus(true, loginType)
        RxHttpManager.addCommonParams()
        return user
    }

    /** Real-name verification with a valid ID number, for the logged-in [user]. */
    fun verify(user: UserData) {
        call(
            "user/renzhen/add", "userauth" to user.userauth, "ukey" to user.ukey, "name" to "张三",
            "idcard" to "11010519491231002X", "idcardz" to "front.jpg", "idcardf" to "back.jpg"
        )
    }
}
