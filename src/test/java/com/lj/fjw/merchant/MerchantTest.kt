/*
 * Drives the merchant side of the app under Robolectric against the test backend: posting a
 * listing through the form, opening and editing it, the form's field checks, the verification
 * gate, an expired login, coupon write-off by scanning, write-off records and the mine tab. Each
 * test registers fresh users through the inherited helpers, builds the real activities by hand and
 * drives them with clicks. Results of other screens are fed back with shadowOf(...).receiveResult.
 * The private helpers force RecyclerView rows into existence, look up fragments, dialogs and
 * started intents through settle conditions, and seed backend state with direct call(...)
 * requests. Order matters throughout: a result is delivered only after the screen asked for it,
 * and a dialog is looked up only after the click that opens it.
 */
package com.lj.fjw.merchant

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.allen.library.SuperTextView
import com.blankj.utilcode.util.GsonUtils
import com.lj.fjw.AppTest
import com.lj.fjw.R
import com.lj.fjw.address.AddressActivity
import com.lj.fjw.base.dialog.CommonDialogLoading
import com.lj.fjw.loginregister.LoginActivity
import com.lj.fjw.loginregister.UserData
import com.lj.fjw.merchant.mine.HxFragment
import com.lj.fjw.merchant.mine.HxMessageAdapter
import com.lj.fjw.merchant.mine.MerchantMineFragment
import com.lj.fjw.merchant.mine.PostStatus
import com.lj.fjw.merchant.mine.PostType
import com.lj.fjw.ui.FragmentContainerActivity
import com.lj.fjw.ui.dialog.ChoseDialog
import com.lj.fjw.user.UserMainActivity
import com.lj.fjw.user.home.PerSonDetailsActivity
import com.lj.fjw.user.home.VerifiedActivity
import com.lj.fjw.user.mine.Scan
import com.lj.fjw.user.seeroom.SeeRoomOrRentFragment
import com.lj.fjw.user.mine.order.RoomOrderActivity
import com.lj.fjw.user.mine.setting.AboutActivity
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.UserType
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast

/** Section I: the merchant posts and edits listings, writes off coupons and keeps its profile. */
class MerchantTest : AppTest() {

