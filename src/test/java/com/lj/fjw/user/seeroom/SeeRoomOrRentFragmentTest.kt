/*
 * Tests the buy and rent listing lists against the test backend, using listings posted by the
 * seeded merchant under a title key unique to the test. Each list is hosted in a bare activity,
 * and a 深圳市南山区 location posted on the event bus makes it load. The search sheet, the filter
 * popups, paging, the city picker and the district popup are driven through their real views.
 * Because filter bars and popups animate, steps let simulated time pass, and reload waits for the
 * adapter's change notice before results are read.
 */
package com.lj.fjw.user.seeroom

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.amap.api.location.AMapLocation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.merchant.PostRoomData
import com.lj.fjw.merchant.mine.PostType
import com.lj.fjw.ui.detail.RoomsDetailActivity
import com.lj.fjw.ui.dialog.SearchSheetDialog
import com.lj.fjw.user.UserMainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A bare screen to hold one list, so no other location reports reach it than the test's. */
class ListHostActivity : AppCompatActivity()

/**
 * Tests share the backend between runs, so they assert on rows matching their own key or district
 * rather than on totals.
 */
class SeeRoomOrRentFragmentTest : RoomsAppTest() {

    /** The buy or rent list, loaded for the location the main screen reports (深圳市南山区). */
    private fun openTab(type: PostType): SeeRoomOrRentFragment {
        val activity = Robolectric.buildActivity(ListHostActivity::class.java).setup().get()
        val fragment = SeeRoomOrRentFragment.newInstance(type)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The location is posted only after isOk turns true, and the list is expected to fill from
        // that report.
        waitUntil { fragment.isOk }
        LiveEventBus.get<AMapLocation>("TAG_POST_LOCATION").post(AMapLocation().apply {
            city = "深圳市"; district = "南山区"; adCode = "440305"
        })
        waitUntil { rows(fragment).isNotEmpty() }
        assertEquals("深圳市", fragment.requireView().findViewById<TextView>(R.id.tv_location_city).text.toString())
        assertEquals("南山区", fragment.requireView().findViewById<CheckBox>(R.id.chk_area).text.toString())
        return fragment
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows(f: SeeRoomOrRentFragment) =
        (f.requireView().findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<PostRoomData, *>).data

    /** Runs [action] and waits until the list was reloaded and the refresh header closed. */
    private fun reload(f: SeeRoomOrRentFragment, action: () -> Unit) {
        val adapter = f.requireView().findViewById<RecyclerView>(R.id.rv).adapter!!
        // Only a full onChanged counts as a reload; range notices such as item inserts leave
        // changed false.
        var changed = false
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                changed = true
            }
        }
        adapter.registerAdapterDataObserver(observer)
        action()
        // The first second of clock lets the action's request and animations run, and the second
        // lets the refresh header close.
        passTime(1000)
        waitUntil { changed }
        adapter.unregisterAdapterDataObserver(observer)
        passTime(1000)
    }

    /** Searches [key] through the search sheet, picks row [option] of a filter's popup, loads page 2. */
    private fun searchFilterAndPage(f: SeeRoomOrRentFragment, key: String, filter: Int, option: Int) {
        f.requireView().findViewById<TextView>(R.id.et_search).performClick()
        waitUntil { f.childFragmentManager.findFragmentByTag("search")?.view != null }
        val sheet = f.childFragmentManager.findFragmentByTag("search") as SearchSheetDialog
        sheet.requireView().findViewById<EditText>(R.id.et_search).setText(key)
        reload(f) { sheet.requireView().findViewById<TextView>(R.id.tv_search).performClick() }
        // The search matches 12 of this test's listings, but the first page holds 10 rows.
        assertEquals(10, rows(f).size)
        assertTrue(rows(f).all { key in it.title })

        reload(f) {
            f.requireView().findViewById<CheckBox>(filter).performClick()
            // Waits for the filter's popup, which is read from all shown windows since it lives in
            // its own window.
            passTime(1000) // the bar collapses, then the filter's popup opens
            val popup = shownViews().filterIsInstance<RecyclerView>().last { it.id == R.id.rv_chose_popup }
            popup.findViewHolderForAdapterPosition(option)!!.itemView.performClick()
        }
        // The filter leaves 11 matches, so the first page still holds 10 rows.
        assertEquals(10, rows(f).size)

        f.requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoLoadMore()
        passTime(1000)
        // Loading more appends page 2, which has the 11th match.
        waitUntil { rows(f).size == 11 }
        assertTrue(rows(f).all { key in it.title })
    }

    @Test
    fun buyListSearchesFiltersByPriceAndPages() {
        val phone = register()
        loginAs(phone)
        // Builds the key from six digits of a fresh phone, so the search matches only the listings
        // posted here.
        val key = "买测" + newPhone().takeLast(6)
        val m = merchant()
        repeat(11) { postListing(m, 0, "$key 号房$it", 60) }
        // The 150 listing matches the search but falls outside the price filter chosen below.
        postListing(m, 0, "$key 高价", 150)

        val f = openTab(PostType.Housing)
        val banner = f.requireView().findViewById<ViewGroup>(R.id.banner_view)
        // The banner's ViewPager2 is expected to hold 3 pages.
        assertEquals(3, (0 until banner.childCount).map { banner.getChildAt(it) }.filterIsInstance<ViewPager2>()
            .first().adapter!!.itemCount)
        assertTrue(rows(f).all { it.district == 440305 && it.stype == 0 })

        searchFilterAndPage(f, key, R.id.chk_price, 3) // 50-100万
        assertEquals("50-100万", f.requireView().findViewById<CheckBox>(R.id.chk_price).text.toString())
        // Only the eleven listings priced at 60 remain after the 50-100万 filter, which is popup
        // option 3.
        assertTrue(rows(f).all { it.expectPrice == "60" })

        // The search is kept in the history the sheet shows next time.
        f.requireView().findViewById<TextView>(R.id.et_search).performClick()
        // Reopening the sheet lists the last search among its history tags.
        waitUntil {
            val tags = f.childFragmentManager.findFragmentByTag("search")?.view?.findViewById<TagFlowLayout>(R.id.id_flowlayout)
            tags != null && (0 until tags.childCount).any { (tags.getChildAt(it) as? TextView)?.text == key }
        }

        // A row opens its listing.
        f.requireView().findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RoomsDetailActivity::class.java.name, started.component!!.className)
        // The detail screen gets the tapped row's listing id as EXTRA_INT.
        assertEquals(rows(f)[0].id, started.getIntExtra("EXTRA_INT", -1))
    }

    @Test
    fun rentListFiltersByRoomTypeAndPages() {
        val key = "租测" + newPhone().takeLast(6)
        val m = merchant()
        // Eleven two-room rentals with prices from 1500 to 1510, plus one one-room listing that
        // the room filter removes.
        repeat(11) { postListing(m, 1, "$key 两室$it", 1500 + it, "2-1-1") }
        postListing(m, 1, "$key 一室", 1200, "1-0-1")

        val f = openTab(PostType.Rent)
        assertTrue(rows(f).all { it.district == 440305 && it.stype == 1 })
        // Option 2 of the room type popup is 二室, matched below by a house type starting with 2-.
        searchFilterAndPage(f, key, R.id.chk_room_type, 2) // 二室
        assertTrue(rows(f).all { it.houseType.startsWith("2-") })
    }

    @Test
    fun cityPickerListsTheCitysDistrictsToFilterBy() {
        val f = openTab(PostType.Housing)
        f.requireView().findViewById<TextView>(R.id.tv_location_city).performClick()
        val picker: Dialog = ShadowDialog.getLatestDialog()
        picker.findViewById<NumberPicker>(R.id.pickerview_options1).value = 1 // 广东省
        picker.findViewById<NumberPicker>(R.id.pickerview_options2).value = 1 // 深圳市
        picker.findViewById<TextView>(R.id.pickerview_submit).performClick()
        assertEquals("深圳市", f.requireView().findViewById<TextView>(R.id.tv_location_city).text.toString())
        // Picking a city resets the area filter to 请选择 until a district is chosen.
        assertEquals("请选择", f.requireView().findViewById<CheckBox>(R.id.chk_area).text.toString())

        f.requireView().findViewById<CheckBox>(R.id.chk_area).performClick()
        passTime(1000)
        tapText("福田区")
        passTime(1000)
        // The list reloads for 福田区, whose rows carry district 440304.
        waitUntil { rows(f).isNotEmpty() && rows(f).all { it.district == 440304 } }
        assertEquals("福田区", f.requireView().findViewById<CheckBox>(R.id.chk_area).text.toString())
    }

    @Test
    fun chosenDistrictOutlastsRepeatedFixes() {
        val main = Robolectric.buildActivity(UserMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.menu_see_room).performClick()
        // The list is reached through the main screen's tab, so it gets the device's own location
        // reports rather than a posted one.
        val f = main.supportFragmentManager.findFragmentByTag("f1") as SeeRoomOrRentFragment
        settle { rows(f).isNotEmpty() && f.requireView().findViewById<CheckBox>(R.id.chk_area).text.toString() == "南山区" }
        reload(f) {
            f.requireView().findViewById<CheckBox>(R.id.chk_area).performClick()
            passTime(1000)
            tapText("福田区")
        }
        assertTrue(rows(f).isNotEmpty() && rows(f).all { it.district == 440304 })

        // The device goes on reporting 南山区 every 5 s: no new location, so the choice stays.
        runClock(12)
        assertTrue(rows(f).isNotEmpty() && rows(f).all { it.district == 440304 })
        assertEquals("福田区", f.requireView().findViewById<CheckBox>(R.id.chk_area).text.toString())
        f.requireView().findViewById<CheckBox>(R.id.chk_area).performClick()
        passTime(1000)
        // Reopening the district popup shows 福田区 once, and no district appears twice after the
        // repeated reports.
        val areas = (shownViews().filterIsInstance<RecyclerView>().last { it.id == R.id.rv_chose_popup }.adapter as BaseQuickAdapter<*, *>).data
        assertTrue("福田区" in areas)
        assertEquals(areas.distinct(), areas)
    }
}
