/*
 * Robolectric tests for the user home's shop tab and the pages around it. Most tests build
 * UserMainActivity, pick the shop item in the bottom navigation and find the embedded WebView by
 * walking the view tree. They then check the loaded URL, the JavaScript interface registered as
 * "mall", the toolbar's back and right-hand buttons, the title and the "refreshMain" LiveEventBus
 * event. Two more tests follow the mine tab's shop-order entry into EasyWebActivity and look up
 * PushService by the push SDK's service action. Tests that need a logged-in user call
 * loginAs(register()) before they read the token.
 */
package com.lj.fjw.user.shop

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.flyco.tablayout.SegmentTabLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.AppTest
import com.lj.fjw.R
import com.lj.fjw.base.EasyWebActivity
import com.lj.fjw.jpush.PushService
import com.lj.fjw.loginregister.LoginActivity
import com.lj.fjw.user.UserMainActivity
import com.lj.fjw.user.mine.UserMineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ShopTest : AppTest() {

    /**
     * Expected store home, "#/" included; product pages in the navigation test are built by
     * appending to it.
     */
    private val store = "http://store.example/#/"
    /**
     * A getter, so each access asks Robolectric for the Application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start, resume and visible, so its fragments are
     * attached when a test looks them up.
     */
    private fun userMain(): UserMainActivity =
        Robolectric.buildActivity(UserMainActivity::class.java).setup().get()

    /** The user home with the shop tab chosen, as a tap on 商城 does. */
    private fun openShop(): ShopFragment {
        val main = userMain()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view_user).selectedItemId = R.id.menu_shop
        // The wait covers a fragment transaction that may not have run yet; single() below fails
        // the test if more than one ShopFragment is attached.
        waitUntil { main.supportFragmentManager.fragments.any { it is ShopFragment && it.isResumed } }
        return main.supportFragmentManager.fragments.filterIsInstance<ShopFragment>().single()
    }

    /**
     * Depth-first search for the first WebView. A child branch without one throws, runCatching
     * turns that into null and the search moves on; if no child holds one, firstNotNullOf throws
     * and that error propagates up.
     */
    private fun webIn(view: View): WebView = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOf { i -> runCatching { webIn(view.getChildAt(i)) }.getOrNull() }
        else -> error("no WebView")
    }


    @Test
    fun shopLoadsStoreAndBridgeAnswersUserToken() {
        val web = webIn(openShop().requireView().findViewById(R.id.linearLayout))
        assertEquals(store, shadowOf(web).lastLoadedUrl)
        // The cast fails the test unless the object registered under "mall" is an
        // AndroidInterface.
        val mall = shadowOf(web).getJavascriptInterface("mall") as AndroidInterface
        assertEquals("未登录", mall.userToken())

        val user = loginAs(register())
        // The same interface object, taken before login, now reports the new credentials, so it
        // reads the login state on each call.
        assertEquals("userauth=${user.userauth};ukey=${user.ukey}", mall.userToken())
    }

    @Test
    fun bridgeGivesNoTokenToAPageOffTheStore() {
        loginAs(register())
        val web = webIn(openShop().requireView())
        // A logged-in user still gets 未登录 once the WebView has moved off the store, so the answer
        // depends on the page that is shown.
        web.loadUrl("http://news.example/")
        assertEquals("未登录", (shadowOf(web).getJavascriptInterface("mall") as AndroidInterface).userToken())
    }

    @Test
    fun bridgeLoginOpensLoginOnUserTab() {
        val web = webIn(openShop().requireView())
        (shadowOf(web).getJavascriptInterface("mall") as AndroidInterface).login()

        // nextStartedActivity takes the oldest intent started through the application, which here
        // is the one login() fired.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        waitUntil { login.findViewById<SegmentTabLayout>(R.id.tab_login) != null }
        assertEquals(0, login.findViewById<SegmentTabLayout>(R.id.tab_login).currentTab)
    }

    @Test
    fun backHomeAndRefreshMainNavigateTheStore() {
        val shop = openShop()
        val web = webIn(shop.requireView())
        // the page went on from the store to a product
        shadowOf(web).pushEntryToHistory(store)
        shadowOf(web).pushEntryToHistory(store + "goods/1")
        tapDebounced(shop.requireView().findViewById(R.id.iv_back))
        assertEquals(store, web.url)

        web.loadUrl(store + "goods/2")
        // Off the store home, tv_right reads 首页 and a tap reloads the store URL.
        assertEquals("首页", shop.requireView().findViewById<TextView>(R.id.tv_right).text)
        tapDebounced(shop.requireView().findViewById(R.id.tv_right))
        assertEquals(store, shadowOf(web).lastLoadedUrl)

        web.loadUrl(store + "goods/3")
        LiveEventBus.get<Boolean>("refreshMain").post(true)
        // The event may be delivered after post() returns, hence waitUntil instead of a direct
        // assert.
        waitUntil { shadowOf(web).lastLoadedUrl == store }
    }

    @Test
    fun pageTitleIsCutToTenCharacters() {
        val shop = openShop()
        val web = webIn(shop.requireView())
        val title = shop.requireView().findViewById<TextView>(R.id.toolbar_title)
        // The 13-character title keeps its first 10 characters plus "..."; the 3-character title
        // below is shown unchanged.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "房企网商城精选好物限时特惠")
        assertEquals("房企网商城精选好物限...", title.text.toString())
        shadowOf(web).webChromeClient.onReceivedTitle(web, "购物车")
        assertEquals("购物车", title.text.toString())
    }

    @Test
    fun mineShopOrderOpensEasyWebWithItsUrl() {
        loginAs(register())
        val main = userMain()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<UserMineFragment>().single()
        tapDebounced(mine.requireView().findViewById(R.id.tv_shop_order))

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(EasyWebActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(EasyWebActivity::class.java, intent).setup().get()
        val web = webIn(page.findViewById(R.id.fl_easy_web))
        assertEquals("http://shop.mall.example/#/order", shadowOf(web).lastLoadedUrl)
        shadowOf(web).webChromeClient.onReceivedTitle(web, "我的订单")
        assertEquals("我的订单", page.findViewById<TextView>(R.id.common_tv_title).text.toString())
    }

    @Test
    fun pushServiceAnswersThePushSdkAction() {
        // Robolectric's package manager resolves the intent from the merged manifest, so this
        // passes only if PushService declares a filter for this action.
        val found = app.packageManager.queryIntentServices(
            Intent("cn.jiguang.user.service.action").setPackage(app.packageName), 0
        )
        assertTrue(found.any { it.serviceInfo.name == PushService::class.java.name })
    }
}
