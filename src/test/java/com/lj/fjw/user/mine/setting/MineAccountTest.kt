/*
 * Drives the account settings screens of a logged-in user end to end against the test backend,
 * checking both what each screen shows and what the backend then stores. Each test registers and
 * logs in a fresh user, then starts real activities with Robolectric. It taps rows, fills fields,
 * answers dialogs and for-result launches through the helpers at the top. Outcomes are confirmed
 * by reading the profile back from the backend or by logging in again with the new details.
 */
package com.lj.fjw.user.mine.setting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import backend.picture
import com.allen.library.SuperTextView
import com.blankj.utilcode.util.AppUtils
import com.google.gson.JsonObject
import com.lj.fjw.AppTest
import com.lj.fjw.R
import com.lj.fjw.loginregister.LoginActivity
import com.lj.fjw.loginregister.UserData
import com.lj.fjw.ui.FragmentContainerActivity
import com.lj.fjw.user.home.VerifiedActivity
import com.lj.fjw.user.home.VerifiedMsgActivity
import com.lj.fjw.user.mine.AddUserAddressActivity
import com.lj.fjw.user.mine.SettingFragment
import com.lj.fjw.util.UserMangerUtils
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Section G: settings, profile, address, phone, password, about, real-name verification, logout. */
class MineAccountTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Lists the view and every descendant depth-first, parent before children, so callers can
     * search a whole window tree with filterIsInstance or first.
     */
    private fun all(view: View): List<View> =
        if (view !is ViewGroup) listOf(view) else listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) }

    /**
     * Needs a dialog to have been shown, since it reads the latest dialog's decor view and walks
     * its full tree.
     */
    private fun dialogViews() = all(ShadowDialog.getLatestDialog().window!!.decorView)


    private fun <A : Activity> start(cls: Class<A>, intent: Intent = Intent(app, cls)): A =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun container(extraInt: Int) =
        start(FragmentContainerActivity::class.java, Intent(app, FragmentContainerActivity::class.java).putExtra("EXTRA_INT", extraInt))

    /**
     * Container page 0 is the settings list; waiting for the phone row's right text makes sure the
     * profile has loaded before any row is read.
     */
    private fun settings(): FragmentContainerActivity = container(0).also { a ->
        waitUntil { a.row(R.id.stv_phone).getRightString().isNotBlank() }
    }

    private fun Activity.row(id: Int): SuperTextView = findViewById(id)

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Posts the user's userauth and ukey and returns the response's data object, whose user and
     * userdetail objects the tests read.
     */
    private fun profile(u: UserData): JsonObject =
        call("userb/index/index", "userauth" to u.userauth, "ukey" to u.ukey)["data"].asJsonObject

    /** Answers the last activity [a] started for a result with [data]. */
    private fun answer(a: Activity, data: Intent?) {
        // Takes the oldest pending for-result launch and delivers RESULT_OK with data for that
        // same intent; a null data answers the step with no payload.
        val started = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    /**
     * The picture is built with the temp file's own name and a 32 by 32 size, so each call yields
     * a new file on disk.
     */
    private fun photoFile(): File = File.createTempFile("photo", ".png").apply { writeBytes(picture(name, 32, 32)) }

    /** Taps [view] and returns the activity it opens (what was started before is passed over). */
    private fun opened(view: View): Intent {
        // Drains the queue of already started activities so the intent returned is the first one
        // this tap starts.
        while (shadowOf(app).nextStartedActivity != null) continue
        tapDebounced(view)
        return shadowOf(app).nextStartedActivity
    }

    /** Turns the dialog picker's [wheel] to [value] (when given) and confirms. */
    private fun submitPicker(wheel: Int? = null, value: Int = 0) {
        val views = dialogViews()
        // Picks the NumberPicker by id among all dialog views; with no wheel given, the picker is
        // confirmed at its current positions.
        wheel?.let { id -> views.filterIsInstance<NumberPicker>().first { it.id == id }.value = value }
        views.first { it.id == R.id.pickerview_submit }.performClick()
    }

    @Test
    fun settingsRowsShowTheProfileAndOpenTheirScreens() {
        val phone = register()
        loginAs(phone)
        val a = settings()
        // A newly registered user has no address and no real-name verification, and the info row
        // shows the phone number.
        assertEquals(phone, a.row(R.id.stv_info).getLeftString())
        assertEquals("未添加", a.row(R.id.stv_address).getRightString())
        assertEquals("未实名", a.row(R.id.stv_verify).getRightString())
        val opens = listOf(
            R.id.stv_info to PersonInfoActivity::class.java, R.id.stv_address to AddUserAddressActivity::class.java,
            R.id.stv_phone to FragmentContainerActivity::class.java, R.id.stv_modify_pwd to FragmentContainerActivity::class.java,
            R.id.stv_bank_card to FragmentContainerActivity::class.java, R.id.stv_about_app to AboutActivity::class.java,
            R.id.stv_verify to VerifiedActivity::class.java
        )
        // Only the rows that open the shared container have a page number to check, and these are
        // collected in list order.
        val extras = mutableListOf<Int>()
        for ((id, cls) in opens) {
            val next = opened(a.findViewById(id))
            assertEquals(cls.name, next.component!!.className)
            if (cls == FragmentContainerActivity::class.java) extras.add(next.getIntExtra("EXTRA_INT", -1))
        }
        // Phone row opens page 1, password row page 9 and bank card row page 5, the same pages the
        // later tests start directly.
        assertEquals(listOf(1, 9, 5), extras)

        val about = start(AboutActivity::class.java)
        // The about screen shows the installed version name in both the current and the new
        // version rows.
        assertEquals(AppUtils.getAppVersionName(), about.row(R.id.stv_current_version).getRightString())
        assertEquals(AppUtils.getAppVersionName(), about.row(R.id.stv_new_version).getRightString())
    }

    @Test
    fun profileEditsNicknameSexBirthdayAndAvatar() {
        val user = loginAs(register())
        val a = start(PersonInfoActivity::class.java)
        // A new user's nickname is its registration number, so this waits until the profile has
        // been shown.
        waitUntil { a.row(R.id.stv_name).getRightString() == user.user.regisnumber }

        tapDebounced(a.findViewById(R.id.stv_name))
        dialogViews().filterIsInstance<EditText>().first().setText("小明")
        // Confirms the nickname dialog through the last view in its tree whose text is 确定.
        dialogViews().last { (it as? TextView)?.text?.toString() == "确定" }.performClick()
        waitUntil { a.row(R.id.stv_name).getRightString() == "小明" }

        tapDebounced(a.findViewById(R.id.stv_sex))
        // Option index 1 of the sex wheel is expected to show 女.
        submitPicker(R.id.pickerview_options1, 1)
        waitUntil { a.row(R.id.stv_sex).getRightString() == "女" }

        tapDebounced(a.findViewById(R.id.stv_bir))
        // Only the year wheel is turned, so only the 1990- prefix of the date is checked.
        submitPicker(R.id.pickerview_year, 1990)
        waitUntil { a.row(R.id.stv_bir).getRightString().startsWith("1990-") }
        // The new nickname is read back from the backend, not only from the screen.
        assertEquals("小明", profile(user)["user"].asJsonObject["name"].asString)

        // Avatar: the gallery answers with a file, the cropper writes nothing (the copy stays).
        val pic = photoFile()
        tapDebounced(a.findViewById(R.id.stv_info))
        answer(a, Intent().setData(Uri.fromFile(pic)))
        answer(a, null)
        // Waits until the backend has a photo URL, then downloads it and compares it byte for byte
        // with the file handed to the gallery result.
        waitUntil { profile(user)["user"].asJsonObject["photo"].asString.isNotBlank() }
        val url = profile(user)["user"].asJsonObject["photo"].asString
        val bytes = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(pic.readBytes(), bytes)
    }

    @Test
    fun savedAddressShowsAddedInSettings() {
        val user = loginAs(register())
        val a = start(AddUserAddressActivity::class.java)
        // The saved (blank) contact phone replaces the one prefilled from the stored user.
        waitUntil { a.findViewById<EditText>(R.id.et_phone).text.isEmpty() }
        a.type(R.id.et_name, "张三")
        // Types the user's own phone back into the field that the saved blank phone emptied.
        a.type(R.id.et_phone, user.user.regisnumber)
        a.type(R.id.et_address, "科技园1号")
        tapDebounced(a.findViewById(R.id.tv_sure))
        // With no area chosen the save is refused at once with a toast, before any request is
        // made.
        assertEquals("请选择收货人所在地区", toast())

        // 广东省 (second province) / 深圳市 (its second city) / 罗湖区 (first district).
        waitUntil { tapDebounced(a.findViewById(R.id.edt_area)); ShadowDialog.getLatestDialog()?.isShowing == true }
        dialogViews().filterIsInstance<NumberPicker>().first { it.id == R.id.pickerview_options1 }.value = 1
        submitPicker(R.id.pickerview_options2, 1)
        assertEquals("广东省深圳市罗湖区", a.findViewById<EditText>(R.id.edt_area).text.toString())
        // Lets more than a second of real time pass before the save button is tapped a second
        // time.
        Thread.sleep(1100)
        tapDebounced(a.findViewById(R.id.tv_sure))
        // A successful save finishes the screen with 已添加 as its result, and the backend stores
        // district 440303 for the chosen 罗湖区.
        waitUntil { a.isFinishing }
        assertEquals("已添加", shadowOf(a).resultIntent.getStringExtra("EXTRA_STRING"))
        assertEquals(440303, profile(user)["userdetail"].asJsonObject["district"].asInt)

        val s = settings()
        // A fresh settings screen now reports the address as added.
        waitUntil { s.row(R.id.stv_address).getRightString() == "已添加" }
    }

    @Test
    fun phoneChangeNeedsTheCodeSentToTheNewPhone() {
        val old = register()
        loginAs(old)
        val newPhone = newPhone()
        val a = container(1)
        a.type(R.id.et_phone, newPhone)
        tapDebounced(a.findViewById(R.id.tv_get_code))
        // The button text ending in " s" shows the code was sent and the countdown is running.
        waitUntil { a.findViewById<TextView>(R.id.tv_get_code).text.endsWith(" s") }
        // Types a code sure to differ from the one sent: if the backend sent 000000, 111111 is
        // typed, otherwise 000000.
        a.type(R.id.et_code, if (backend.smsCode(newPhone) == "000000") "111111" else "000000")
        a.type(R.id.et_pwd, "123456")
        tapDebounced(a.findViewById(R.id.tv_sure))
        // A wrong code is refused with a toast and the screen stays open.
        waitUntil { toast() == "验证码错误" }
        assertFalse(a.isFinishing)

        Thread.sleep(1100)
        a.type(R.id.et_code, backend.smsCode(newPhone)!!)
        tapDebounced(a.findViewById(R.id.tv_sure))
        waitUntil { a.isFinishing }
        // Logging in with the new phone returns the same account under its new number.
        assertEquals(newPhone, loginAs(newPhone).user.regisnumber)
    }

    @Test
    fun passwordChangeRefusesAWrongOldPasswordThenLogsInWithTheNewOne() {
        val phone = register()
        loginAs(phone)
        // Page 9 is the password change form; the first attempt has an old password that differs
        // from the registered one and a mismatched confirmation.
        val a = container(9)
        a.type(R.id.et_pwd, "999999")
        a.type(R.id.et_new_pwd, "654321")
        a.type(R.id.et_again_pwd, "654320")
        tapDebounced(a.findViewById(R.id.tv_sure))
        // The mismatch is caught on the screen at once, so the toast is read without waiting.
        assertEquals("前后密码不一致", toast())

        Thread.sleep(1100)
        a.type(R.id.et_again_pwd, "654321")
        tapDebounced(a.findViewById(R.id.tv_sure))
        // With matching new passwords the backend then refuses the wrong old password.
        waitUntil { toast() == "原密码错误" }
        assertFalse(a.isFinishing)

        Thread.sleep(1100)
        a.type(R.id.et_pwd, "123456")
        tapDebounced(a.findViewById(R.id.tv_sure))
        waitUntil { a.isFinishing }
        // After the correct old password is used, only the new password is expected to log in.
        assertEquals(phone, loginAs(phone, "654321").user.regisnumber)
    }

    /** Fills the verification form with [id], answers both photo pickers and submits. */
    private fun submitVerification(id: String): VerifiedActivity {
        val a = start(VerifiedActivity::class.java)
        a.type(R.id.edt_name, "张三")
        a.type(R.id.edt_number, id)
        // The front and back photo views each launch a picker for a result, answered with a new
        // temp file.
        for (photo in listOf(R.id.iv_front, R.id.iv_back)) {
            tapDebounced(a.findViewById(photo))
            answer(a, Intent().setData(Uri.fromFile(photoFile())))
        }
        tapDebounced(a.findViewById(R.id.tv_sure))
        return a
    }

    @Test
    fun verificationIsDecidedByTheIdNumber() {
        val user = loginAs(register())
        val bad = submitVerification("12345")
        // A 5-digit number is refused on the screen with a toast asking for 18 digits, and the
        // form stays open.
        assertEquals("请输入正确的18位身份证号", toast())
        assertFalse(bad.isFinishing)

        // A well-formed number whose check digit is wrong: refused with an opinion.
        val failed = submitVerification("110105194912310021")
        waitUntil { failed.isFinishing }
        val s = settings()
        // The failed check is stored, so the settings row shows 认证失败 and opens the message screen
        // instead of the form.
        waitUntil { s.row(R.id.stv_verify).getRightString() == "认证失败" }
        val msg = start(VerifiedMsgActivity::class.java, opened(s.findViewById(R.id.stv_verify)))
        waitUntil { msg.findViewById<TextView>(R.id.tv_msg).text.contains("身份证号码校验未通过") }
        // From the message screen, tv_sure opens the verification form again.
        assertEquals(VerifiedActivity::class.java.name, opened(msg.findViewById(R.id.tv_sure)).component!!.className)

        // The same number with X as its last character passes; the message screen finishes too and
        // the profile's rz becomes 1.
        val ok = submitVerification("11010519491231002X")
        waitUntil { ok.isFinishing }
        assertTrue(msg.isFinishing)
        assertEquals(1, profile(user)["user"].asJsonObject["rz"].asInt)
    }

    @Test
    fun logoutClearsTheLogin() {
        loginAs(register())
        val a = settings()
        // Logging out clears the stored user and login state and opens the login screen with login
        // type 0.
        val next = opened(a.findViewById(R.id.stv_login_out))
        assertNull(UserMangerUtils.getUserData())
        assertFalse(UserMangerUtils.isLogin())
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(0, next.getIntExtra("extra_login_type", -1))
    }
}
