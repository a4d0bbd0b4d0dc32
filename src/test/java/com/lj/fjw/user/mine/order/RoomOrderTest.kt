/*
 * Tests reservation orders from both the user's and the merchant's side. Setup goes through the
 * backend: a merchant posts a uniquely titled listing, and a new user claims coupons, tops up and
 * pays for it by balance. The order list, tabs and detail screens are then built and read.
 * tapDialog finds a QMUI dialog action by its text, and choose finds the app's ChoseDialog by its
 * tag and returns the row titles, so tests can check the choices offered. One test sets the
 * backend.dealDays property and clears it in finally, so later tests run without it.
 */
package com.lj.fjw.user.mine.order

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lj.fjw.AppTest
import com.lj.fjw.R
import com.lj.fjw.loginregister.UserData
import com.lj.fjw.ui.dialog.ChoseDialog
import com.lj.fjw.ui.dialog.HxQRCodeDialog
import com.lj.fjw.user.mine.AddUserAddressActivity
import com.lj.fjw.util.UserType
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class RoomOrderTest : AppTest() {

    /**
     * nanoTime makes the title unique to each test instance, so listingId finds this test's
     * listing and not one left by an earlier test.
     */
    private val sale = "订单测试房源 ${System.nanoTime()}"

    /**
     * Depth-first search for the first TextView whose text equals text exactly. A group is
     * searched child by child, and null means nothing matched.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Taps the action [text] of the QMUI dialog on screen, after typing [input] into its field. */
    private fun tapDialog(text: String, input: String? = null) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // When input is given, it is typed into the first EditText found in the dialog before the
        // action is clicked.
        input?.let { dialog.window!!.decorView.findEditText()!!.setText(it) }
        dialog.window!!.decorView.withText(text)!!.performClick()
        settle { true }
    }

    /** The text of the last toast (utilcode's ToastUtils puts it in the toast's own view). */
    private fun View.findEditText(): EditText? = when (this) {
        is EditText -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findEditText() }
        else -> null
    }

    /** Picks row [position] of the app's ChoseDialog and confirms. */
    private fun choose(activity: FragmentActivity, position: Int): List<String> {
        lateinit var dialog: ChoseDialog
        // Found by the tag "ChoseDialog" and used only once it is resumed.
        settle { (activity.supportFragmentManager.findFragmentByTag("ChoseDialog") as? ChoseDialog)?.also { dialog = it }?.isResumed == true }
        val rv = dialog.requireView().findViewById<RecyclerView>(R.id.rv_dialog)
        // Reads the row titles from the ChoseDialogAdapter data in row order, before the tap.
        val rows = (0 until rv.adapter!!.itemCount).map { (rv.adapter as com.lj.fjw.ui.dialog.ChoseDialogAdapter).data[it].itemTitle }
        rv.row(position).performClick()
        dialog.requireView().findViewById<View>(R.id.tv_dialog_sure).performClick()
        // Waits until the dialog is gone, so any dialog or toast read next comes after the choice.
        settle { activity.supportFragmentManager.findFragmentByTag("ChoseDialog") == null }
        return rows
    }

    /**
     * Typed as Pair<String, Any?> so these pairs can be spread together with other parameters into
     * call.
     */
    private fun UserData.auth() = arrayOf<Pair<String, Any?>>("userauth" to userauth, "ukey" to ukey)

    private fun merchant(): Array<Pair<String, Any?>> {
        val m = call("user/login/index", "username" to MERCHANT_PHONE, "password" to MERCHANT_PASSWORD)["data"].asJsonObject
        return arrayOf("userauth" to m["userauth"].asString, "ukey" to m["ukey"].asString)
    }

    /**
     * The id of the first listing titled title in a 100-item page at path; first throws
     * NoSuchElementException when there is none.
     */
    private fun listingId(title: String, path: String, vararg auth: Pair<String, Any?>) =
        call(path, *auth, "limit" to 100)["data"].asJsonObject["list"].asJsonArray
            .first { it.asJsonObject["title"].asString == title }.asJsonObject["id"].asInt

    /** Balance through the backend's own paths: a WeChat recharge and its payment notice. */
    private fun topUp(auth: Array<Pair<String, Any?>>, yuan: Int) {
        // A recharge with way 1 returns payinfo as JSON. Its prepayid without the "wx" prefix is
        // the number sent to pay/notify, so a prepayid "wx123" notifies "123".
        val info = call("user/account/recharge", *auth, "money" to yuan, "way" to 1)["data"].asJsonObject["payinfo"].asString
        call("pay/notify", "no" to JsonParser.parseString(info).asJsonObject["prepayid"].asString.removePrefix("wx"))
    }

    /** A listing of the seeded merchant's (a new one, so write-offs leave the seeded ones open). */
    private fun post(title: String, path: String, price: Int): Int {
        val m = merchant()
        call(path, *m, "pics" to "a.png", "title" to title, "cellName" to "测试小区", "buildArea" to 40,
            "expectPrice" to price, "cash" to 1, "houseType" to "1-1-1", "district" to 440118, "longitude" to 113.6,
            "latitude" to 23.3, "detailAdress" to "增城区测试路1号", "addPrice" to "月付", "zjnf" to 1)
        // Looked up in the merchant's own listing list, with the same login as the post.
        return listingId(title, "userb/pro/index", *m)
    }

    /** A new user, logged in, who reserved [sale] by balance and claimed the 5 welcome coupons. */
    private fun reservedUser(): Pair<UserData, Int> {
        val user = loginAs(register())
        verify(user)
        // The first signiny entry on the home page; signing in with its id claims the welcome
        // coupons.
        val claim = call("home/index/index", *user.auth())["data"].asJsonObject["signiny"].asJsonArray[0].asJsonObject
        call("home/index/signin", *user.auth(), "id" to claim["id"].asInt)
        topUp(user.auth(), 200)
        val id = post(sale, "userb/pro/houseBidsPush", 300)
        call("home/pro/pay", *user.auth(), "id" to id, "way" to 3)
        return user to id
    }

    private fun detail(id: Int, type: UserType): RoomOrderDetailActivity {
        // Carries the order id and the viewer type, the two extras the detail reads.
        val intent = Intent().putExtra("EXTRA_INT", id).putExtra("EXTRA_ENUM_TYPE", type)
        return Robolectric.buildActivity(RoomOrderDetailActivity::class.java, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun paidReservationShowsInUserTabsAndDetail() {
        val (_, id) = reservedUser()
        val intent = Intent().putExtra("EXTRA_ENUM_TYPE", UserType.User)
        val activity = Robolectric.buildActivity(RoomOrderActivity::class.java, intent).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_order)
        assertEquals(listOf("全部", "已预约", "待处理", "进行中", "已完成"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })

        // The RoomOrderFragment whose EXTRA_INT argument equals t, or null before that tab's
        // fragment or view exists.
        fun list(t: Int) = activity.supportFragmentManager.fragments.filterIsInstance<RoomOrderFragment>()
            .firstOrNull { it.arguments!!.getInt("EXTRA_INT") == t }?.view?.findViewById<RecyclerView>(R.id.rv)
        // Each tab loads its orders when it is shown.
        fun show(tab: Int, t: Int): RecyclerView {
            tabs.getTabAt(tab)!!.select()
            // A tab is ready once its list holds exactly this test's sale.
            settle { (list(t)?.adapter as? RoomOrderAdapter)?.data?.map { it.title } == listOf(sale) }
            return list(t)!!
        }
        // Tab positions and list types differ: tab 1 loads list 4, tab 2 list 0, and tab 0 list 3.
        show(1, 4)
        show(2, 0)
        val all = show(0, 3)
        assertEquals("已预约", all.row(0).findViewById<TextView>(R.id.tv_btn).text.toString())

        // Opens the detail with the order id in EXTRA_INT.
        all.row(0).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(id, started.getIntExtra("EXTRA_INT", -1))
        val detail = Robolectric.buildActivity(RoomOrderDetailActivity::class.java, started).setup().get()
        settle { detail.text(R.id.tv_title) == sale }
        assertEquals("已预约", detail.text(R.id.tv_post_status))
        assertEquals("使用房券", detail.text(R.id.tv_operate))
        // cl_four shows for a reserved order; the overdue test sees it hidden once the order is in
        // progress.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.cl_four).visibility)
    }

    @Test
    fun usingCouponsNeedsAnAddressThenGivesTheWriteOffQr() {
        val (user, id) = reservedUser()
        val activity = detail(id, UserType.User)
        // The tag "use" marks the operate button as set up for using coupons.
        settle { activity.findViewById<View>(R.id.tv_operate).tag == "use" }

        // No address yet: the dialog leads to the address form, whose result allows coupons.
        activity.findViewById<View>(R.id.tv_operate).performClick()
        tapDialog("确定")
        // The form was started for a result, and the RESULT_OK reply below is handed back to the
        // detail activity.
        val form = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AddUserAddressActivity::class.java.name, form.intent.component!!.className)
        shadowOf(activity).receiveResult(form.intent, Activity.RESULT_OK, Intent().putExtra("EXTRA_STRING", "已添加"))

        // More coupons than the user has: the server's message, no QR.
        Thread.sleep(1100) // tv_operate takes one tap a second
        activity.findViewById<View>(R.id.tv_operate).performClick()
        // The rows offer check-in coupons (0) and spendable coupons (5); row 1 picks the spendable
        // ones, so 9 is too many.
        assertEquals(listOf("使用签到房券(0)", "使用消费房券(5)"), choose(activity, 1))
        tapDialog("确定", "9")
        settle { toast() == "房券不足" }
        assertNull(activity.supportFragmentManager.findFragmentByTag("HxQRCodeDialog"))

        Thread.sleep(1100)
        activity.findViewById<View>(R.id.tv_operate).performClick()
        choose(activity, 1)
        tapDialog("确定", "3")
        lateinit var qr: HxQRCodeDialog
        // Found by tag and usable once it has a view.
        settle { (activity.supportFragmentManager.findFragmentByTag("HxQRCodeDialog") as? HxQRCodeDialog)?.also { qr = it }?.view != null }
        assertEquals("3", qr.requireView().findViewById<TextView>(R.id.tv_money).text.toString())
        val bitmap = (qr.requireView().findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        // A stride equal to the width copies the rows in order, the layout RGBLuminanceSource
        // reads.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val text = QRCodeReader().decode(
            BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))),
            mapOf(DecodeHintType.PURE_BARCODE to true)
        ).text
        val scan = JsonParser.parseString(text).asJsonObject
        assertEquals(1, scan["type"].asInt)
        assertEquals("3", scan["content"].asString)

        // The code is the one a merchant writes off: 3 coupons leave the user.
        call("userb/writeoff/hx", *merchant(), "oid" to scan["id"].asString)
        // 5 spendable coupons minus the 3 written off leaves 2.
        assertEquals(2.0, call("user/index/fj", *user.auth())["data"].asJsonObject["fjs"].asDouble, 0.0)
    }

    @Test
    fun overduePurchaseOffersAppealByPhone() {
        val (user, id) = reservedUser()
        // Spending 2 coupons and having them written off moves the order to in progress.
        val oid = call("user/pro/pay", *user.auth(), "id" to id, "t" to 1, "money" to 2)["data"].asJsonObject["oid"].asString
        call("userb/writeoff/hx", *merchant(), "oid" to oid)

        val onTime = detail(id, UserType.User)
        settle { onTime.text(R.id.tv_post_status) == "进行中" }
        // cl_four is hidden while the order is in progress.
        assertEquals(View.GONE, onTime.findViewById<View>(R.id.cl_four).visibility)

        // A deal period of 0 days makes the in-progress order overdue; finally clears the property
        // even when an assertion fails.
        System.setProperty("backend.dealDays", "0")
        try {
            val late = detail(id, UserType.User)
            settle { late.text(R.id.tv_operate) == "申诉" }
            late.findViewById<View>(R.id.tv_operate).performClick()
            // Confirming the appeal dialog starts a dial intent with the shown number.
            tapDialog("确定")
            val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:02300000000", dial.dataString)
        } finally {
            System.clearProperty("backend.dealDays")
        }
    }

    @Test
    fun merchantPaysRentFeeByBalance() {
        val m = merchant()
        // A rent listing by the merchant, priced 1000.
        val id = post("测试整租一房 ${System.nanoTime()}", "userb/pro/houseBidszf", 1000)
        val tenant = call("user/login/index", "username" to register(), "password" to "123456")["data"].asJsonObject
        val t = arrayOf<Pair<String, Any?>>("userauth" to tenant["userauth"].asString, "ukey" to tenant["ukey"].asString)
        topUp(t, 1000)
        // The tenant tops up 1000 and pays for the listing by balance.
        call("home/pro/pay", *t, "id" to id, "way" to 3)

        // Logs the app in as the merchant, with type 2, so the merchant screens load that account.
        loginAs(MERCHANT_PHONE, MERCHANT_PASSWORD, 2)
        // Read as BigDecimal, so the check below ignores scale: compareTo gives 0 for 90.00
        // against 90.
        fun balance() = call("userb/index/index", *m)["data"].asJsonObject["user"].asJsonObject["balance"].asBigDecimal
        val before = balance()
        val tabs = Robolectric.buildActivity(RoomOrderActivity::class.java, Intent().putExtra("EXTRA_ENUM_TYPE", UserType.Merchant))
            .setup().get().findViewById<TabLayout>(R.id.tab_order)
        assertEquals(listOf("全部", "待处理", "进行中", "已完成"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })

        val activity = detail(id, UserType.Merchant)
        val rv = activity.findViewById<RecyclerView>(R.id.rv)
        settle { rv.adapter!!.itemCount == 1 }
        fun pay() = rv.row(0).findViewById<TextView>(R.id.tv_pay)
        assertEquals("去支付", pay().text.toString())
        // The fee row asks for 100元.
        assertEquals("100元", rv.row(0).findViewById<TextView>(R.id.tv_price).text.toString())

        // Alipay not completed: its message, still unpaid.
        pay().performClick()
        val ways = choose(activity, 1)
        // The third choice shows the merchant's current balance.
        assertEquals(listOf("微信支付", "支付宝支付", "余额($before)"), ways)
        settle { toast() == "用户中途取消" }
        assertEquals("去支付", pay().text.toString())

        pay().performClick()
        // Row 2 is the balance; the row turns to paid, and the balance drops by exactly 100.
        choose(activity, 2)
        settle { pay().text.toString() == "已付" }
        assertEquals(before.subtract(100.toBigDecimal()).compareTo(balance()), 0)
    }
}
