/*
 * Drives the Mine tab and its money screens under Robolectric and checks what the screens show
 * against what the backend then holds. Each test first builds server state with call-based
 * helpers: register and log in, recharge and notify, add a card, claim coupons. It then builds an
 * activity, finds the fragment it shows with shown, and acts through tap, tapRow and the dialog
 * helpers. tap keeps a timestamp per view in tapped, so repeated taps on one view are more than a
 * second apart. tapAndWaitRequest compares the fragment's coroutine children before and after a
 * tap to find the jobs that tap launched. Assertions read views, the latest dialog, toasts,
 * started intents and server balances.
 */
package com.lj.fjw.user.mine

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lj.fjw.AppTest
import com.lj.fjw.R
import com.lj.fjw.base.EasyWebActivity
import com.lj.fjw.loginregister.LoginActivity
import com.lj.fjw.loginregister.UserData
import com.lj.fjw.ui.FragmentContainerActivity
import com.lj.fjw.ui.dialog.ChoseDialog
import com.lj.fjw.ui.dialog.HxQRCodeDialog
import com.lj.fjw.user.UserMainActivity
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Job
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
import java.util.Calendar

/** Section F: the Mine tab, balance, recharge, withdraw, coupons and bank cards. */
class MineMoneyTest : AppTest() {

    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Pops the next queued started-activity intent from the shadow application, or gives null when
     * none is queued. Each call consumes one, so tests loop on it to drain older starts before the
     * action they check.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Looks the id up inside the fragment's root view. requireView throws while the fragment has
     * no view, so callers first get the fragment through shown, which waits for its view.
     */
    private fun <V : View> Fragment.v(id: Int): V = requireView().findViewById(id)

    private fun text(f: Fragment, id: Int) = f.v<TextView>(id).text.toString()

