/*
 * Hosts the user-side main screen. It shows five fragments in a ViewPager2 that only the bottom
 * navigation can switch. initView also starts location tracking, checks for an app update and
 * starts AppCenter analytics and crash reporting once per process. Each location result sets
 * locationSuccess, and onResume reads that flag to restart a failed lookup. postedAdCode keeps the
 * same district from being broadcast twice in a row. The update check posts to ApiUser.updateApp
 * and turns the JSON reply into an Update.
 */
package com.lj.fjw.user

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.viewpager2.widget.ViewPager2
import com.amap.api.location.AMapLocation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.adapter.FragmentViewPager2Adapter
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.merchant.mine.PostType
import com.lj.fjw.update.ToastCallBack
import com.lj.fjw.update.UpdateAppRE
import com.lj.fjw.user.home.UserHomeFragment
import com.lj.fjw.user.mine.UserMineFragment
import com.lj.fjw.user.seeroom.SeeRoomOrRentFragment
import com.lj.fjw.user.shop.ShopFragment
import com.lj.fjw.util.LocationHelper
import com.lj.fjw.util.LocationResult
import com.lj.fjw.util.LocationUtils
import com.lj.fjw.util.UserMangerUtils
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import org.lzh.framework.updatepluginlib.UpdateBuilder
import org.lzh.framework.updatepluginlib.UpdateConfig
import org.lzh.framework.updatepluginlib.base.UpdateParser
import org.lzh.framework.updatepluginlib.base.UpdateStrategy
import org.lzh.framework.updatepluginlib.model.CheckEntity
import org.lzh.framework.updatepluginlib.model.Update
import java.util.HashMap

