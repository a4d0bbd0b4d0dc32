/*
 * Exercises the pay screen against the test backend: paying rent from the balance, a balance that
 * is too small, WeChat and Alipay answering without a payment, and a WeChat payment completed
 * through the test hook. Each test posts a listing as a merchant through the inherited helpers and
 * opens PayActivity with the extras the detail screen passes. openPay waits for the pay ways to
 * load, and payBy clicks a row, checks that it is selected and confirms. Outcomes are read from
 * toasts, the finishing state, the balance and the listing's ifyy flag.
 */
package com.lj.fjw.pay

import android.content.Intent
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lj.fjw.R
import com.lj.fjw.loginregister.UserData
import com.lj.fjw.ui.detail.RoomsDetailActivity
import com.lj.fjw.ui.dialog.DialogDetails
import com.lj.fjw.user.seeroom.RoomsAppTest
import com.lj.fjw.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class PayActivityTest : RoomsAppTest() {

    /** The pay screen for listing [id], as the detail screen starts it, with its ways loaded. */
    private fun openPay(id: Int, rent: Boolean): ActivityController<PayActivity> {
        // EXTRA_INT is the listing id, EXTRA_TEXT the amount shown and EXTRA_BOOLEAN whether this
        // is rent. The ways list must reach three rows before a test clicks one.
        val intent = Intent(RuntimeEnvironment.getApplication(), PayActivity::class.java)
            .putExtras(bundleOf("EXTRA_INT" to id, "EXTRA_TEXT" to "100.00", "EXTRA_BOOLEAN" to rent))
        val controller = Robolectric.buildActivity(PayActivity::class.java, intent).setup()
        settle { ways(controller.get()).size == 3 }
        return controller
    }

    @Suppress("UNCHECKED_CAST")
    private fun ways(a: PayActivity) =
        (a.findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<DialogDetails, *>).data

    /** Picks row [way] (0 balance, 1 WeChat, 2 Alipay) and confirms. */
    private fun payBy(a: PayActivity, way: Int) {
        // Nothing is laid out by hand here. The row must already have a holder once openPay's wait
        // passes.
        a.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(way)!!.itemView.performClick()
        assertTrue(ways(a)[way].isChecked)
        a.findViewById<TextView>(R.id.tv_sure).performClick()
    }

    /**
     * ifyy 1 in the listing detail marks it as taken.
     */
    private fun taken(user: UserData, id: Int) =
        call("home/pro/detail", "userauth" to user.userauth, "ukey" to user.ukey, "id" to id)["data"].asJsonObject["ifyy"].asInt == 1

    @Test
    fun balancePaysTheRentAndClosesTheListing() {
        val user = loginAs(register())
        recharge(user, 300)
        // The listing costs 100, the same as the 100.00 passed as EXTRA_TEXT. The last six digits
        // of a new phone number keep the title unique.
        val id = postListing(merchant(), 1, "余额租" + newPhone().takeLast(6), 100)
        // The detail screen is built first, so it exists to be closed when the rent succeeds.
        val detail = Robolectric.buildActivity(
            RoomsDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RoomsDetailActivity::class.java).putExtras(bundleOf("EXTRA_INT" to id))
        ).setup().get()

        val a = openPay(id, rent = true).get()
        assertEquals("您需支付100.00元", a.findViewById<TextView>(R.id.tv_deduct_detail).text.toString())
        assertEquals("余额支付(剩余¥300.00)", ways(a)[0].itemTitle)
        payBy(a, 0)
        settle { a.isFinishing }
        assertEquals("支付成功", toast())
        // 300 − 100 = 200.00.
        assertEquals("200.00", balance(user))
        assertTrue(taken(user, id))
        // REFRESH_RENT_SUCCESS closes the listing's detail screen.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun moreThanTheBalanceShowsTheServersMessage() {
        val user = loginAs(register())
        recharge(user, 50)
        val id = postListing(merchant(), 1, "不足租" + newPhone().takeLast(6), 100)
        val a = openPay(id, rent = true).get()
        payBy(a, 0)
        // The balance of 50 is below the price of 100. The server's message is shown and nothing
        // is deducted.
        settle { toast() == "余额不足" }
        assertFalse(a.isFinishing)
        assertEquals("50.00", balance(user))
        assertFalse(taken(user, id))
    }

    @Test
    fun weChatAndAlipayAnswerUnpaidByDefault() {
        val user = loginAs(register())
        val id = postListing(merchant(), 0, "三方付" + newPhone().takeLast(6), 80)
        val controller = openPay(id, rent = false)
        val a = controller.get()

        // WeChat is not installed: nothing opens and nothing is paid.
        payBy(a, 1)
        // The loading dialog must go away even though WeChat never opened.
        settle { a.supportFragmentManager.findFragmentByTag("CommonDialogLoading") == null }
        assertNull(shadowOf(a).nextStartedActivity)
        // The pause and resume is the return path where the screen checks
        // WXPayEntryActivity.isPay. The flag is false, so the screen stays open.
        controller.pause().resume()
        assertFalse(WXPayEntryActivity.isPay)
        assertFalse(a.isFinishing)

        // Alipay answers "cancelled". (The confirm button takes one tap a second.)
        Thread.sleep(1100)
        payBy(a, 2)
        settle { toast() == "用户中途取消" }
        assertFalse(a.isFinishing)
        assertFalse(taken(user, id))
    }

    @Test
    fun weChatPaidByTheTestClosesThePayScreen() {
        loginAs(register())
        val id = postListing(merchant(), 1, "微信付" + newPhone().takeLast(6), 80)
        val controller = openPay(id, rent = true)
        val a = controller.get()
        // The test hook makes WeChat report as installed and answer ERR_OK.
        WXAPIFactory.setWXAppInstalledForTest(true, BaseResp.ErrCode.ERR_OK)
        payBy(a, 1)
        var started: Intent? = null
        settle { shadowOf(a).nextStartedActivity?.also { started = it } != null }
        assertEquals(WXPayEntryActivity::class.java.name, started!!.component!!.className)

        // WeChat answers through its result screen, then the pay screen comes back to the front.
        controller.pause()
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, started).setup().get()
        assertTrue(entry.isFinishing)
        assertTrue(WXPayEntryActivity.isPay)
        controller.resume()
        assertTrue(a.isFinishing)
        assertFalse(WXPayEntryActivity.isPay)
    }
}