    /**
     * Flattens a view tree depth-first, parent before children. A leaf gives a one-item list, and
     * a group lists itself and then every descendant in child order, which is why dialogText's
     * last picks the deepest, latest match.
     */
    private fun all(view: View): List<View> =
        if (view !is ViewGroup) listOf(view) else listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) }

    /** The (last) view showing [text] in the latest dialog (QMUI's message and edit dialogs). */
    private fun dialogText(text: String): View =
        all(ShadowDialog.getLatestDialog().window!!.decorView).last { (it as? TextView)?.text?.toString() == text }

    /** The edit field of the latest dialog (QMUI's edit dialog). */
    private fun dialogEdit(): EditText =
        all(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().first()

    /**
     * The last tap time of each view, in System.currentTimeMillis milliseconds. A view missing
     * from the map has not been tapped in this test and is tapped at once.
     */
    private val tapped = HashMap<View, Long>()

    /** A tap as a person makes it: the app's throttled views (onClick) take one tap a second. */
    private fun tap(view: View) {
        // Sleeps out what is left of 1100 ms since this view's last tap. For example, a last tap
        // at 5000 with the clock now at 5400 sleeps 700 ms; maxOf keeps the sleep at 0 once 1100
        // ms have passed.
        tapped[view]?.let { Thread.sleep(maxOf(0, it + 1100 - System.currentTimeMillis())) }
        view.performClick()
        // Stamped after performClick, so the next wait counts from the end of this tap's handling.
        tapped[view] = System.currentTimeMillis()
    }

    /** Taps [view] and waits until the request the tap launched in [f]'s scope is over. */
    private fun tapAndWaitRequest(f: Fragment, view: View) {
        // A lambda, so it can be evaluated again after the tap. It gives the direct child jobs of
        // the scope's Job; lifecycleScope always carries a Job, hence the !!.
        val jobs = { f.lifecycleScope.coroutineContext[Job]!!.children.toSet() }
        val before = jobs()
        tap(view)
        // Jobs present after the tap but not before are the ones it launched. If the tap launched
        // none, the set is empty, all is true at once and the wait ends immediately.
        val launched = jobs() - before
        waitUntil { launched.all { it.isCompleted } }
    }

    /**
     * A row tap (or a tap on the row's [childId]) as BRVAH hands it to the listener the app set.
     * BRVAH 3.0.14's own click dispatch calls RecyclerView 1.2's getBindingAdapterPosition, which
     * the recyclerview 1.1.0 in the pom lacks.
     */
    private fun tapRow(rv: RecyclerView, position: Int, childId: Int = 0) {
        // The cast throws unless the app's adapter is a BaseQuickAdapter.
        val adapter = rv.adapter as BaseQuickAdapter<*, *>
        // Falls back to the RecyclerView itself when no holder is laid out at that position, so
        // the listener still gets a non-null view.
        val row = rv.findViewHolderForAdapterPosition(position)?.itemView ?: rv
        // A childId of 0 means a whole-row tap. Otherwise the child with that id is looked up in
        // the row, falling back to the row, and handed to the child-click listener. Either
        // listener must have been set by the app, or !! throws.
        if (childId == 0) adapter.getOnItemClickListener()!!.onItemClick(adapter, row, position)
        else adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, row.findViewById(childId) ?: row, position)
    }

    /**
     * Waits until the last fragment of type F in the activity's fragment manager has a view, then
     * returns it. lastOrNull takes the most recently added one, so a screen pushed over an older
     * fragment of the same type is the one returned.
     */
    private inline fun <reified F : Fragment> FragmentActivity.shown(): F {
        var f: F? = null
        waitUntil {
            f = supportFragmentManager.fragments.filterIsInstance<F>().lastOrNull()
            f?.view != null
        }
        // Never null here, because the wait only ends once f and its view are both set.
        return f!!
    }

    /** Picks row [index] in the ChoseDialog on screen and confirms. */
    private fun FragmentActivity.chose(index: Int) {
        // The ChoseDialog must be a fragment of this activity; shown waits until its view exists
        // before rows are read.
        val dialog = shown<ChoseDialog>()
        tapRow(dialog.v(R.id.rv_dialog), index)
        dialog.v<View>(R.id.tv_dialog_sure).performClick()
    }

    /**
     * setup runs the container up to resumed and visible, with EXTRA_INT choosing the screen.
     * These tests use 2 for balance, 3 for coupons, 4 for recharge and 5 for bank cards, as the
     * Mine links and the shown fragment types confirm.
     */
    private fun screen(extraInt: Int): FragmentContainerActivity = Robolectric.buildActivity(
        FragmentContainerActivity::class.java, Intent(app, FragmentContainerActivity::class.java).putExtra("EXTRA_INT", extraInt)
    ).setup().get()

    /**
     * The two pairs that every authenticated call here spreads in with *auth(u).
     */
    private fun auth(u: UserData) = arrayOf("userauth" to u.userauth, "ukey" to u.ukey)

    private fun newUser(): UserData = loginAs(register())

    /** A paid recharge of [yuan] (the billing notify the payment service would send). */
    private fun addBalance(u: UserData, yuan: String) {
        // A recharge with way 2 returns a payinfo query string. The text between "out_trade_no="
        // and the next '&' is sent to pay/notify, after which the balance shows the amount. For
        // example, "a=1&out_trade_no=N42&b=2" yields "N42".
        val payinfo = call("user/account/recharge", *auth(u), "money" to yuan, "way" to 2)["data"].asJsonObject["payinfo"].asString
        call("pay/notify", "no" to payinfo.substringAfter("out_trade_no=").substringBefore('&'))
    }

    private fun addCard(u: UserData) = call(
        "userb/index/addcrad", *auth(u), "bname" to "张三", "cnumber" to "6222020200112345679",
        "bank" to "中国工商银行", "stype" to "储蓄卡", "bankCode" to "ICBC"
    )

    /**
     * The balance comes back as a string with two decimals, such as "100.00", which is how the
     * tests compare it.
     */
    private fun balance(u: UserData) = call("userb/index/crad", *auth(u))["data"].asJsonObject["balance"].asString

    /** Verified, with the newcomer's 5 coupons claimed and 1 check-in coupon. */
    private fun addCoupons(u: UserData) {
        // The id of the first signiny entry on the home page is used to sign in; a second signin
        // with id 0 follows. The coupon ledger test later reads these as 5 spendable coupons and 1
        // check-in coupon.
        verify(u)
        val claim = call("home/index/index", *auth(u))["data"].asJsonObject["signiny"].asJsonArray[0].asJsonObject["id"]
        call("home/index/signin", *auth(u), "id" to claim)
        call("home/index/signin", *auth(u), "id" to 0)
    }

    private fun openMine(): Pair<UserMainActivity, UserMineFragment> {
        // Builds the main activity and switches to the Mine tab by clicking its menu item; the
        // fragment returned is the one whose view exists.
        val main = Robolectric.buildActivity(UserMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.menu_mine).performClick()
        return main to main.shown()
    }

    @Test
    fun headerShowsLoggedInUserAndLinksOpenTheirScreens() {
        val user = newUser()
        // The name is changed on the server before the screen opens, so the header can only show
        // it by loading the profile.
        call("userb/index/upuser", *auth(user), "name" to "小明")
        val (_, mine) = openMine()
        waitUntil { text(mine, R.id.tv_user_name) == "小明" }
        assertEquals("会员等级:1", text(mine, R.id.tv_user_level))
        assertEquals("房友数:0", text(mine, R.id.tv_quan))
        assertEquals(View.GONE, mine.v<View>(R.id.tv_login_register).visibility)
        // The header's data is kept with the stored user.
        assertEquals("小明", UserMangerUtils.getUserData()!!.user.name)
        // Drains the intents queued while the screen opened, so each started() below returns only
        // the intent of the tap just made.
        while (started() != null) Unit

        tap(mine.v(R.id.tv_shop_order))
        val web = started()!!
        assertEquals(EasyWebActivity::class.java.name, web.component!!.className)
        assertEquals("http://shop.mall.example/#/order", web.getStringExtra("EXTRA_STRING"))
        val page = Robolectric.buildActivity(EasyWebActivity::class.java, web).setup().get()
        // The page holds exactly one WebView under fl_easy_web; single throws on none or several.
        val webView = all(page.findViewById(R.id.fl_easy_web)).filterIsInstance<WebView>().single()
        assertEquals("http://shop.mall.example/#/order", shadowOf(webView).lastLoadedUrl)
        tap(mine.v(R.id.stv_shop_cart))
        assertEquals("http://shop.mall.example/#/cart", started()!!.getStringExtra("EXTRA_STRING"))
        // Each link opens FragmentContainerActivity with its screen number in EXTRA_INT: balance
        // 2, coupons 3, settings 0. The -1 default makes a missing extra fail.
        for ((id, screen) in listOf(R.id.tv_balance to 2, R.id.tv_fangquan to 3, R.id.stv_setting to 0)) {
            tap(mine.v(id))
            assertEquals(screen, started()!!.getIntExtra("EXTRA_INT", -1))
        }
        // Write-off without an address asks for one first.
        tapDebounced(mine.v(R.id.iv_write_off))
        // app_open is the confirm action of the message dialog that asks for an address.
        dialogText(app.getString(R.string.app_open)).performClick()
        assertEquals(AddUserAddressActivity::class.java.name, started()!!.component!!.className)
        // Invite: the share dialog with the invite QR code.
        tap(mine.v(R.id.tv_invite))
        // The invite dialog is recognised by its save-to-device view; getLatestDialog can be null
        // before any dialog shows, hence the ?.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_save_local) != null }
    }

    @Test
    fun loggedOutShowsLoginButtonThatOpensLogin() {
        val (_, mine) = openMine()
        // Drains the intents queued on open, so started() below returns the login intent.
        while (started() != null) Unit
        assertEquals(View.VISIBLE, mine.v<View>(R.id.tv_login_register).visibility)
        assertEquals(View.GONE, mine.v<View>(R.id.tv_user_name).visibility)
        mine.v<View>(R.id.tv_login_register).performClick()
        val login = started()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The exact type value the screen passes is checked; the -1 default makes a missing extra
        // fail.
        assertEquals(0, login.getIntExtra("extra_login_type", -1))
    }

    @Test
    fun couponWriteOffShowsQrCodeTheMerchantCanWriteOff() {
        val user = newUser()
        // An address and district are set first, so write-off goes straight to the coupon choice
        // instead of the address prompt seen in the header test.
        call("userb/index/upuser", *auth(user), "zsname" to "张三", "zphone" to user.user.regisnumber,
            "address" to "南山大道1号", "district" to 440305)
        addCoupons(user)
        val (main, mine) = openMine()
        // The label starts as the bare "归属地:" prefix; once it changes, the user's data has loaded.
        waitUntil { text(mine, R.id.tv_district_name) != "归属地:" }

        // More coupons than the user holds: the server's answer is shown.
        tapDebounced(mine.v(R.id.iv_write_off))
        // Row 1 is the coupon kind the user holds 5 of after addCoupons, so 9 exceeds it and the
        // server refuses.
        main.chose(1)
        dialogEdit().setText("9")
        dialogText("确定").performClick()
        waitUntil { toast() == "房券不足" }

        tapDebounced(mine.v(R.id.iv_write_off))
        main.chose(1)
        dialogEdit().setText("2")
        dialogText("确定").performClick()
        // A valid amount opens HxQRCodeDialog, whose tv_money shows the coupon count.
        val qr = main.shown<HxQRCodeDialog>()
        assertEquals("2", text(qr, R.id.tv_money))
        val bmp = (qr.v<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap
        // getPixels with a stride equal to the width copies the rows in order, which is the layout
        // RGBLuminanceSource reads.
        val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, pixels)))
        // PURE_BARCODE tells ZXing the image holds only the code. The decoded text is JSON, mapped
        // into Scan.
        val scan = Gson().fromJson(QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text, Scan::class.java)
        assertEquals(1, scan.type)
        assertEquals("2", scan.content)

        val merchant = loginAs(MERCHANT_PHONE, MERCHANT_PASSWORD, 2)
        // The merchant writes off the scanned order id. fjs then drops from the 5 spendable
        // coupons to 3.
        call("userb/writeoff/hx", *auth(merchant), "oid" to scan.id)
        assertEquals(3.0, call("user/index/fj", *auth(user))["data"].asJsonObject["fjs"].asDouble, 0.0)
    }

    @Test
    fun addBankCardThroughBoundFormListItAndDeleteIt() {
        val user = newUser()
        // Screen 5 is the bank card list.
        val screen = screen(5)
        val bank = screen.shown<BankFragment>()
        val rv = bank.v<RecyclerView>(R.id.rv)
        val adapter = rv.adapter as BankListAdapter
        // With no cards, the list shows one footer, the add row; it goes away once a card exists.
        waitUntil { adapter.footerLayoutCount == 1 }
        tap(bank.v(R.id.ll_add_bank))
        val add = screen.shown<AddBankCardFragment>()
        assertEquals(app.getString(R.string.add_bank_card), text(add, R.id.tv_top_title))
        // The bank list (assets/bankCode.json) is loaded once its picker can open.
        waitUntil { tapDebounced(add.v(R.id.iv_bank_name)); add.bankListPopup != null }
        add.bankListPopup!!.dismiss()

        add.v<EditText>(R.id.edt_name).setText("张三")
        val number = add.v<EditText>(R.id.edt_number)
        number.requestFocus()
        number.setText("6222020200112345678") // wrong check digit
        // An invalid number fills in no bank name.
        assertEquals("", text(add, R.id.edt_bank_name))
        tapDebounced(add.v(R.id.tv_sure))
        assertEquals("请输入正确的银行卡号", toast())
        // Changing only the last digit makes the number valid, and the bank name and card type are
        // then filled in from it.
        number.setText("6222020200112345679")
        assertEquals("中国工商银行", text(add, R.id.edt_bank_name))
        assertEquals("储蓄卡", text(add, R.id.edt_bank_type))
        // Two-way binding: the typed and filled fields are in the bound card.
        assertEquals(UserBankcard("中国工商银行", "ICBC", "张三", "6222020200112345679", null, "储蓄卡"), add.db!!.viewModel)

        tapDebounced(add.v(R.id.tv_sure))
        // Saving removes the form fragment and reloads the list with the new card.
        waitUntil { adapter.data.size == 1 && !add.isAdded }
        assertEquals(0, adapter.footerLayoutCount)
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("ICBC", row.findViewById<TextView>(R.id.tv_bank_abbr).text.toString())
        assertEquals("中国工商银行", row.findViewById<TextView>(R.id.tv_bank_name).text.toString())
        assertEquals("6222020200112345679", row.findViewById<TextView>(R.id.tv_card_number).text.toString())
        // The server also holds exactly one card.
        assertEquals(1, call("userb/index/crad", *auth(user))["data"].asJsonObject["user_bankcard"].asJsonArray.size())

        // Taps the delete child of row 0, then confirms in the message dialog.
        tapRow(rv, 0, R.id.tv_del)
        dialogText(app.getString(R.string.app_open)).performClick()
        // Emptying the list brings the add footer back.
        waitUntil { adapter.data.isEmpty() && adapter.footerLayoutCount == 1 }
        assertEquals(0, call("userb/index/crad", *auth(user))["data"].asJsonObject["user_bankcard"].asJsonArray.size())
    }

    @Test
    fun withdrawNeedsCardCodeAndEnoughBalance() {
        val user = newUser()
        // No card yet: the user is sent to the bank cards screen.
        val first = screen(2).shown<BalanceFragment>()
        tap(first.v(R.id.tv_withdraw))
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Drains earlier starts, so started() below returns the intent from the confirm.
        while (started() != null) Unit
        dialogText(app.getString(R.string.app_open)).performClick()
        // Confirming opens screen 5, the bank cards.
        assertEquals(5, started()!!.getIntExtra("EXTRA_INT", -1))

        addCard(user)
        addBalance(user, "100")
        val screen = screen(2)
        val balance = screen.shown<BalanceFragment>()
        // Shows the 100 recharged above, with ¥ and two decimals.
        waitUntil { text(balance, R.id.tv_money) == "¥100.00" }
        tap(balance.v(R.id.tv_withdraw))
        val withdraw = screen.shown<WithDrawFragment>()
        assertEquals("中国工商银行", text(withdraw, R.id.tv_bank_name))
        assertEquals("可提现金额100.00元", text(withdraw, R.id.tv_balance))
        // tv_all copies the whole balance into the amount field.
        tap(withdraw.v(R.id.tv_all))
        assertEquals("100.00", text(withdraw, R.id.edt_money))

        withdraw.v<EditText>(R.id.edt_money).setText("500")
        // Without a code, the app refuses locally with a toast and sends nothing.
        tap(withdraw.v(R.id.tv_sure))
        assertEquals(app.getString(R.string.mine_plz_input_code), toast())
        tap(withdraw.v(R.id.tv_get_code))
        waitUntil { withdraw.smsRE != null }
        // Types the code the backend issued to the registered number.
        withdraw.v<EditText>(R.id.et_code).setText(backend.smsCode(user.user.regisnumber))
        // More than the balance: refused by the server, nothing taken, the screen stays.
        tapAndWaitRequest(withdraw, withdraw.v(R.id.tv_sure))
        assertEquals("余额不足", toast())
        assertEquals("100.00", balance(user))
        assertTrue(withdraw.isAdded)

        withdraw.v<EditText>(R.id.edt_money).setText("30")
        // 30 of 100 leaves 70.00, and the screen returns to the balance fragment, which shows the
        // new amount.
        tap(withdraw.v(R.id.tv_sure))
        waitUntil { toast() == "申请提现成功" }
        assertEquals("70.00", balance(user))
        val back = screen.shown<BalanceFragment>()
        waitUntil { text(back, R.id.tv_money) == "¥70.00" }
    }

    @Test
    fun ledgerStillLoadingWhenWithdrawOpensIsDropped() {
        // The user has a card and a balance of 0.00, so withdraw opens the form.
        addCard(newUser())
        val screen = screen(2)
        val balance = screen.shown<BalanceFragment>()
        waitUntil { text(balance, R.id.tv_money) == "¥0.00" }
        tap(balance.v(R.id.tv_withdraw))
        repeat(500) { if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(20) }
        // The card list has answered; a ledger reload is held at the server until withdraw shows.
        synchronized(BackendServer::class.java.getDeclaredField("backend").apply { isAccessible = true }.get(backend)) {
            tap(balance.v(R.id.tv_type))
            // Row 1 of the type popup, income, starts a filtered ledger reload.
            tapRow(balance.typePopup!!.contentView.findViewById(R.id.rv_chose_popup), 1)
            screen.shown<WithDrawFragment>()
        }
        letRequestsAnswer()
        runClock(1)
        // The ledger's late answer must not take the screen away from withdraw, which stays
        // resumed.
        assertTrue(screen.shown<WithDrawFragment>().isResumed)
    }

    /** Taps [dateId], turns the wheels one month back and confirms. */
    private fun pickLastMonth(f: Fragment, dateId: Int) {
        tap(f.v(dateId))
        val picker = ShadowDialog.getLatestDialog()
        // One month before now; Calendar rolls the year, so January gives December of the year
        // before.
        val last = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        picker.findViewById<NumberPicker>(R.id.pickerview_year).value = last.get(Calendar.YEAR)
        // Calendar months count from 0 while the month wheel counts from 1, hence the +1.
        picker.findViewById<NumberPicker>(R.id.pickerview_month).value = last.get(Calendar.MONTH) + 1
        picker.findViewById<View>(R.id.pickerview_submit).performClick()
        // Year and zero-padded month, so year Y with month 4 gives "Y年04月".
        assertEquals("%d年%02d月".format(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1), text(f, dateId))
    }

    @Test
    fun balanceLedgerFiltersByTypeAndMonth() {
        val user = newUser()
        addBalance(user, "100")
        addCard(user)
        // A withdraw needs an SMS code: sendSMS with type 1 issues one, then withdrawing 30 of 100
        // leaves 70.
        call("user/login/sendSMS.html", "tos" to user.user.regisnumber, "type" to 1)
        call("user/account/withdraw", *auth(user), "money" to "30", "yzm" to backend.smsCode(user.user.regisnumber))
        val balance = screen(2).shown<BalanceFragment>()
        val rv = balance.v<RecyclerView>(R.id.rv)
        val adapter = rv.adapter as BalanceMessageAdapter
        // Two entries: the recharge and the withdraw.
        waitUntil { adapter.data.size == 2 }
        assertEquals("¥70.00", text(balance, R.id.tv_money))
        // The totals of those two entries: income 100, spending 30.
        assertEquals("收入: 100  支出: 30", text(balance, R.id.tv_detail))

        tap(balance.v(R.id.tv_type))
        // Row 1 filters to income, which leaves only the recharge.
        tapRow(balance.typePopup!!.contentView.findViewById(R.id.rv_chose_popup), 1)
        assertEquals("收入", text(balance, R.id.tv_type))
        waitUntil { adapter.data.size == 1 }
        assertEquals("账户充值", adapter.data[0].title)
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        // Income amounts are shown with a leading "+".
        assertEquals("+100", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_price).text.toString())

        // There are no entries last month, so the list empties and both totals drop to 0.
        pickLastMonth(balance, R.id.tv_date)
        waitUntil { adapter.data.isEmpty() }
        assertEquals("收入: 0  支出: 0", text(balance, R.id.tv_detail))
    }

    @Test
    fun couponLedgerShowsCountsAndFiltersWriteOffs() {
        val user = newUser()
        addCoupons(user)
        // Spending 2 coupons through user/pro/pay gives an order id that the merchant then writes
        // off.
        val oid = call("user/pro/pay", *auth(user), "t" to 1, "money" to 2)["data"].asJsonObject["oid"].asString
        call("userb/writeoff/hx", *auth(loginAs(MERCHANT_PHONE, MERCHANT_PASSWORD, 2)), "oid" to oid)
        // Logs the user back in after the merchant login, so the screen below loads this user's
        // data.
        loginAs(user.user.regisnumber)

        val coupons = screen(3).shown<FangQuanFragment>()
        val adapter = coupons.v<RecyclerView>(R.id.rv).adapter as BalanceMessageAdapter
        waitUntil { adapter.data.size == 3 }
        // 4 in all: 1 check-in coupon plus the 3 spendable coupons left after writing off 2 of 5.
        assertEquals("¥4", text(coupons, R.id.tv_money))
        assertEquals("1", text(coupons, R.id.tv_sign_fq))
        assertEquals("3", text(coupons, R.id.tv_xf_fq))
        // Income 6 is the 5 claimed plus 1 check-in; spending 2 is the write-off.
        assertEquals("收入: 6  支出: 2", text(coupons, R.id.tv_detail))

        tap(coupons.v(R.id.tv_type))
        // Row 2 filters to write-offs. The one entry left carries "-" in fh.
        tapRow(coupons.typePopup!!.contentView.findViewById(R.id.rv_chose_popup), 2)
        assertEquals("核销房券", text(coupons, R.id.tv_type))
        waitUntil { adapter.data.size == 1 }
        assertEquals("房券核销", adapter.data[0].title)
        assertEquals("-", adapter.data[0].fh)

        pickLastMonth(coupons, R.id.tv_date)
        waitUntil { adapter.data.isEmpty() }
    }

    @Test
    fun rechargeReachesBillingAndStaysUnpaid() {
        val user = newUser()
        // The controller is kept as well as the activity, so the test can pause and resume the
        // container around the payment result screen.
        val controller = Robolectric.buildActivity(
            FragmentContainerActivity::class.java, Intent(app, FragmentContainerActivity::class.java).putExtra("EXTRA_INT", 4)
        ).setup()
        val screen = controller.get()
        val recharge = screen.shown<RechargeFragment>()
        tap(recharge.v(R.id.tv_recharge))
        // An empty amount is refused before any payment choice appears.
        assertEquals("请输入正确的充值金额", toast())
        // Drains earlier starts, so the assertNull checks below see only the payment's starts.
        while (started() != null) Unit

        recharge.v<EditText>(R.id.edt_money).setText("50")
        tap(recharge.v(R.id.tv_recharge))
        screen.chose(1) // Alipay: the stand-in answers that the user cancelled
        waitUntil { toast() == "用户中途取消" }
        // A cancelled payment credits nothing and starts no screen.
        assertEquals("0.00", balance(user))
        assertNull(started())

        // WeChat, installed for this one pay, where the user cancels: its result screen opens.
        WXAPIFactory.setWXAppInstalledForTest(true, BaseResp.ErrCode.ERR_USER_CANCEL)
        // Row 0 is WeChat, marked installed for this pay, so its result activity is started.
        tap(recharge.v(R.id.tv_recharge))
        screen.chose(0)
        var wx: Intent? = null
        waitUntil { started()?.also { wx = it } != null }
        assertEquals(WXPayEntryActivity::class.java.name, wx!!.component!!.className)
        // The container is paused while the result screen runs in front of it.
        controller.pause()
        // With a cancel result, the result screen finishes at once and isPay stays false.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java, wx).setup().get().isFinishing)
        assertFalse(WXPayEntryActivity.isPay)
        // Back on the recharge screen, nothing more starts and the balance is still 0.00.
        controller.resume()
        assertNull(started())
        assertEquals("0.00", balance(user))
    }
}
