/*
 * Tests the favourites list. Favourites are added through the backend's follow call, then
 * CollectActivity is built and its list, search sheet, edit mode, paging and delete are driven
 * through its views. Titles are read from the PostRoomAdapter's data. The search helper opens the
 * sheet from the top-right icon, waits for its view, types the word and submits. After each
 * delete, the backend's own count is checked as well, so the screen and the server must agree.
 */
package com.lj.fjw.user.mine.collect

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lj.fjw.AppTest
import com.lj.fjw.R
import com.lj.fjw.merchant.PostRoomAdapter
import com.lj.fjw.ui.detail.RoomsDetailActivity
import com.lj.fjw.ui.dialog.SearchSheetDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CollectTest : AppTest() {

    /** Listing ids by title, from the backend's own list. */
    private fun listingIds(): Map<String, Int> =
        call("home/pro/indexxf", "limit" to 100)["data"].asJsonObject["list"].asJsonArray
            .associate { it.asJsonObject["title"].asString to it.asJsonObject["id"].asInt }

    private fun titles(activity: CollectActivity) = adapter(activity).data.map { it.title }
    private fun adapter(activity: CollectActivity) =
        activity.findViewById<RecyclerView>(R.id.rv).adapter as PostRoomAdapter

    /**
     * An empty word clears the search, and all favourites show again.
     */
    private fun search(activity: CollectActivity, word: String) {
        activity.findViewById<View>(R.id.iv_top_right).performClick()
        lateinit var dialog: SearchSheetDialog
        // The sheet is found by the tag "search" and is ready once its view exists.
        settle { (activity.supportFragmentManager.findFragmentByTag("search") as? SearchSheetDialog)?.also { dialog = it }?.view != null }
        dialog.requireView().findViewById<EditText>(R.id.et_search).setText(word)
        dialog.requireView().findViewById<View>(R.id.tv_search).performClick()
    }

    @Test
    fun searchesAndDeletesTwoFavourites() {
        val user = loginAs(register())
        val ids = listingIds()
        val mine = listOf("深大旁精装一房 拎包入住 近地铁", "后海学位房两房 带装修 随时看房", "科技园精装三房 近地铁 南北通透")
        // Follows the three listings by their ids.
        mine.forEach { call("home/pro/follow", "userauth" to user.userauth, "ukey" to user.ukey, "id" to ids[it]) }

        val activity = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        settle { titles(activity).size == 3 }
        // The list shows the newest follow first, the reverse of the follow order.
        assertEquals(mine.reversed(), titles(activity))

        search(activity, "后海")
        settle { titles(activity) == listOf("后海学位房两房 带装修 随时看房") }
        search(activity, "")
        settle { titles(activity).size == 3 }

        // Edit, tick the first two rows, delete.
        activity.findViewById<View>(R.id.tv_edit).performClick()
        settle { activity.findViewById<View>(R.id.ll_bottom).visibility == View.VISIBLE }
        val rv = activity.findViewById<RecyclerView>(R.id.rv)
        // Rows 0 and 1 are mine[2] and mine[1], so deleting them leaves mine[0].
        rv.row(0).findViewById<CheckBox>(R.id.chk_chose).performClick()
        rv.row(1).findViewById<CheckBox>(R.id.chk_chose).performClick()
        activity.findViewById<View>(R.id.tv_delete).performClick()
        settle { titles(activity) == listOf(mine[0]) }
        // Deleting ends edit mode: the bottom bar hides and the button reads "编辑" again.
        settle { activity.findViewById<View>(R.id.ll_bottom).visibility == View.GONE }
        assertEquals("编辑", activity.findViewById<TextView>(R.id.tv_edit).text.toString())
        val left = call("user/pespoke/index", "userauth" to user.userauth, "ukey" to user.ukey)["data"].asJsonObject
        // rcount on the server agrees: one favourite left.
        assertEquals(1, left["rcount"].asInt)
    }

    @Test
    fun opensDetailLoadsMorePagesAndDeletesAllSelected() {
        // Eleven favourites need more listings than the seed has: the merchant posts three.
        val m = call("user/login/index", "username" to MERCHANT_PHONE, "password" to MERCHANT_PASSWORD)["data"].asJsonObject
        // Three posts whose titles and addresses differ by n.
        repeat(3) { n ->
            call("userb/pro/houseBidsPush", "userauth" to m["userauth"].asString, "ukey" to m["ukey"].asString,
                "pics" to "a.png", "title" to "收藏分页测试房源${n}", "cellName" to "测试小区", "buildArea" to 80,
                "expectPrice" to 300, "cash" to 1, "houseType" to "2-1-1", "district" to 440118,
                "longitude" to 113.6, "latitude" to 23.3, "detailAdress" to "增城区测试路${n}号", "addPrice" to "年付", "zjnf" to 2)
        }
        val user = loginAs(register())
        // 11 favourites, one more than the first page of 10.
        val ids = listingIds().values.take(11)
        ids.forEach { call("home/pro/follow", "userauth" to user.userauth, "ukey" to user.ukey, "id" to it) }

        val activity = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        val srl = activity.findViewById<SmartRefreshLayout>(R.id.srl)
        // The first page is complete: 10 rows, with the refresh layout back to idle.
        settle { adapter(activity).data.size == 10 && srl.state == RefreshState.None }
        val rv = activity.findViewById<RecyclerView>(R.id.rv)
        rv.row(0).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RoomsDetailActivity::class.java.name, started.component!!.className)
        // Row 0 is the newest favourite, the last id followed, and its id is passed as EXTRA_INT.
        assertEquals(ids.last(), started.getIntExtra("EXTRA_INT", -1))

        // Loads page 2, which brings the 11th row.
        srl.autoLoadMore()
        settle { adapter(activity).data.size == 11 && srl.state == RefreshState.None }

        // A row of the second page ticks itself; select all covers both pages; deleting leaves none.
        activity.findViewById<View>(R.id.tv_edit).performClick()
        settle { activity.findViewById<View>(R.id.ll_bottom).visibility == View.VISIBLE }
        rv.row(10).findViewById<CheckBox>(R.id.chk_chose).performClick()
        // Only row 10 is checked.
        assertEquals(listOf(10), adapter(activity).data.indices.filter { adapter(activity).data[it].checked })
        activity.findViewById<CheckBox>(R.id.chk_all).performClick()
        // Select all checks all 11 rows, across both pages.
        assertEquals(11, adapter(activity).data.count { it.checked })
        activity.findViewById<View>(R.id.tv_delete).performClick()
        settle { adapter(activity).data.isEmpty() }
        val left = call("user/pespoke/index", "userauth" to user.userauth, "ukey" to user.ukey)["data"].asJsonObject
        assertEquals(0, left["rcount"].asInt)
    }
}