class UserMainActivity : BaseActivity(R.layout.user_main_activity),
    BottomNavigationView.OnNavigationItemSelectedListener {
    override fun useToolbar(): Boolean  = false
    private var locationHelper:LocationHelper?  = null
    /**
     * Set true on each success and false on each error. While it is false, every onResume restarts
     * the location helper, so a failed lookup is retried whenever the screen returns.
     */
    private var locationSuccess = false
    /**
     * The adCode last broadcast on TAG_POST_LOCATION. For example, fixes with adCodes A, A, B post
     * only the first and third. Because it starts null, the first fix is posted unless its adCode
     * is also null.
     */
    private var postedAdCode: String? = null
    override fun initView(savedInstanceState: Bundle?) {
        //去除 BottomNavigationView 默认着色
        findViewById<BottomNavigationView>(R.id.bottom_navigation_view_user)
            .itemIconTintList = null
        // The getColorStateList overload that takes a theme exists only from API 23, so older
        // devices use the one-argument form.
        val colorStateList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resources.getColorStateList(
                R.color.text_color_user_bottom_view,
                theme
            )
        } else {
            resources.getColorStateList(R.color.text_color_user_bottom_view)
        }
        findViewById<BottomNavigationView>(R.id.bottom_navigation_view_user)
            .itemTextColor = colorStateList
        ImmersionBar.with(this).init()
        // The list order fixes the page indexes used in onNavigationItemSelected: 0 home, 1
        // Housing, 2 Rent, 3 shop, 4 mine.
        findViewById<ViewPager2>(R.id.vp_user).adapter =
            FragmentViewPager2Adapter(
                mutableListOf(
                    UserHomeFragment(),
                    SeeRoomOrRentFragment.newInstance(PostType.Housing),
                    SeeRoomOrRentFragment.newInstance(PostType.Rent),
                    ShopFragment(),
                    UserMineFragment()
                ),
                this
            )
        // Swiping is turned off, so pages change only through the bottom navigation.
        findViewById<ViewPager2>(R.id.vp_user).isUserInputEnabled = false
        // A limit of 5 covers every other page of the five, so the fragments are kept instead of
        // being recreated when the user switches tabs.
        findViewById<ViewPager2>(R.id.vp_user).offscreenPageLimit = 5
        findViewById<BottomNavigationView>(R.id.bottom_navigation_view_user)
            .setOnNavigationItemSelectedListener(this)
        // The helper is registered as an observer of this activity's lifecycle before its result
        // listener is set.
        locationHelper = LocationHelper(this).also {lifecycle.addObserver(it) }
        locationHelper!!.setLocationResultListener { result ->
            when (result) {
                is LocationResult.Success -> {
                    locationSuccess = true
                    // This assumes the success data is an AMapLocation. Any other type throws
                    // ClassCastException here.
                    val value = result.data as AMapLocation
                    println(value)
                    // The location is saved on every success, even when the adCode check below
                    // skips the broadcast.
                    UserMangerUtils.saveLocation(value)
                    // A fix in the district already posted is not a new location.
                    if (value.adCode != postedAdCode) {
                        postedAdCode = value.adCode
                        LiveEventBus.get<AMapLocation>("TAG_POST_LOCATION").post(value)
                    }
                }
                is LocationResult.Error ->{
                    locationSuccess = false
                    //显示提示用户需要设置定位的弹窗
                    if (!LocationUtils.isGpsEnabled()) {
                        QMUIDialog.MessageDialogBuilder(this)
                            .setTitle("提示")
                            .setMessage("请打开定位获取最近的房源信息")
                            .addAction("取消") { dialog, _ ->
                                dialog.dismiss()
                            }
                            .addAction(0, "确认", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                                dialog.dismiss()
                                LocationUtils.openGpsSettings()
                            }
                            .create()
                            .show()
                    }
                }
                else -> {}
            }

        }
        // The update check runs each time initView runs, including when the activity is recreated.
        checkAppVersion()
        // The isConfigured guard keeps AppCenter from being started again when this activity is
        // created a second time in the same process.
        if (!AppCenter.isConfigured()) {
            AppCenter.start(
                application, "YOUR_APPCENTER_APP_SECRET",
                Analytics::class.java, Crashes::class.java
            )
        }

    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_user_home -> {
                // Each menu id maps to the page index set in initView. Passing false switches
                // pages without the smooth-scroll animation.
                findViewById<ViewPager2>(R.id.vp_user).setCurrentItem(0, false)
            }
            R.id.menu_mine -> {
                findViewById<ViewPager2>(R.id.vp_user).setCurrentItem(4, false)
            }
            R.id.menu_shop -> {
                findViewById<ViewPager2>(R.id.vp_user).setCurrentItem(3, false)
            }
            R.id.menu_rent_home -> {
                findViewById<ViewPager2>(R.id.vp_user).setCurrentItem(2, false)
            }
            R.id.menu_see_room -> {
                findViewById<ViewPager2>(R.id.vp_user).setCurrentItem(1, false)
            }
        }
        // Returning true marks the tapped item as selected, even for ids not handled above.
        return true
    }

    /**
     * One lazily created instance serves as both the download callback and the check callback.
     */
    private val callback: ToastCallBack by lazy {
        ToastCallBack()
    }

    private fun checkAppVersion() {
        createUpdateBuilder().check()
    }

    private fun createUpdateBuilder(): UpdateBuilder { //建造者模式
        val updateBuilder = UpdateBuilder.create(createNewConfig())
        updateBuilder.setDownloadCallback(callback)
        updateBuilder.setCheckCallback(callback)
        return updateBuilder
    }

    private fun createNewConfig(): UpdateConfig {
        try {
            applicationContext.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    val params: MutableMap<String, String> =
        HashMap()
        // Sent as the POST parameters of the check request.
        params["type"] = "0"

        val url =
            ApiUser.updateApp + "/?id=8"
        val checkEntity = CheckEntity().setMethod("POST").setUrl(url).setParams(params)
        // If the reply fails to parse into an UpdateAppRE or its code is not 200, parse still
        // returns an Update, and only its ignore flag is set.
        return UpdateConfig.createConfig().setCheckEntity(checkEntity).setUpdateParser(object : UpdateParser() {
        @Throws(Exception::class)
        override fun parse(httpResponse: String): Update? {
            val gson = Gson()
            val re: UpdateAppRE? = gson.fromJson(httpResponse, UpdateAppRE::class.java)
            val update = Update()
            if (re != null&& 200==re.code) {
                val item =   re.data.about
                update.setUpdateUrl(item.url)
                //新版本的VersionCode,这里一定要比当前的本地版本高
                update.setVersionCode(item.versionCode!!)
                // The version name is taken from the item's icon field.
                update.setVersionName(item.icon)
                //更新内容
                update.setUpdateContent(item.description)
                //是不是强制更新
                update.isForced = item.force?.let{
                    1 == item.force
                }?:false
            }
            update.setIgnore(false)
            return update
        }
    }).setUpdateStrategy(object : UpdateStrategy() {
        //是否自动安装
        override fun isAutoInstall(): Boolean {
            return true
        }

        //显示下载进度
        override fun isShowDownloadDialog(): Boolean {
            return true
        }

        //显示更新弹窗
        override fun isShowUpdateDialog(update: Update): Boolean {
            return false
        }

    })
    }

    override fun onResume() {
        super.onResume()
        // Restarts only after a failed or missing fix. Once a location has succeeded, later
        // resumes leave the helper alone.
        if (!locationSuccess){
            locationHelper?.restart()
        }

    }
}
