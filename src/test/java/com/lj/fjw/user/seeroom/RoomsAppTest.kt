package com.lj.fjw.user.seeroom

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.lj.fjw.AppTest
import com.lj.fjw.loginregister.UserData
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Set-up and screen helpers shared by the tests of lists, listing detail and paying. */
abstract class RoomsAppTest : AppTest() {

    /** The seeded merchant's session, for posting listings. */
    fun merchant(): JsonObject =
        call("user/login/index", "username" to MERCHANT_PHONE, "password" to MERCHANT_PASSWORD)["data"].asJsonObject

    /** Posts a listing (stype 0 sale, 1 rent) in 南山区 as the merchant; returns its id. */
    fun postListing(
        m: JsonObject, stype: Int, title: String, price: Any, houseType: String = "2-1-1", video: String = ""
    ): Int {
        // stype picks the endpoint: 0 posts a sale, any other value posts a rental.
        call(
            if (stype == 0) "userb/pro/houseBidsPush" else "userb/pro/houseBidszf",
            "userauth" to m["userauth"].asString, "ukey" to m["ukey"].asString,
            "pics" to "${backend.url}img/t-1.png,${backend.url}img/t-2.png", "title" to title, "cellName" to "测试花园",
            "buildArea" to "80", "expectPrice" to price, "cash" to "1.5", "houseType" to houseType,
            "district" to 440305, "longitude" to 113.93, "latitude" to 22.53, "detailAdress" to "南山区测试路1号",
            "addPrice" to "押一付三", "zjnf" to 5, "fitment" to 1, "video" to video, "remarks" to "测试备注"
        )
        // The listing is found through the public search by title, so titles must be unique per
        // test.
        val list = call(if (stype == 0) "home/pro/index" else "home/pro/indexz", "sou" to title)["data"]
            .asJsonObject["list"].asJsonArray
        return list.map { it.asJsonObject }.first { it["title"].asString == title }["id"].asInt
    }

    /** A recharge of [yuan] paid through the backend's own pay notification. */
    fun recharge(user: UserData, yuan: Int) {
        val info = call(
            "user/account/recharge", "userauth" to user.userauth, "ukey" to user.ukey, "money" to yuan, "way" to 2
        )["data"].asJsonObject["payinfo"].asString
        // For this way, payinfo is a query string, and pay/notify takes its out_trade_no value.
        call("pay/notify", "no" to info.substringAfter("out_trade_no=").substringBefore("&"))
    }

    fun balance(user: UserData): String =
        call("user/message/account", "userauth" to user.userauth, "ukey" to user.ukey)["data"]
            .asJsonObject["user"].asJsonObject["balance"].asString

    /** Lets [ms] of clock pass on the main looper (animations, delayed posts). */
    fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Every view shown in any window (activities, dialogs, popups). */
    fun shownViews(): List<View> {
        // The hidden mViews list of WindowManagerGlobal is read by reflection, since no public API
        // lists every window root.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val roots = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        fun all(v: View): List<View> =
            if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else listOf(v)
        // The roots and the views are both filtered by isShown, so hidden windows and hidden
        // children drop out.
        return roots.filter { it.isShown }.flatMap { all(it) }.filter { it.isShown }
    }

    /** Taps the shown view with this text, as a finger would. */
    fun tapText(text: String) = shownViews().last { (it as? TextView)?.text?.toString() == text }.performClick()
}
