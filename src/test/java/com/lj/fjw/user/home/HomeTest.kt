/*
 * Exercises the user's home screen, the near and newest listing lists, search and its history
 * database, the fragment container and the main shell under Robolectric, with the backend reached
 * through call. openHome builds the main activity, makes its window visible and waits for the home
 * fragment's view. openNear hosts NearRoomFragment in FragmentContainerActivity under route 6 with
 * a RoomType. Listings are posted as the seeded merchant around placeOfOwn, so distance and
 * district filters see only the test's own rows. Location fixes are steered through fjw.location
 * system properties, and each test that sets them clears them in a finally block.
 */
package com.lj.fjw.user.home

import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.SeedData
import com.amap.api.location.AMapLocation
import com.google.gson.JsonObject
import com.lj.fjw.App
import com.lj.fjw.AppTest
import com.lj.fjw.R
import com.lj.fjw.loginregister.FindBackFragment
import com.lj.fjw.merchant.PostRoomAdapter
import com.lj.fjw.merchant.mine.HxFragment
import com.lj.fjw.ui.FragmentContainerActivity
import com.lj.fjw.ui.detail.RoomsDetailActivity
import com.lj.fjw.ui.dialog.SearchSheetDialog
import com.lj.fjw.ui.dialog.ShareInviteCodeDialog
import com.lj.fjw.ui.popup.ChoseTypePopup
import com.lj.fjw.ui.search.AppDataBase
import com.lj.fjw.user.UserMainActivity
import com.lj.fjw.user.mine.BalanceFragment
import com.lj.fjw.user.mine.BankFragment
import com.lj.fjw.user.mine.FangQuanFragment
import com.lj.fjw.user.mine.RechargeFragment
import com.lj.fjw.user.mine.SettingFragment
import com.lj.fjw.user.mine.message.MessageActivity
import com.lj.fjw.user.mine.message.MessageDetailActivity
import com.lj.fjw.user.mine.setting.ModifyPhoneFragment
import com.lj.fjw.user.mine.setting.ModifyPwdFragment
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.cameraTakePath
import com.jeremyliao.liveeventbus.LiveEventBus
import com.microsoft.appcenter.AppCenter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.random.Random

class HomeTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Pops the next activity started through the application, or null when none was started;
     * announcementTapWithNoneOpensNothing relies on that null.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * requireView throws while the fragment has no view, so callers wait for the view before using
     * this.
     */
    private fun <V : View> Fragment.v(id: Int): V = requireView().findViewById(id)

    private fun openHome(): Pair<UserMainActivity, UserHomeFragment> {
        val main = Robolectric.buildActivity(UserMainActivity::class.java).setup().get()
        // Shown as on a phone: Robolectric leaves the window's visibility GONE, which stops the ViewFlipper.
        main.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
        // The lookup sits inside the waited condition so it is redone on each try, since the home
        // fragment may not be attached, or have a view, on the first one.
        var home: UserHomeFragment? = null
        settle {
            home = main.supportFragmentManager.fragments.filterIsInstance<UserHomeFragment>().firstOrNull()
            home?.view != null
        }
        return main to home!!
    }

    /**
     * Reads titles from the adapter's data rather than from bound rows, so rows not yet laid out
     * still count.
     */
    private fun postRoomTitles(f: Fragment, id: Int) =
        (f.v<RecyclerView>(id).adapter as PostRoomAdapter).data.map { it.title }

    /** A place far from the seeded listings, so a test's own listings are the only ones near it. */
    private fun placeOfOwn(): AMapLocation = AMapLocation().apply {
        // A random offset of up to 0.5 degree on each axis also keeps two runs of a test apart.
        // adCode 530102 matches the district that postListing posts.
        longitude = 101.0 + Random.nextDouble(0.5)
        latitude = 25.0 + Random.nextDouble(0.5)
        adCode = "530102"
        city = "昆明市"
        district = "五华区"
    }

    /** Posts a sale listing as the seeded merchant. */
    private fun postListing(merchant: JsonObject, title: String, houseType: String, lon: Double, lat: Double) {
        // houseType is rooms-halls-baths, as in 2-1-1. The merchant's userauth and ukey come from
        // merchant.
        call(
            "userb/pro/houseBidsPush", "userauth" to merchant["userauth"].asString, "ukey" to merchant["ukey"].asString,
            "pics" to "a.png", "title" to title, "cellName" to "测试小区", "buildArea" to 80, "expectPrice" to 100,
            "cash" to 1, "houseType" to houseType, "district" to 530102, "longitude" to lon, "latitude" to lat,
            "detailAdress" to "测试路1号", "addPrice" to "全款", "zjnf" to 5
        )
    }

    /**
     * Logs in as the seeded merchant and returns the data object holding userauth and ukey.
     */
    private fun merchant() =
        call("user/login/index", "username" to MERCHANT_PHONE, "password" to MERCHANT_PASSWORD)["data"].asJsonObject

    private fun openNear(type: RoomType): NearRoomFragment {
        // EXTRA_INT 6 selects NearRoomFragment, as fragmentContainerOpensEachRoute checks.
        // EXTRA_ENUM_TYPE chooses between the near list and the newest list.
        val host = Robolectric.buildActivity(
            FragmentContainerActivity::class.java,
            Intent(app, FragmentContainerActivity::class.java).putExtra("EXTRA_INT", 6).putExtra("EXTRA_ENUM_TYPE", type)
        ).setup().get()
        return host.supportFragmentManager.findFragmentByTag("fragment_container") as NearRoomFragment
    }

    /**
     * The rows as held by the adapter's data, in display order.
     */
    private fun NearRoomFragment.rows() = (v<RecyclerView>(R.id.rv).adapter as PostRoomAdapter).data

    /** Waits for [size] rows and the end of the refresh (a refresh still running ignores a new one). */
    private fun NearRoomFragment.until(condition: () -> Boolean) =
        settle { condition() && v<SmartRefreshLayout>(R.id.srl).state == RefreshState.None }

    /**
     * Waits for exactly size rows and an idle refresh layout, so a following filter pick does not
     * start while a refresh is still running.
     */
    private fun NearRoomFragment.shows(size: Int) = until { rows().size == size }

    /** Picks row [index] of the filter popup kept in the fragment's field [popup]. */
    private fun NearRoomFragment.pick(chip: Int, popup: String, index: Int) {
        // Clicking the chip opens its popup. The popup object is read from the fragment's private
        // field by reflection, because the test has no other handle on it.
        v<View>(chip).performClick()
        val p = NearRoomFragment::class.java.getDeclaredField(popup).apply { isAccessible = true }.get(this) as ChoseTypePopup
        val rv = p.contentView.findViewById<RecyclerView>(R.id.rv_chose_popup)
        // The popup's rows are laid out only after it opens, so the holder is awaited before it is
        // clicked.
        settle { rv.findViewHolderForAdapterPosition(index) != null }
        rv.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    @Test
    fun homeLoadFillsCardsAndListsFromServer() {
        val user = loginAs(register())
        // A verified new user starts with no coupons, so tv_money reads 0张.
        verify(user)
        val (_, home) = openHome()
        // ViewModelProvider with the fragment as owner returns the fragment's own HomeViewModel.
        // mainRe turning non-null marks the home data as loaded.
        val vm = androidx.lifecycle.ViewModelProvider(home)[HomeViewModel::class.java]
        settle { vm.mainRe.value != null }
        // The same home data is fetched at the position the screen shows as 深圳市 南山区, so the bound
        // views can be compared with it.
        val server = call(
            "home/index/index", "longitude" to "113.9305", "latitude" to "22.5333",
            "userauth" to user.userauth, "ukey" to user.ukey
        )["data"].asJsonObject
        assertEquals("深圳市 南山区", home.v<TextView>(R.id.tv_location_city).text.toString())
        assertEquals("0张", home.v<TextView>(R.id.tv_money).text.toString())
        // ll_two is the check-in card and ll_one the claim card, as the next tests click them. For
        // this user the claim offers 5 and the check-in 1, and ll_three stays invisible.
        assertEquals(View.VISIBLE, home.v<View>(R.id.ll_two).visibility)
        assertEquals("1", home.v<TextView>(R.id.tv_qd_quan).text.toString())
        assertEquals(View.VISIBLE, home.v<View>(R.id.ll_one).visibility)
        assertEquals("5", home.v<TextView>(R.id.tv_yj_quan).text.toString())
        assertEquals(View.INVISIBLE, home.v<View>(R.id.ll_three).visibility)
        val flipper = home.v<ViewFlipper>(R.id.view_flipper)
        val angul = server["angul"].asJsonArray
        // There is one flipper child per announcement in angul.
        assertEquals(angul.size(), flipper.childCount)
        assertEquals(angul[0].asJsonObject["title"].asString, flipper.getChildAt(0).findViewById<TextView>(R.id.tv_announcement).text)
        // Fixes in the same district (every 5 s) are no new location: the announcements are kept and go on turning.
        val first = flipper.getChildAt(0)
        // The clock advances one step twelve times and displayedChild is recorded after each.
        // Child 1 must appear among them, proving the flipper turned.
        assertTrue(1 in (1..12).map { runClock(1); flipper.displayedChild })
        // The same first child instance shows the children were not rebuilt by the repeated fixes.
        assertSame(first, flipper.getChildAt(0))
        // vp_main holds three pages per rel_new entry; for example, two entries give 6 pages.
        assertEquals(3 * server["rel_new"].asJsonArray.size(), home.v<ViewPager2>(R.id.vp_main).adapter!!.itemCount)
        fun titles(key: String) = server[key].asJsonArray.map { it.asJsonObject["title"].asString }
        assertEquals(titles("rel_tj"), postRoomTitles(home, R.id.rv_main))
        val rv = home.v<RecyclerView>(R.id.rv_main)
        fun shownTitle(row: Int) =
            rv.findViewHolderForAdapterPosition(row)?.itemView?.findViewById<TextView>(R.id.tv_title)?.text?.toString()

        // The tab views sit in the tab layout's first child.
        val tabs = home.v<ViewGroup>(R.id.ctab).getChildAt(0) as ViewGroup
        // Tab 1 switches the list from rel_tj to rel_tj_z.
        tabs.getChildAt(1).performClick()
        assertEquals(titles("rel_tj_z"), postRoomTitles(home, R.id.rv_main))

        // The flipper tap opens the message detail of the first announcement, passed as a
        // Parcelable Angul under EXTRA_ENUM_TYPE.
        flipper.performClick()
        val detail = started()!!
        assertEquals(MessageDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(angul[0].asJsonObject["title"].asString, detail.extras!!.getParcelable<Angul>("EXTRA_ENUM_TYPE")!!.title)
        // The list still shows rel_tj_z, so row 0's id is compared with that array's first id.
        settle { rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val room = started()!!
        assertEquals(RoomsDetailActivity::class.java.name, room.component!!.className)
        assertEquals(server["rel_tj_z"].asJsonArray[0].asJsonObject["id"].asInt, room.extras!!.getInt("EXTRA_INT"))

        // Back on the sale tab, the next fix at a new position reloads: the rows show the listings nearest to it.
        tabs.getChildAt(0).performClick()
        // Fetched without userauth, these titles give the order expected near 福田区 after the move.
        val nearFutian = call("home/index/index", "longitude" to "114.0581", "latitude" to "22.5352")["data"]
            .asJsonObject["rel_tj"].asJsonArray.map { it.asJsonObject["title"].asString }
        val futian = mapOf("longitude" to "114.0581", "latitude" to "22.5352", "district" to "福田区", "adCode" to "440304")
        // These properties make the next fix report 福田区. The finally block clears them so later
        // tests get the usual fix.
        futian.forEach { (k, v) -> System.setProperty("fjw.location.$k", v) }
        try {
            settle { home.v<TextView>(R.id.tv_location_city).text.toString() == "深圳市 福田区" && postRoomTitles(home, R.id.rv_main) == nearFutian }
        } finally {
            futian.keys.forEach { System.clearProperty("fjw.location.$it") }
        }
        // Compares the rows actually bound, so every expected row must be laid out; shownTitle
        // gives null for a row without a holder.
        assertEquals(nearFutian, nearFutian.indices.map { shownTitle(it) })
    }

    @Test
    fun announcementTapWithNoneOpensNothing() {
        // Walks backend.seed by reflection, one declared field at a time, to reach the SeedData
        // object.
        val seed = listOf("backend", "seed").fold<String, Any>(backend) { o, f ->
            o.javaClass.getDeclaredField(f).apply { isAccessible = true }.get(o)
        } as SeedData
        val kept = seed.announcements
        // With no announcements, a flipper tap must start nothing. The seeded list is restored in
        // finally so other tests keep it.
        seed.announcements = listOf()
        try {
            val (_, home) = openHome()
            settle { androidx.lifecycle.ViewModelProvider(home)[HomeViewModel::class.java].mainRe.value != null }
            home.v<View>(R.id.view_flipper).performClick()
            assertNull(started())
        } finally {
            seed.announcements = kept
        }
    }

    @Test
    fun inviteQrIsSavedAndLinksOpenTheirScreens() {
        loginAs(register())
        val (main, home) = openHome()
        // Clicks a view and pops the activity it started; !! fails the test if nothing started.
        fun opens(id: Int): Intent { home.v<View>(id).performClick(); return started()!! }
        assertEquals(3, opens(R.id.tv_fangquan).extras!!.getInt("EXTRA_INT"))
        assertEquals(MessageActivity::class.java.name, opens(R.id.iv_notify).component!!.className)
        // Both list links pass their RoomType as a Serializable extra.
        assertEquals(RoomType.NEAR, opens(R.id.tv_near_fragment).extras!!.getSerializable("EXTRA_ENUM_TYPE"))
        assertEquals(RoomType.MORE, opens(R.id.tv_more_room).extras!!.getSerializable("EXTRA_ENUM_TYPE"))

        // Storage must read as mounted for the save. The saved file's name starts with 邀请二维码-.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        home.v<View>(R.id.tv_earn_coupons).performClick()
        var dialog: ShareInviteCodeDialog? = null
        // The invite dialog is found among the main activity's fragments and is used only once its
        // view exists.
        settle { dialog = main.supportFragmentManager.fragments.filterIsInstance<ShareInviteCodeDialog>().firstOrNull(); dialog?.view != null }
        dialog!!.v<View>(R.id.ll_save_local).performClick()
        assertEquals("保存成功", toast())
        assertTrue(cameraTakePath.list()!!.any { it.startsWith("邀请二维码-") })
    }

    @Test
    fun checkInHidesItsCardAndClaimAddsCoupons() {
        val user = loginAs(register())
        verify(user)
        val (_, home) = openHome()
        settle { home.v<View>(R.id.ll_two).visibility == View.VISIBLE }
        home.v<View>(R.id.ll_two).performClick()
        // The check-in adds 1 coupon, so tv_money goes from 0张 to 1张. The claim then adds the 5
        // shown in tv_yj_quan, giving 6张.
        settle { home.v<View>(R.id.ll_two).visibility == View.INVISIBLE && home.v<TextView>(R.id.tv_money).text.toString() == "1张" }
        home.v<View>(R.id.ll_one).performClick()
        settle { home.v<View>(R.id.ll_one).visibility == View.INVISIBLE && home.v<TextView>(R.id.tv_money).text.toString() == "6张" }
        // The reload after the claim keeps the check-in card hidden: the server counts today's check-in.
        assertEquals(View.INVISIBLE, home.v<View>(R.id.ll_two).visibility)
    }

    @Test
    fun claimsNeedVerification() {
        loginAs(register())
        val (_, home) = openHome()
        settle { home.v<View>(R.id.ll_one).visibility == View.VISIBLE }
        // An unverified user's claim is refused with a toast and sent to VerifiedActivity, and the
        // offered 5 stays on the card.
        home.v<View>(R.id.ll_one).performClick()
        assertEquals("需要进行实名认证!", toast())
        assertEquals(VerifiedActivity::class.java.name, started()!!.component!!.className)
        assertEquals("5", home.v<TextView>(R.id.tv_yj_quan).text.toString())

        val failed = loginAs(register())
        // This second user submits identity data through user/renzhen/add. The claim then reports
        // failed verification and also leads to VerifiedActivity.
        call("user/renzhen/add", "userauth" to failed.userauth, "ukey" to failed.ukey, "name" to "李四",
            "idcard" to "110105194912310021", "idcardz" to "f.jpg", "idcardf" to "b.jpg")
        val (_, home2) = openHome()
        settle { home2.v<View>(R.id.ll_one).visibility == View.VISIBLE }
        home2.v<View>(R.id.ll_one).performClick()
        assertEquals("实名认证失败,请重新认证!", toast())
        assertEquals(VerifiedActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun nearListPagesAndFilters() {
        val here = placeOfOwn()
        // The location is saved before the fragment opens, so the near list is searched around
        // here.
        UserMangerUtils.saveLocation(here)
        val m = merchant()
        // Rows are named tag-i. Each listing sits i times 0.0001 degree further east, so index
        // order is distance order, and i % 6 == 5 makes rows 5 and 11 three-room.
        val tag = "近房${Random.nextInt(100000)}"
        // 12 listings within about 100 m (two with three rooms), one more with three rooms 2 km away.
        repeat(12) { i ->
            postListing(m, "$tag-$i", if (i % 6 == 5) "3-1-1" else "2-1-1", here.longitude + i * 0.0001, here.latitude)
        }
        postListing(m, "$tag-far", "3-1-1", here.longitude, here.latitude + 0.018)

        val near = openNear(RoomType.NEAR)
        // The first page holds the 10 nearest. Loading more brings the total to 12, not 13, so the
        // far listing is not in the unfiltered near list.
        near.shows(10)
        assertEquals(getString(R.string.near_room), near.v<TextView>(R.id.tv_top_title).text.toString())
        // The near list hides the area chip; the newest list below hides the distance chip
        // instead.
        assertEquals(View.GONE, near.v<View>(R.id.chk_area).visibility)
        // Nearest first.
        assertEquals((0..9).map { "$tag-$it" }, near.rows().map { it.title })
        near.v<SmartRefreshLayout>(R.id.srl).autoLoadMore()
        near.shows(12)

        // Row 3 of the room-type popup is 三室, which keeps only tag-5 and tag-11.
        near.pick(R.id.chk_room_type, "houseTypePopup", 3)
        near.shows(2)
        assertEquals("三室", near.v<TextView>(R.id.chk_room_type).text.toString())
        assertEquals(listOf("$tag-5", "$tag-11"), near.rows().map { it.title })
        // Row 2 of the distance popup is 3000m内, which also takes in the far three-room listing: 3
        // rows.
        near.pick(R.id.chk_distance, "distancePopup", 2)
        near.shows(3)
        assertEquals("3000m内", near.v<TextView>(R.id.chk_distance).text.toString())
        // Row 1 of the sort popup is 最新发布. The far listing was posted last, so it comes first.
        near.pick(R.id.chk_sort, "sortPopup", 1)
        settle { near.v<TextView>(R.id.chk_sort).text.toString() == "最新发布" && near.rows().first().title == "$tag-far" }

        // Newest: in the located district, newest first, a page of 10.
        val more = openNear(RoomType.MORE)
        // The newest list opens with none of the near list's filters and shows the far listing
        // first as the most recent post.
        more.shows(10)
        assertEquals(getString(R.string.new_post), more.v<TextView>(R.id.tv_top_title).text.toString())
        assertEquals(View.GONE, more.v<View>(R.id.chk_distance).visibility)
        assertEquals("$tag-far", more.rows().first().title)
    }

    @Test
    fun newestListFiltersByDistrictOfLocatedCity() {
        // A location with only adCode and district is enough here. Each row's district is the
        // numeric form of that adCode, 440305.
        UserMangerUtils.saveLocation(AMapLocation().apply { adCode = "440305"; district = "南山区" })
        val more = openNear(RoomType.MORE)
        more.until { more.rows().isNotEmpty() }
        assertTrue(more.rows().all { it.district == 440305 })
        assertEquals("南山区", more.v<TextView>(R.id.chk_area).text.toString())
        // The area popup offers the districts of the located city from assets/pcacode.json, once each.
        settle { NearRoomFragment::class.java.getDeclaredField("isOk").apply { isAccessible = true }.getBoolean(more) }
        // In the popup list asserted below, index 1 is 福田区 (440304) and index 2 is 南山区 (440305).
        more.pick(R.id.chk_area, "areaPopup", 1)
        more.until { more.rows().isNotEmpty() && more.rows().all { it.district == 440304 } }
        assertEquals("福田区", more.v<TextView>(R.id.chk_area).text.toString())
        more.pick(R.id.chk_area, "areaPopup", 2)
        val popup = NearRoomFragment::class.java.getDeclaredField("areaPopup").apply { isAccessible = true }.get(more) as ChoseTypePopup
        assertEquals(listOf("罗湖区", "福田区", "南山区", "宝安区", "龙岗区"), popup.list)
        more.until { more.rows().isNotEmpty() && more.rows().all { it.district == 440305 } }
    }

    private fun getString(id: Int) = app.getString(id)

    @Test
    fun searchIsSavedAndShownAsHistory() {
        val phone = register()
        loginAs(phone)
        val here = placeOfOwn()
        UserMangerUtils.saveLocation(here)
        val m = merchant()
        val word = "湖景${Random.nextInt(100000)}"
        postListing(m, "$word 两房", "2-1-1", here.longitude, here.latitude)
        postListing(m, "普通两房", "2-1-1", here.longitude, here.latitude)
        val near = openNear(RoomType.NEAR)
        near.shows(2)

        // A second tap within a second is ignored (debounced click): a person taps again.
        fun openSearch(): SearchSheetDialog {
            var d: SearchSheetDialog? = null
            settle {
                // Each try clicks the search icon only while no dialog tagged search exists, so a
                // click that the debounce drops is retried until the dialog shows.
                d = near.childFragmentManager.findFragmentByTag("search") as SearchSheetDialog?
                if (d == null) near.v<View>(R.id.iv_search).performClick()
                d?.view != null
            }
            return d!!
        }
        val search = openSearch()
        search.v<EditText>(R.id.et_search).setText(word)
        search.v<View>(R.id.tv_search).performClick()
        near.shows(1)
        assertEquals("$word 两房", near.rows()[0].title)
        assertEquals(word, near.v<TextView>(R.id.tv_top_title).text.toString())
        val dao = App.instance().appDataBase!!.searchDao()
        // The history is keyed by the user's phone. The DAO is polled until it holds exactly the
        // searched word.
        settle { runBlocking { dao.loadAllSearchHistory(phone) }.map { it.text } == listOf(word) }

        val again = openSearch()
        // The dialog reopens with the last search in its field.
        assertEquals(word, again.v<EditText>(R.id.et_search).text.toString())
        again.v<EditText>(R.id.et_search).setText("")
        val tags = again.v<TagFlowLayout>(R.id.id_flowlayout)
        // With the field cleared, the history shows one tag, the word; tapping it puts the word
        // back in the field.
        settle { tags.childCount == 1 }
        assertEquals(word, (tags.getChildAt(0) as TextView).text.toString())
        tags.getChildAt(0).performClick()
        assertEquals(word, again.v<EditText>(R.id.et_search).text.toString())
    }

    @Test
    fun searchHistoryOpensAfterUpgradeFromVersion3() {
        // Builds a version 3 fqw.db by hand, holding only a bare search_history table.
        app.deleteDatabase("fqw.db")
        app.openOrCreateDatabase("fqw.db", 0, null).use {
            it.execSQL("CREATE TABLE search_history (id INTEGER PRIMARY KEY, text TEXT)")
            it.version = 3
        }
        // Clearing the private INSTANCE field makes getRoomDatabase open the file built above
        // instead of reusing an instance already open. The query must then succeed and return no
        // rows.
        AppDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val dao = AppDataBase.getRoomDatabase(app)!!.searchDao()
        assertTrue(runBlocking { dao.loadAllSearchHistory("13800000000") }.isEmpty())
    }

    @Test
    fun fragmentContainerKeepsOneScreenWhenRecreated() {
        val intent = Intent(app, FragmentContainerActivity::class.java).putExtra("EXTRA_INT", 6)
            .putExtra("EXTRA_ENUM_TYPE", RoomType.MORE)
        // recreate restores the saved fragment. Idling the main looper runs pending transactions
        // before the tagged fragments are counted, so a second copy would show up here.
        val host = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, host.supportFragmentManager.fragments.count { it.tag == "fragment_container" })
    }

    @Test
    fun personDetailsTakeNoPictureWithoutAPath() {
        loginAs(MERCHANT_PHONE, MERCHANT_PASSWORD, 2)
        val details = Robolectric.buildActivity(PerSonDetailsActivity::class.java).setup().get()
        tapDebounced(details.findViewById(R.id.stv_info))
        // The picker request is taken from the shadow and answered with a gallery URI whose file
        // can't be read.
        val pick = shadowOf(details).nextStartedActivityForResult
        // A gallery picture whose file can't be read, as one still in the cloud.
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/404")))
        // No further activity for result may follow a picture without a readable path.
        assertNull(shadowOf(details).nextStartedActivityForResult)
    }

    @Test
    fun fragmentContainerOpensEachRoute() {
        loginAs(register())
        val routes = listOf(
            SettingFragment::class, ModifyPhoneFragment::class, BalanceFragment::class, FangQuanFragment::class,
            RechargeFragment::class, BankFragment::class, NearRoomFragment::class, HxFragment::class,
            FindBackFragment::class, ModifyPwdFragment::class
        )
        // The index in routes is the EXTRA_INT value, so the list order must match the container's
        // routing. Route 6 also needs a RoomType.
        routes.forEachIndexed { route, type ->
            val intent = Intent(app, FragmentContainerActivity::class.java).putExtra("EXTRA_INT", route)
            if (route == 6) intent.putExtra("EXTRA_ENUM_TYPE", RoomType.MORE)
            val host = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
            val shown = host.supportFragmentManager.findFragmentByTag("fragment_container")!!
            assertEquals("route $route", type.java, shown.javaClass)
            assertTrue(shown.isResumed)
        }
    }

    @Test
    fun mainShellNavigatesSavesLocationAndAsksForGps() {
        val (main, _) = openHome()
        val pager = main.findViewById<ViewPager2>(R.id.vp_user)
        // Each bottom menu item maps to a pager page, ending back on page 0.
        listOf(R.id.menu_see_room to 1, R.id.menu_rent_home to 2, R.id.menu_shop to 3, R.id.menu_mine to 4, R.id.menu_user_home to 0)
            .forEach { (item, page) ->
                main.findViewById<View>(item).performClick()
                assertEquals(page, pager.currentItem)
            }
        // The first fix is saved through UserMangerUtils. Its adCode 440305 is the 南山区 that the
        // home shows.
        settle { UserMangerUtils.getLocation() != null }
        assertEquals("440305", UserMangerUtils.getLocation()!!.adCode)
        assertTrue(AppCenter.isConfigured())

        // A failed fix with GPS off asks to open the location settings.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        System.setProperty("fjw.location.errorCode", "12")
        try {
            Robolectric.buildActivity(UserMainActivity::class.java).setup()
            settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        } finally {
            System.clearProperty("fjw.location.errorCode")
        }
        val decor = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(findText(decor, "请打开定位获取最近的房源信息") != null)
        // Confirming the dialog starts the system location settings screen.
        findText(decor, "确认")!!.performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started()!!.action)
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; it returns null
     * when none matches.
     */
    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun updateCheckParsesServerAnswer() {
        // The stand-in server offers versionCode 1, versionName 1.0.0: the installed 1 is current.
        openHome()
        settle { toast() == "已是最新版本" }
        // Setting the installed versionCode to 0 makes the offered 1 newer, so the next home open
        // reports 1.0.0.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 0
        openHome()
        settle { toast() == "发现新版本 1.0.0" }
    }
}
