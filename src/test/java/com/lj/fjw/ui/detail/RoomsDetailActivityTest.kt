/*
 * Drives the listing detail screen under Robolectric against the backend reached through call. It
 * checks what the screen shows, collecting and uncollecting, and reserving a viewing either with
 * coupons or through the pay screen. Each test makes its own user and listings, with a fresh phone
 * suffix in the title, and opens the detail through open. open waits until the collect star has a
 * tag and lets time pass before any click. Results on screen are compared with what the server
 * then reports through call.
 */
package com.lj.fjw.ui.detail

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.viewpager2.widget.ViewPager2
import com.lj.fjw.R
import com.lj.fjw.base.dialog.CommonDialogLoading
import com.lj.fjw.loginregister.UserData
import com.lj.fjw.pay.PayActivity
import com.lj.fjw.user.seeroom.RoomsAppTest
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class RoomsDetailActivityTest : RoomsAppTest() {

    /**
     * Builds the detail screen for listing id, passed as EXTRA_INT, and runs it through setup to
     * the resumed state. It returns the controller so callers can reach the activity through get.
     */
    private fun open(id: Int): ActivityController<RoomsDetailActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), RoomsDetailActivity::class.java)
            .putExtras(bundleOf("EXTRA_INT" to id))
        val controller = Robolectric.buildActivity(RoomsDetailActivity::class.java, intent).setup()
        // A non-null tag on the collect star is the sign this test uses that the detail data has
        // been bound, and every assertion on text fields comes after it.
        waitUntil { controller.get().findViewById<ImageView>(R.id.iv_collect).tag != null }
        passTime(300) // QMUI's click throttle counts from the device's uptime
        return controller
    }

    /**
     * True when the server's detail for id, read with this user's userauth and ukey, reports ifyy
     * as 1. The reserve test reads that as the listing being reserved.
     */
    private fun taken(user: UserData, id: Int) =
        call("home/pro/detail", "userauth" to user.userauth, "ukey" to user.ukey, "id" to id)["data"].asJsonObject["ifyy"].asInt == 1

    private fun text(a: RoomsDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Searches the user's collection list on the server for id; an empty list gives false.
     */
    private fun collected(user: UserData, id: Int) =
        call("user/pespoke/index", "userauth" to user.userauth, "ukey" to user.ukey)["data"].asJsonObject["list"]
            .asJsonArray.any { it.asJsonObject["id"].asInt == id }

    @Test
    fun detailShowsTheListing() {
        val m = merchant()
        // The last six digits of a new phone make the title unique, so a listing from another test
        // or run can't match it.
        val title = "详情测" + newPhone().takeLast(6)
        // The other expected values below come from what postListing posts with this listing. For
        // example, layout 3-2-1 is shown as 3室2厅1卫 and price 120 is shown as 120万/套.
        val id = postListing(m, 0, title, 120, "3-2-1", video = "${backend.url}files/tour.mp4")
        val a = open(id).get()
        assertEquals(title, text(a, R.id.tv_title))
        assertEquals("测试花园", text(a, R.id.tv_district_name))
        assertEquals("120万/套", text(a, R.id.tv_price))
        assertEquals("80m²", text(a, R.id.tv_build_area))
        assertEquals("3室2厅1卫", text(a, R.id.tv_houseType))
        assertEquals("已装修", text(a, R.id.tv_house_decoration))
        assertEquals("15000/m²", text(a, R.id.tv_avg))
        assertEquals("1.5%/年", text(a, R.id.tv_cash))
        assertEquals("南山区测试路1号", text(a, R.id.tv_address))
        assertEquals("测试备注", text(a, R.id.tv_remarks))
        assertEquals("预约看房", text(a, R.id.tv_sure))
        // A new user holds no coupons, so the line reads 0.0 coupons and 0 yuan off.
        assertEquals("拥有房券0.0，预计抵扣现金0元", text(a, R.id.tv_deduct_detail))
        // With a video there are two media pages: the video, then the pictures.
        assertEquals(2, a.findViewById<ViewPager2>(R.id.vp_detail).adapter!!.itemCount)
    }

    @Test
    fun listingGoneShowsWhyAndNoLoading() {
        val intent = Intent(RuntimeEnvironment.getApplication(), RoomsDetailActivity::class.java)
            .putExtras(bundleOf("EXTRA_INT" to Int.MAX_VALUE))
        val a = Robolectric.buildActivity(RoomsDetailActivity::class.java, intent).setup().get()
        waitUntil { toast() == "房源不存在" }
        // The short wait after the toast gives a loading dialog time to be added; none may remain.
        passTime(100)
        assertTrue(a.supportFragmentManager.fragments.none { it is CommonDialogLoading })
    }

    @Test
    fun collectThenUncollect() {
        val user = loginAs(register())
        val id = postListing(merchant(), 0, "收藏测" + newPhone().takeLast(6), 80)
        val a = open(id).get()
        val star = a.findViewById<ImageView>(R.id.iv_collect)
        // A listing this new user never collected starts with the tag no.
        assertEquals("no", star.tag)

        star.performClick()
        waitUntil { star.tag == "yes" }
        assertTrue(collected(user, id))

        // The second tap comes a second later so the click throttle noted in open does not swallow
        // it.
        passTime(1000)
        star.performClick()
        waitUntil { star.tag == "no" }
        assertFalse(collected(user, id))
    }

    @Test
    fun reserveWithCouponsOrGoToPay() {
        val user = loginAs(register())
        val m = merchant()
        val sale = postListing(m, 0, "房券测" + newPhone().takeLast(6), 90)

        // Without coupons enough, reserving goes to the pay screen with the listing's price.
        open(sale).get().findViewById<TextView>(R.id.tv_sure).performClick()
        // The next activity the shadow application recorded as started must be the pay screen,
        // carrying the listing id.
        val pay = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertEquals(sale, pay.getIntExtra("EXTRA_INT", -1))
        assertEquals("200.00", pay.getStringExtra("EXTRA_TEXT"))
        assertFalse(pay.getBooleanExtra("EXTRA_BOOLEAN", true))

        // Renting for 2000 yuan earns 20 coupons, enough to reserve a viewing (20 x 10 yuan).
        recharge(user, 2000)
        // Type 1 posts a rental at 2000; paying for it is what earns the coupons, and verify comes
        // before the claim.
        val rent = postListing(m, 1, "房券租" + newPhone().takeLast(6), 2000)
        call("home/pro/pay", "userauth" to user.userauth, "ukey" to user.ukey, "id" to rent, "way" to 3)
        verify(user)
        // The first entry of signins in the home data is the grant to claim; signin with its id
        // adds it to the user.
        val claim = call("home/index/index", "userauth" to user.userauth, "ukey" to user.ukey)["data"].asJsonObject["signins"]
            .asJsonArray[0].asJsonObject["id"].asInt
        call("home/index/signin", "userauth" to user.userauth, "ukey" to user.ukey, "id" to claim)

        val a = open(sale).get()
        // A second listing, opened before the coupons are spent, still offers them.
        val b = open(postListing(m, 0, "房券拒" + newPhone().takeLast(6), 90)).get()
        // 20 coupons at 10 yuan each give 200 yuan off. Screen a was opened after the claim, so it
        // shows them.
        assertEquals("拥有房券20.0，预计抵扣现金200元", text(a, R.id.tv_deduct_detail))
        a.findViewById<TextView>(R.id.tv_sure).performClick()
        // With enough coupons, reserving asks for confirmation in a QMUI dialog instead of
        // starting the pay screen.
        val dialog = ShadowDialog.getLatestDialog() as QMUIDialog
        assertTrue(dialog.isShowing)
        tapText(a.getString(R.string.app_open))
        // Once answered, the detail is read again and shows the reservation.
        waitUntil { text(a, R.id.tv_sure) == "已预约" }
        assertTrue(taken(user, sale))
        // After the reservation the button is disabled, so the same listing can't be reserved
        // twice from this screen.
        assertFalse(a.findViewById<TextView>(R.id.tv_sure).isEnabled)
        assertEquals("预约成功", toast())

        // The server refuses the second: only its message is shown, and the listing stays free.
        val toasts = ShadowToast.shownToastCount()
        b.findViewById<TextView>(R.id.tv_sure).performClick()
        tapText(b.getString(R.string.app_open))
        waitUntil { toast() == "房券不足" }
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("预约看房", text(b, R.id.tv_sure))
    }
}