    /**
     * A getter rather than a stored value, so each use asks Robolectric for the application of the
     * test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    // ------------------------------------------------------------------ helpers

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals text. Children
     * are walked lazily in order, so the search stops at the first match. Any view that is neither
     * a matching TextView nor a ViewGroup yields null.
     */
    private fun withText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { withText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * Clicks the item view at adapter position n. The settle condition needs more than n items, so
     * for n = 0 at least one row must exist.
     */
    private fun clickRow(rv: RecyclerView, n: Int) {
        settle { (rv.adapter?.itemCount ?: 0) > n }
        // A RecyclerView that was never laid out has no view holders. It is therefore measured and
        // laid out by hand, exactly 1080 px wide and at most 4000 px tall, and the requested row
        // must fit inside that height to get a holder.
        if (rv.findViewHolderForAdapterPosition(n) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        }
        rv.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
    }

    /** A tap a second after the last one: the app ignores a repeated tap within a second. */
    private fun tapLater(v: View) {
        // 1100 ms leaves a margin over the one-second guard so the click is not dropped. This
        // blocks the test thread in real time.
        Thread.sleep(1100)
        v.performClick()
    }

    /**
     * The settle condition needs a fragment of type F that already has a view, so callers can use
     * requireView(). The reified F is what allows the is-check at runtime. The first F in the
     * manager's list is returned.
     */
    private inline fun <reified F : Fragment> fragment(a: FragmentActivity): F {
        settle { a.supportFragmentManager.fragments.any { it is F && it.view != null } }
        return a.supportFragmentManager.fragments.first { it is F } as F
    }

    /** The next activity the app started of this type. */
    private fun started(type: Class<*>): Intent {
        var found: Intent? = null
        settle {
            // Pulls intents off the application's queue of started activities until one names
            // type, or the queue is empty. Intents of other types that are pulled along the way
            // are discarded, so a later started call cannot see them.
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            found != null
        }
        return found!!
    }

    /** Picks row [n] of the ChoseDialog shown on [a] and confirms. */
    private fun choose(a: FragmentActivity, n: Int) {
        // The row click and the tv_dialog_sure click happen in this order on the same dialog
        // instance.
        val dialog = fragment<ChoseDialog>(a)
        clickRow(dialog.requireView().findViewById(R.id.rv_dialog), n)
        dialog.requireView().findViewById<View>(R.id.tv_dialog_sure).performClick()
    }

    private fun latestDialog(): Dialog {
        // The latest dialog must also be showing, so an earlier dialog that was already dismissed
        // is not returned.
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun newMerchant(): UserData {
        // Logs in with the type the merchant tests use, then runs verify. Posting needs this step,
        // as postingWithoutVerificationOpensVerification shows by skipping it.
        val user = loginAs(register(), loginType = 2)
        verify(user)
        return user
    }

    /**
     * Spread into call(...); every authenticated backend request in this file passes both fields.
     */
    private fun auth(u: UserData) = arrayOf("userauth" to u.userauth, "ukey" to u.ukey)

    /** A listing posted straight to the backend (set-up). */
    private fun postDirect(u: UserData, title: String) = call(
        "userb/pro/houseBidsPush", *auth(u), "title" to title, "cellName" to "海景花园", "pics" to backend.url + "img/a.png",
        "buildArea" to 88, "expectPrice" to 300, "cash" to 2, "houseType" to "3-2-1", "district" to 440305,
        "longitude" to 113.95, "latitude" to 22.5, "detailAdress" to "深圳湾公园", "addPrice" to "年付", "zjnf" to 5
    )

    /** A user with one 签到 and five 消费 coupons; returns a write-off code for [count] of type [t]. */
    private fun userCode(t: Int, count: Int): String {
        val u = loginAs(register())
        verify(u)
        // The user signs in with id 0 first. The id read from signiny[0] of the home index is then
        // claimed.
        call("home/index/signin", *auth(u), "id" to 0)
        val claim = call("home/index/index", *auth(u))["data"].asJsonObject["signiny"].asJsonArray[0].asJsonObject["id"]
        call("home/index/signin", *auth(u), "id" to claim.asInt)
        // t chooses the coupon type and money the count. In writeOffRecordsFilterByTypeAndMonth, t
        // = 0 is counted as 签到 and t = 1 as 消费. The reply's data supplies oid and money for the
        // Scan.
        val re = call("user/pro/pay", *auth(u), "id" to 0, "t" to t, "money" to count)["data"].asJsonObject
        // The QR text the user side shows (UserMineFragment.pay).
        return GsonUtils.toJson(Scan(1, re["oid"].asString, re["money"].asString))
    }

    /**
     * A temp file with a .png name and a few bytes, used only as a path the form accepts as a
     * picture.
     */
    private fun photo(): File = File.createTempFile("room", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }

    // ------------------------------------------------------------------ jobs

    @Test
    fun postedListingShowsInMerchantAndBuyLists() {
        newMerchant()
        // The nanoTime suffix (modulo 100000) keeps the title apart from listings left on the
        // backend by other tests. For example, a nanoTime ending in 12345 gives 阳光小区12345.
        val title = "阳光小区" + System.nanoTime() % 100000
        val home = Robolectric.buildActivity(MerChantActivity::class.java).setup().get()
        // The add button opens the ChoseDialog, and row 0 leads to PostActivity. Robolectric does
        // not launch started activities, so the post screen is built from the intent taken off the
        // queue.
        home.findViewById<View>(R.id.iv_add).performClick()
        choose(home, 0)
        val post = Robolectric.buildActivity(PostActivity::class.java, started(PostActivity::class.java)).setup().get()
        assertEquals("发布房源", post.findViewById<TextView>(R.id.tv_top_title).text.toString())

        // one photo from the gallery
        clickRow(post.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_moment_add_photos), 0)
        // The gallery is never run. Its request is answered directly with a file uri as the picked
        // image.
        val pick = shadowOf(post).nextStartedActivityForResult
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo())))
        // a video from the gallery; its first frame becomes the cover
        post.findViewById<View>(R.id.iv_add).performClick()
        val toVideo = shadowOf(post).nextStartedActivityForResult
        // Not a playable video. The cover frame comes only from the bitmap registered with the
        // shadow below.
        val video = File.createTempFile("room", ".mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // the shadow's getFrameAtTime() reads the frame at 1 µs
        ShadowMediaMetadataRetriever.addFrame(video.path, 1, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))
        // from Android 10 the picker gives a content uri and its copy in the app's folder
        val media = LocalMedia().apply { path = "content://media/external/video/media/7"; androidQToPath = video.path }
        // putIntentResult packs the LocalMedia list into an intent the way the picker returns it.
        shadowOf(post).receiveResult(toVideo.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        // Once a video is set, its preview is shown and the add button is hidden.
        assertEquals(View.VISIBLE, post.findViewById<View>(R.id.iv_video).visibility)
        assertEquals(View.GONE, post.findViewById<View>(R.id.iv_add).visibility)
        fun type(id: Int, text: String) = post.findViewById<EditText>(id).setText(text)
        type(R.id.edt_title, title)
        type(R.id.edt_cell_name, "海景花园")
        type(R.id.edt_room_money, "320")
        type(R.id.edt_area, "89.5")
        type(R.id.edt_zjnx, "5")
        type(R.id.edt_rent_rate, "2")
        // tv_pay_status opens the rent popup exposed as post.rentPopup, and row 0 picks the first
        // payment way.
        post.findViewById<View>(R.id.tv_pay_status).performClick()
        clickRow(post.rentPopup!!.contentView.findViewById(R.id.rv_chose_popup), 0)

        // the address, searched on the address screen
        post.findViewById<View>(R.id.edt_address_detail).performClick()
        val toAddress = shadowOf(post).nextStartedActivityForResult
        // The cell name typed above goes to the address screen as the cell extra.
        assertEquals("海景花园", toAddress.intent.getStringExtra("cell"))
        val address = Robolectric.buildActivity(AddressActivity::class.java, toAddress.intent).setup().get()
        // a metro line is no place: picking it does nothing
        address.findViewById<EditText>(R.id.edt_search).setText("地铁")
        clickRow(address.findViewById(R.id.rv_address), 0)
        assertFalse(address.isFinishing)
        address.findViewById<EditText>(R.id.edt_search).setText("深圳湾")
        clickRow(address.findViewById(R.id.rv_address), 0)
        assertTrue(address.isFinishing)
        // The address screen's result intent is passed back to the post screen by hand, since both
        // activities were built separately.
        shadowOf(post).receiveResult(toAddress.intent, Activity.RESULT_OK, shadowOf(address).resultIntent)
        // The detail field joins the place name and its address with a space.
        assertEquals("深圳湾公园 滨海大道深圳湾段", post.findViewById<EditText>(R.id.edt_address_detail).text.toString())

        post.findViewById<View>(R.id.tv_post).performClick()
        settle { post.isFinishing }
        assertEquals("发布成功", toast())

        // This is the home screen built before posting, so its list must pick up the new listing
        // without the screen being rebuilt.
        val rv = fragment<com.lj.fjw.merchant.main.MerchantMainFragment>(home).requireView().findViewById<RecyclerView>(R.id.rv)
        settle { (rv.adapter as PostRoomAdapter).data.any { it.title == title } }
        val mine = (rv.adapter as PostRoomAdapter).data.first { it.title == title }
        assertEquals("320", mine.expectPrice)
        // No room counts were entered, and the saved houseType reads 1-0-0.
        assertEquals("1-0-0", mine.houseType)
        // The cover, the pictures and the video all end up under the backend's files/ path. Each
        // URL is also the assertion message, so a failure prints it.
        for (url in listOf(mine.pics!!, mine.pictures, mine.video)) assertTrue(url, url.startsWith(backend.url + "files/"))
        // The merchant is new, so the count is one.
        assertEquals("一共发布1条房源信息", home.findViewById<TextView>(R.id.tv_all).text.toString())

        // a user sees it in the buy list
        loginAs(register())
        val user = Robolectric.buildActivity(UserMainActivity::class.java).setup().get()
        user.findViewById<View>(R.id.menu_see_room).performClick()
        // the user pulls the buy list down
        fragment<SeeRoomOrRentFragment>(user)
        // Every SeeRoomOrRentFragment is refreshed, and the condition passes if any of their lists
        // holds the title. It therefore does not matter which instance shows the buy list.
        user.supportFragmentManager.fragments.filterIsInstance<SeeRoomOrRentFragment>()
            .forEach { it.requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh() }
        settle { user.supportFragmentManager.fragments.filterIsInstance<SeeRoomOrRentFragment>().any { f -> f.view?.findViewById<RecyclerView>(R.id.rv)?.let { (it.adapter as PostRoomAdapter).data.any { r -> r.title == title } } == true } }
    }

    @Test
    fun merchantOpensAndModifiesAListing() {
        val u = newMerchant()
        // postDirect sends houseType 3-2-1 and buildArea 88. These appear below as 3室2厅1卫 in the
        // row, area 88 and two halls in the form.
        postDirect(u, "老街两房")
        val home = Robolectric.buildActivity(MerChantActivity::class.java).setup().get()
        val rv = fragment<com.lj.fjw.merchant.main.MerchantMainFragment>(home).requireView().findViewById<RecyclerView>(R.id.rv)
        clickRow(rv, 0)
        assertEquals("3室2厅1卫", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_format).text.toString())
        val post = Robolectric.buildActivity(PostActivity::class.java, started(PostActivity::class.java)).setup().get()
        val title = post.findViewById<EditText>(R.id.edt_title)
        val button = post.findViewById<TextView>(R.id.tv_post)
        // The title is waited for before any other field of the opened listing is read.
        settle { title.text.toString() == "老街两房" }
        assertEquals("房源详情", post.findViewById<TextView>(R.id.tv_top_title).text.toString())
        assertEquals("88", post.findViewById<EditText>(R.id.edt_area).text.toString())
        assertEquals("2", post.findViewById<TextView>(R.id.tv_ting_num).text.toString())
        assertEquals(1, post.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_moment_add_photos).data.size)
        // In detail mode the fields are disabled and the button reads 修改. The first tap switches
        // to edit mode.
        assertFalse(title.isEnabled)
        assertEquals("修改", button.text.toString())

        button.performClick()
        assertEquals("修改房源", post.findViewById<TextView>(R.id.tv_top_title).text.toString())
        settle { title.isEnabled }
        title.setText("老街两房（已降价）")
        post.findViewById<EditText>(R.id.edt_room_money).setText("280")
        // This second tap on the same button would fall within a second of the first, so tapLater
        // waits first.
        tapLater(button)
        // Saving returns to view mode: the button reads 修改 again, the fields are disabled, and the
        // new title is kept.
        settle { toast() == "修改成功" && button.text.toString() == "修改" }
        settle { !title.isEnabled && title.text.toString() == "老街两房（已降价）" }
        // The backend still holds exactly one listing, edited in place, with price 280.
        val saved = call("userb/pro/index", *auth(u))["data"].asJsonObject["list"].asJsonArray
        assertEquals(1, saved.size())
        assertEquals("280", saved[0].asJsonObject["expectPrice"].asString)
    }

    @Test
    fun postFormChecksItsFieldsInOrder() {
        newMerchant()
        // Rent type in NEW status, so the form shows the rent-money field and hides the rate
        // field.
        val intent = Intent(app, PostActivity::class.java)
            .putExtra("EXTRA_ENUM_TYPE", PostType.Rent).putExtra("EXTRA_ENUM_STATUS", PostStatus.NEW)
        val post = Robolectric.buildActivity(PostActivity::class.java, intent).setup().get()
        assertEquals("发布租房", post.findViewById<TextView>(R.id.tv_top_title).text.toString())
        assertEquals(View.VISIBLE, post.findViewById<View>(R.id.edt_rent_money).visibility)
        assertEquals(View.GONE, post.findViewById<View>(R.id.edt_rent_rate).visibility)
        val button = post.findViewById<View>(R.id.tv_post)
        // Each tap shows only the first failing check. The order is picture, title, rent money,
        // then pay way.
        button.performClick()
        assertEquals(app.getString(R.string.plz_chose_room_pic), toast())
        // addMoreData puts the photo straight into the grid without the picker.
        post.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_moment_add_photos).addMoreData(arrayListOf(photo().path))
        tapLater(button)
        assertEquals(app.getString(R.string.plz_input_rent_room_title), toast())
        // no address screen without a cell name
        post.findViewById<View>(R.id.edt_address_detail).performClick()
        assertEquals(app.getString(R.string.plz_input_cell_name), toast())
        assertNull(shadowOf(post).nextStartedActivityForResult)
        post.findViewById<EditText>(R.id.edt_title).setText("整租一房")
        post.findViewById<EditText>(R.id.edt_cell_name).setText("海景花园")
        // Area and term are filled, so the next failure is the rent money.
        post.findViewById<EditText>(R.id.edt_area).setText("40")
        post.findViewById<EditText>(R.id.edt_zjnx).setText("1")
        tapLater(button)
        assertEquals(app.getString(R.string.plz_input_correct_rent_money), toast())
        post.findViewById<EditText>(R.id.edt_rent_money).setText("2500")
        tapLater(button)
        assertEquals(app.getString(R.string.plz_chose_pay_way), toast())
        // After every failed tap the form is still open.
        assertFalse(post.isFinishing)
    }

    @Test
    fun postingWithoutVerificationOpensVerification() {
        // A merchant login without verify: the add button starts VerifiedActivity and shows a
        // toast instead of the ChoseDialog.
        loginAs(register(), loginType = 2)
        val home = Robolectric.buildActivity(MerChantActivity::class.java).setup().get()
        home.findViewById<View>(R.id.iv_add).performClick()
        started(VerifiedActivity::class.java)
        assertEquals("需要进行实名认证!", toast())
        assertTrue(home.supportFragmentManager.fragments.none { it is ChoseDialog })
    }

    @Test
    fun failedRequestsEndTheRefreshAndTheLoading() {
        // a login the server no longer knows, as after it restarts
        val u = loginAs(register(), loginType = 2)
        // The stored session gets a userauth the server does not know, so the home list request
        // fails.
        UserMangerUtils.saveUserData(u.copy(userauth = "ended"))
        val home = Robolectric.buildActivity(MerChantActivity::class.java).setup().get()
        val srl = fragment<com.lj.fjw.merchant.main.MerchantMainFragment>(home).requireView().findViewById<SmartRefreshLayout>(R.id.srl)
        // The refresh must end in state None after the failure, not stay running.
        settle { toast() == "登录已失效，请重新登录" && srl.state == RefreshState.None }
        home.findViewById<View>(R.id.iv_add).performClick()
        // The condition also needs no CommonDialogLoading among the fragments, so the loading
        // dialog shown for the failed request must be gone.
        settle { toast() == "请先登录" && home.supportFragmentManager.fragments.none { it is CommonDialogLoading } }
    }

    @Test
    fun scannedCouponCodeIsWrittenOffOnce() {
        // A code for two spend coupons.
        val code = userCode(t = 1, count = 2)
        newMerchant()
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        val scanner = scan.findViewById<ZXingView>(R.id.zxing_view)
        // codes that hold no write-off are passed over
        for (other in listOf("https://example.com/", "")) scanner.deliverScanResult(other)
        assertNull(ShadowDialog.getLatestDialog())
        fun scanAndConfirm() {
            // The confirmation dialog names the count from the code (核销房券:2). It is confirmed by
            // the button whose text is app_open.
            scanner.deliverScanResult(code)
            val dialog = latestDialog()
            assertTrue(texts(dialog.window!!.decorView).contains("核销房券:2"))
            withText(dialog.window!!.decorView, app.getString(R.string.app_open))!!.performClick()
        }
        scanAndConfirm()
        settle { toast() == "成功" }
        // The same code scanned again still opens the dialog, but the server refuses a second
        // write-off.
        scanAndConfirm()
        settle { toast() == "该核销码已使用" }
    }

    @Test
    fun writeOffRecordsFilterByTypeAndMonth() {
        val sign = userCode(t = 0, count = 1)
        val spend = userCode(t = 1, count = 2)
        val u = newMerchant()
        // Both codes are written off directly through the backend, with each Scan's id sent as
        // oid.
        for (code in listOf(sign, spend)) call("userb/writeoff/hx", *auth(u), "oid" to GsonUtils.fromJson(code, Scan::class.java).id)

        // EXTRA_INT 7 makes the container show HxFragment. The stv_hx row in
        // mineMenuLinksAndLogout opens the same screen.
        val host = Robolectric.buildActivity(FragmentContainerActivity::class.java, Intent(app, FragmentContainerActivity::class.java).putExtras(bundleOf("EXTRA_INT" to 7))).setup().get()
        val hx = fragment<HxFragment>(host)
        val v = hx.requireView()
        val list = v.findViewById<RecyclerView>(R.id.rv).adapter as HxMessageAdapter
        settle { list.data.size == 2 }
        // tv_money is the total 1 + 2 = 3, and tv_sign_fq is the sign-in count of 1.
        assertEquals("3", v.findViewById<TextView>(R.id.tv_money).text.toString())
        assertEquals("1", v.findViewById<TextView>(R.id.tv_sign_fq).text.toString())
        assertEquals("签到房券: 1  消费房券: 2", v.findViewById<TextView>(R.id.tv_detail).text.toString())

        v.findViewById<View>(R.id.tv_type).performClick()
        // Row 1 of typePopup is 签到房券, which narrows the list to the one sign-in record.
        clickRow(hx.typePopup!!.contentView.findViewById(R.id.rv_chose_popup), 1)
        assertEquals("签到房券", v.findViewById<TextView>(R.id.tv_type).text.toString())
        settle { list.data.size == 1 }
        assertTrue(list.data[0].title.contains("签到"))

        // a month with no write-offs
        v.findViewById<View>(R.id.tv_date).performClick()
        val picker = latestDialog()
        // The records were created during this test, so a 2020 month holds none of them.
        picker.findViewById<NumberPicker>(R.id.pickerview_year).value = 2020
        picker.findViewById<View>(R.id.pickerview_submit).performClick()
        assertTrue(v.findViewById<TextView>(R.id.tv_date).text.startsWith("2020年"))
        settle { list.data.isEmpty() && v.findViewById<TextView>(R.id.tv_detail).text.toString() == "签到房券: 0  消费房券: 0" }
        // The total stays 3 under the month filter, while tv_detail drops to zero.
        assertEquals("3", v.findViewById<TextView>(R.id.tv_money).text.toString())
    }

    @Test
    fun mineShowsProfileAndAppliesForAnAgentArea() {
        val u = newMerchant()
        val screen = Robolectric.buildActivity(MerChantActivity::class.java).setup()
        val home = screen.get()
        home.findViewById<View>(R.id.rb_mine).performClick()
        val v = fragment<MerchantMineFragment>(home).requireView()
        // The profile name shown is the account's regisnumber.
        settle { v.findViewById<TextView>(R.id.tv_user_name).text.toString() == u.user.regisnumber }
        assertEquals("去申请", v.findViewById<TextView>(R.id.tv_apply).text.toString())
        assertEquals("房源：0", v.findViewById<TextView>(R.id.tv_quan).text.toString())
        // another screen over it and back: the area file is read again
        screen.pause().stop().restart().resume()
        runClock(1)

        v.findViewById<View>(R.id.tv_apply).performClick()
        // Row 2 of the apply dialog opens a picker with a third column visible.
        choose(home, 2)
        val picker = latestDialog()
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.pickerview_options3).visibility)
        val provinces = picker.findViewById<NumberPicker>(R.id.pickerview_options1).displayedValues
        // No province appears twice in the first column, even after the area data was read a
        // second time.
        assertEquals(provinces.distinct().size, provinces.size)
        picker.findViewById<View>(R.id.pickerview_submit).performClick()
        settle { toast() == "申请已提交，请等待审核" }
        settle { v.findViewById<TextView>(R.id.tv_apply).text.toString() == "审核中" }
        // Submitting the untouched picker applies for the first province, which the label shows as
        // 北京市.
        assertTrue(v.findViewById<TextView>(R.id.tv_district_name).text.startsWith("代理区域:北京市"))
    }

    @Test
    fun mineMenuLinksAndLogout() {
        newMerchant()
        val home = Robolectric.buildActivity(MerChantActivity::class.java).setup().get()
        home.findViewById<View>(R.id.rb_mine).performClick()
        val v = fragment<MerchantMineFragment>(home).requireView()
        v.findViewById<View>(R.id.stv_order).performClick()
        // The order screen receives UserType.Merchant.
        assertEquals(UserType.Merchant, started(RoomOrderActivity::class.java).getSerializableExtra("EXTRA_ENUM_TYPE"))
        // Each row opens the same container activity with a different EXTRA_INT: 1 for phone, 7
        // for write-off, 9 for password.
        for ((id, screen) in listOf(R.id.stv_modify_phone to 1, R.id.stv_hx to 7, R.id.stv_modify_pwd to 9)) {
            v.findViewById<View>(id).performClick()
            assertEquals(screen, started(FragmentContainerActivity::class.java).getIntExtra("EXTRA_INT", -1))
        }
        v.findViewById<View>(R.id.iv_arrow_right).performClick()
        started(PerSonDetailsActivity::class.java)
        v.findViewById<View>(R.id.iv_scan).performClick()
        started(ScanActivity::class.java)
        v.findViewById<View>(R.id.stv_about_app).performClick()
        started(AboutActivity::class.java)

        // Logout clears the stored user, opens login with extra_login_type 1 and finishes the home
        // screen.
        v.findViewById<View>(R.id.stv_login_out).performClick()
        assertEquals(1, started(LoginActivity::class.java).getIntExtra("extra_login_type", -1))
        assertNull(UserMangerUtils.getUserData())
        assertTrue(home.isFinishing)
    }

    @Test
    fun personDetailsChangeTheSex() {
        val u = newMerchant()
        val details = Robolectric.buildActivity(PerSonDetailsActivity::class.java).setup().get()
        val name = details.findViewById<SuperTextView>(R.id.stv_name)
        settle { name.rightString == u.user.regisnumber }
        assertEquals("已实名", details.findViewById<SuperTextView>(R.id.stv_verify).rightString)
        details.findViewById<View>(R.id.stv_sex).performClick()
        val picker = latestDialog()
        // Value 1 in the first column is 女.
        picker.findViewById<NumberPicker>(R.id.pickerview_options1).value = 1
        picker.findViewById<View>(R.id.pickerview_submit).performClick()
        settle { details.findViewById<SuperTextView>(R.id.stv_sex).rightString == "女" }
    }
}
