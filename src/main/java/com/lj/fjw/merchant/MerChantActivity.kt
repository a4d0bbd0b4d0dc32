/*
 * Hosts the merchant's two tab pages and allows posting only after a real-name verification check.
 * initData binds a location helper to the lifecycle and stores each successful fix. initView
 * connects a non-swipeable ViewPager2 to a radio group and starts App Center once. Tapping the add
 * icon shows a loader and calls getData, which fetches user info and then, by verification status,
 * opens the status screen, shows the post-type chooser or sends the user to verification. Choosing
 * one type in that chooser opens PostActivity as Housing or Rent with NEW status.
 */
package com.lj.fjw.merchant

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.rxLifeScope
import androidx.viewpager2.widget.ViewPager2
import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.lj.fjw.R
import com.lj.fjw.adapter.FragmentViewPager2Adapter
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.http.msg
import com.lj.fjw.merchant.main.MerchantMainFragment
import com.lj.fjw.merchant.mine.MerchantMineFragment
import com.lj.fjw.merchant.mine.PostStatus
import com.lj.fjw.merchant.mine.PostType
import com.lj.fjw.ui.dialog.ChoseDialog
import com.lj.fjw.ui.dialog.DialogDetails
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.home.VerifiedActivity
import com.lj.fjw.user.home.VerifiedMsgActivity
import com.lj.fjw.user.mine.UserInfoRE
import com.lj.fjw.util.LocationHelper
import com.lj.fjw.util.LocationResult
import com.lj.fjw.util.UserMangerUtils
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class MerChantActivity : BaseActivity(R.layout.merchan_activity) {

    /**
     * Created on first use; initListener sets its listener and items, and getData shows it only
     * for verified users.
     */
    private val choseDialog: ChoseDialog by lazy {
        ChoseDialog()
    }
    /**
     * Latest verification code from user info; the starting -1 matches no branch in getData, so
     * nothing opens until a response supplies rz.
     */
    private var verifyStatus: Int = -1
    override fun useToolbar(): Boolean {
        return false
    }

    /**
     * Adding the helper as a lifecycle observer lets it follow the activity's lifecycle; each
     * Success result is stored through UserMangerUtils.
     */
    override fun initData(extras: Bundle?) {
        val helper = LocationHelper(this)
        lifecycle.addObserver(helper)
        helper.setLocationResultListener { result ->
            when (result) {
                is LocationResult.Success -> {
                    // This cast throws if a Success ever carries data of another type.
                    val location = result.data as AMapLocation
                    UserMangerUtils.saveLocation(location)
                }
                is LocationResult.Error -> {

                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        // List order fixes the page indices: 0 is the main fragment and 1 the mine fragment,
        // matching the setCurrentItem calls below.
        val mList = mutableListOf<Fragment>(MerchantMainFragment(), MerchantMineFragment())
        val adapter = FragmentViewPager2Adapter(mList, this)
        // With swiping off, pages change only through the radio group.
        findViewById<ViewPager2>(R.id.vp_merchant).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.vp_merchant).adapter = adapter
        // Each tab switch jumps without animation and re-inits the status bar, with dark icons on
        // the room page and light icons on the mine page.
        findViewById<RadioGroup>(R.id.rgp_merchant).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_room -> {
                    ImmersionBar.with(this).statusBarDarkFont(true).init()
                    findViewById<ViewPager2>(R.id.vp_merchant).setCurrentItem(0, false)
                }
                R.id.rb_mine -> {
                    ImmersionBar.with(this).statusBarDarkFont(false).init()
                    findViewById<ViewPager2>(R.id.vp_merchant).setCurrentItem(1, false)
                }
            }
        }
        // The guard stops a recreated activity from calling start a second time.
        if (!AppCenter.isConfigured()) {
            AppCenter.start(
                application, "<APP_CENTER_SECRET>",
                Analytics::class.java, Crashes::class.java
            )
        }
    }

    override fun initListener() {
        super.initListener()
        val fyMessage = getString(R.string.post_fangyuan_message)
        val zfMessage = getString(R.string.post_zhufang_message)
        val items =
            mutableListOf(DialogDetails(fyMessage), DialogDetails(zfMessage))
        // Indices follow the items list: 0 is the fangyuan message and 1 the zhufang message.
        choseDialog.setChoseItemListener {
            // An empty or multi-item selection does nothing.
            if (it.size == 1) when (it[0]) {
                0 -> {
                    startActivity(
                        Intent(
                            this@MerChantActivity,
                            PostActivity::class.java
                        ).apply {
                            putExtra(
                                "EXTRA_ENUM_TYPE",
                                PostType.Housing
                            )
                            putExtra(
                                "EXTRA_ENUM_STATUS",
                                PostStatus.NEW
                            )
                        }
                    )
                }
                1 -> {
                    startActivity(
                        Intent(
                            this@MerChantActivity,
                            PostActivity::class.java
                        ).apply {
                            putExtra(
                                "EXTRA_ENUM_TYPE",
                                PostType.Rent
                            )
                            putExtra(
                                "EXTRA_ENUM_STATUS",
                                PostStatus.NEW
                            )
                        }
                    )
                }
            }
        }
        // Supplies the title and both items; the dialog is shown later from getData.
        choseDialog.init(this, getString(R.string.plz_post_type), items)

        findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            // getData dismisses the loading indicator once the response or an error arrives.
            showLoading()
            getData()
        }
    }

    /**
     * Runs in rxLifeScope, tied to the activity's lifecycle; the first block handles success, and
     * the second handles any thrown error by hiding the loader and toasting its message.
     */
    fun getData() {
        rxLifeScope.launch({
            // Suspends until the user info arrives, parsed by UserInfoParser into UserInfoRE.
            val re = RxHttp.get(ApiUser.userInfo).await<UserInfoRE>(UserInfoParser())
            dismissLoading()
            // A null rz leaves verifyStatus unchanged, so a later tap reuses the value from an
            // earlier response.
            re.user.rz?.let { verifyStatus = it }
            // 0: verification pending, 1: verified, 2: verification failed, 3: not verified
            when (verifyStatus) {
                0 -> {
                    // Pending status opens the message screen, passing the pending text and 0 as
                    // extras, not the verification form.
                    ActivityUtils.startActivity(
                        bundleOf("EXTRA_STRING" to "认证中", "EXTRA_INT" to 0),
                        VerifiedMsgActivity::class.java
                    )
                }
                1 -> {
                    // Only a verified user reaches the post-type chooser.
                    choseDialog.show()
                }
                2 -> {
                    // Failed and unverified cases both toast and open VerifiedActivity; only the
                    // message differs.
                    ToastUtils.showShort("实名认证失败,请重新认证!")
                    ActivityUtils.startActivity(VerifiedActivity::class.java)
                }
                3 -> {
                    ToastUtils.showShort("需要进行实名认证!")
                    ActivityUtils.startActivity(VerifiedActivity::class.java)
                }
            }
        }, {
            dismissLoading()
            ToastUtils.showShort(it.msg)
        })
    }
}
