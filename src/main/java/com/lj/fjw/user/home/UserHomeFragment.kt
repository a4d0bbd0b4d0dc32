/*
 * Drives a user's home screen: a stacked carousel of new rooms, a sale/rent list switched by tabs,
 * up to three bobbing coupon sign-in cards, an announcement flipper and a coupon total. Loads
 * start from two places, the location event on the bus and the pull-to-refresh listener, and both
 * call HomeViewModel.loadData. Its mainRe result refills the fragment's lists and views, and its
 * loadError ends the refresh as failed. Sign-in taps branch on verifyState, which each load
 * overwrites; a successful sign-in drops the shown coupon locally and then refreshes again.
 * initListener needs homeViewModel, which is only set in initView.
 */
package com.lj.fjw.user.home

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.getMsg
import com.lj.fjw.merchant.PostRoomAdapter
import com.lj.fjw.merchant.PostRoomData
import com.lj.fjw.ui.FragmentContainerActivity
import com.lj.fjw.ui.detail.RoomsDetailActivity
import com.lj.fjw.ui.dialog.ShareDialogClickListener
import com.lj.fjw.ui.dialog.ShareState
import com.lj.fjw.ui.main.NewRoomsAdapter
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.UserMainActivity
import com.lj.fjw.user.mine.message.MessageActivity
import com.lj.fjw.user.mine.message.MessageDetailActivity
import com.lj.fjw.util.AppCenterEvents
import com.lj.fjw.util.BigDecimalUtils
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.UserType
import com.lj.fjw.util.onClick
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class UserHomeFragment : BaseFragment(R.layout.user_home_fragment),
    OnItemClickListener, ShareDialogClickListener {

    /**
     * The refresh listener skips its first call because the initial autoRefresh fires before a
     * location is known; the location event makes that first load instead and counts as a call,
     * so a refresh after it loads even when the initial one never reached the listener.
     */
    var refreshCount = 0
    /**
     * Scoped to this fragment through ViewModelProvider(this); both observers are registered on
     * viewLifecycleOwner in initListener.
     */
    private lateinit var homeViewModel: HomeViewModel
    /**
     * Until a location event arrives, both coordinates stay 0.0 and any load that runs sends "0.0"
     * for them.
     */
    var latitude = 0.0
    var longitude = 0.0
    private val roomsAdapter by lazy { NewRoomsAdapter() }
    private val postRoomAdapter by lazy { PostRoomAdapter(UserType.User, true) }
    /**
     * Filled from rel_tj on each load; the sale tab hands this same instance to postRoomAdapter.
     */
    val roomList = arrayListOf<PostRoomData>()
    /**
     * Filled from rel_tj_z on each load but only shown when the rent tab is selected.
     */
    val rentList = arrayListOf<PostRoomData>()
    /**
     * Coupon items from signiny; the last element is the one shown on card one and the one a tap
     * signs in for.
     */
    val yjList = arrayListOf<FqBeanItem>()
    /**
     * Coupon items from signins, used the same way for card three.
     */
    val syList = arrayListOf<FqBeanItem>()
    /**
     * Starts at 3, so before the first load returns, a sign-in tap takes the branch that asks for
     * real-name verification; each load replaces it with zt.
     */
    var verifyState = 3

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The header background height is 370dp plus the status bar, e.g. 1110px plus a 72px bar
        // gives 1182px on a 3x screen.
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        val layoutParams = requireView().findViewById<LinearLayout>(R.id.ll_home_bg).layoutParams as LinearLayout.LayoutParams
        layoutParams.height = SizeUtils.dp2px(370f) + statusBarHeight
        requireView().findViewById<LinearLayout>(R.id.ll_home_bg).layoutParams = layoutParams
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        requireView().findViewById<ViewPager2>(R.id.vp_main).adapter = roomsAdapter
        // Keeps three pages on each side alive so the stacking transformer has neighbouring pages
        // to draw behind the current one.
        requireView().findViewById<ViewPager2>(R.id.vp_main).offscreenPageLimit = 3
        CompositePageTransformer().let {
            // Below Lollipop the composite stays empty, so the carousel pages slide without the
            // stacked effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.addTransformer(HorizontalStackTransformerWithRotation(requireView().findViewById<ViewPager2>(R.id.vp_main)))
            }
            requireView().findViewById<ViewPager2>(R.id.vp_main).setPageTransformer(it)
        }
        roomsAdapter.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_main).apply {
            layoutManager = LinearLayoutManager(this@UserHomeFragment.context)
            adapter = postRoomAdapter
        }
        postRoomAdapter.setOnItemClickListener(this)
        // The list scrolls with its parent instead of on its own.
        requireView().findViewById<RecyclerView>(R.id.rv_main).isNestedScrollingEnabled = false
        // Tab order fixes the positions: 0 is the sale list and 1 the rent list in onTabSelect.
        requireView().findViewById<CommonTabLayout>(R.id.ctab).setTabData(arrayListOf(Title("卖房"), Title("租房")))

        // Each location shows city and district, stores the coordinates and loads at once, without
        // passing through the refresh listener.
        LiveEventBus.get("TAG_POST_LOCATION", AMapLocation::class.java)
            .observe(this) {
                requireView().findViewById<TextView>(R.id.tv_location_city).text = it.city + " " + it.district

                latitude = it.latitude
                longitude = it.longitude
                refreshCount++
                homeViewModel.loadData(longitude.toString(), latitude.toString())
            }
        // Goes through the refresh listener, so this reload is skipped while refreshCount is still
        // 0.
        LiveEventBus.get("refreshMain", Boolean::class.java)
            .observe(this) {
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
            }
    }

    /**
     * id is the coupon item to sign in for (0 for the daily card) and type picks the card: 1 is
     * card one, 2 the daily card, 3 card three. A verifyState outside 0..3 does nothing.
     */
    private fun signin(id: Int, type: Int) {
        when (verifyState) {
            0 -> ActivityUtils.startActivity(bundleOf("EXTRA_STRING" to "认证中", "EXTRA_INT" to 0), VerifiedMsgActivity::class.java)
            1 -> {
                // The request runs in rxLifeScope; a failure only shows the parsed error message
                // and leaves lists and cards untouched.
                rxLifeScope.launch({
                    RxHttp.get(ApiUser.signin)
                        .add("id", id)
                        .await(object : ResponseParser<String>() {})
                    when (type) {
                        1 -> {
                            // Removes the item just signed in for; the card then shows the new
                            // last item, e.g. three items become two and fj of index 1 is shown,
                            // or the card hides when none remain.
                            yjList.removeLast()
                            if (yjList.isEmpty()) {
                                requireView().findViewById<LinearLayout>(R.id.ll_one).visibility = View.INVISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.tv_yj_quan).setText(yjList[yjList.size - 1].fj.toString())
                                requireView().findViewById<LinearLayout>(R.id.ll_one).visibility = View.VISIBLE
                            }
                        }
                        // The daily card has no list behind it, so it is simply hidden.
                        2 -> requireView().findViewById<LinearLayout>(R.id.ll_two).visibility = View.INVISIBLE
                        3 -> {
                            syList.removeLast()
                            if (syList.isEmpty()) {
                                requireView().findViewById<LinearLayout>(R.id.ll_three).visibility = View.INVISIBLE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.ll_three).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_sy_quan).setText(syList[syList.size - 1].fj.toString())
                            }
                        }
                    }
                    // Reloads afterwards, so the counts and lists shown come back from the server.
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
                }, {
                    ToastUtils.showShort(it.getMsg())
                })
            }
            2 -> {
                ToastUtils.showShort("实名认证失败,请重新认证!")
                ActivityUtils.startActivity(VerifiedActivity::class.java)
            }
            3 -> { //未认证
                ToastUtils.showShort("需要进行实名认证!")
                ActivityUtils.startActivity(VerifiedActivity::class.java)
            }
        }
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<BLTextView>(R.id.tv_near_fragment).setOnClickListener {
            ActivityUtils.startActivity(bundleOf("EXTRA_INT" to 6, "EXTRA_ENUM_TYPE" to RoomType.NEAR), FragmentContainerActivity::class.java)
            AppCenterEvents.recordNearRoomEvent()
        }
        requireView().findViewById<TextView>(R.id.tv_more_room).onClick {
            ActivityUtils.startActivity(bundleOf("EXTRA_INT" to 6, "EXTRA_ENUM_TYPE" to RoomType.MORE), FragmentContainerActivity::class.java)
        }
        requireView().findViewById<BLTextView>(R.id.tv_earn_coupons).onClick {
            // The invite, coupon page and message entries only run through
            // UserMangerUtils.doBusiness; the near, more and sign-in entries do not.
            UserMangerUtils.doBusiness {
                invite()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_fangquan).onClick {
            UserMangerUtils.doBusiness {
                ActivityUtils.startActivity(bundleOf("EXTRA_INT" to 3), FragmentContainerActivity::class.java)
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_notify).onClick {
            UserMangerUtils.doBusiness {
                ActivityUtils.startActivity(MessageActivity::class.java)
            }
        }
        // The daily sign-in always sends id 0 with type 2.
        requireView().findViewById<LinearLayout>(R.id.ll_two).onClick {
            signin(0, 2)//发起签到
            AppCenterEvents.recordSignEvent()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_one).onClick {
            // With no coupons left a tap does nothing, since there is no last item to sign in for.
            if (yjList.isNotEmpty()) {
                signin(yjList[yjList.size - 1].id, 1)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_three).onClick {
            if (syList.isNotEmpty()) {
                signin(syList[syList.size - 1].id, 3)
            }
        }
        requireView().findViewById<CommonTabLayout>(R.id.ctab).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        // The same list instances are passed in; a load refills them and hands
                        // the adapter a copy of the sale list (a new instance, so it redraws).
                        postRoomAdapter.setNewInstance(roomList)
                    }
                    1 -> {
                        postRoomAdapter.setNewInstance(rentList)
                    }
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
        // Every result first ends the refresh animation, then rebuilds every section from the
        // response.
        homeViewModel.mainRe.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh()
            verifyState = it.zt
            // Shows the total with a "张" suffix; the span covers only the length of the number
            // string, so for "12.5" the first four characters are drawn at 25sp and the suffix
            // keeps the TextView's size.
            it.zfj?.let {
                val content = BigDecimalUtils.double2StringNoZeros(it) + "张"
                val builder = SpannableString(content).apply {
                    setSpan(
                        AbsoluteSizeSpan(SizeUtils.sp2px(25f), false),
                        0,
                        BigDecimalUtils.double2StringNoZeros(it).length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                requireView().findViewById<TextView>(R.id.tv_money).text = builder
            }
            it.qd?.let {
                // A count of zero or less hides the daily card; a null count leaves the card as
                // the last load left it.
                if (it <= 0) {
                    requireView().findViewById<LinearLayout>(R.id.ll_two).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_two).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_qd_quan).text = it.toString()
                    // Bobs the card 19px down and back every 2 seconds, forever; the next load's
                    // animator of a card cancels the one running (autoCancel).
                    ObjectAnimator.ofFloat(
                        requireView().findViewById<LinearLayout>(R.id.ll_two), "translationY",
                        0f, 19f, 0f
                    ).apply {
                        repeatCount = ValueAnimator.INFINITE
                        duration = 2000
                        setAutoCancel(true)
                        start()
                    }
                }
            }
            // Cleared even when signiny is null; in that case card one keeps its old visibility,
            // but a tap on it finds an empty list and does nothing.
            yjList.clear()
            it.signiny?.let {
                yjList.addAll(it)
                if (yjList.isEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.ll_one).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_yj_quan)
                        .setText(yjList[yjList.size - 1].fj.toString())
                    requireView().findViewById<LinearLayout>(R.id.ll_one).visibility = View.VISIBLE

                    ObjectAnimator.ofFloat(
                        requireView().findViewById<LinearLayout>(R.id.ll_one), "translationY",
                        0f, 19f, 0f
                    ).apply {
                        repeatCount = ValueAnimator.INFINITE
                        duration = 2000
                        setAutoCancel(true)
                        start()
                    }
                }
            }
            // Same handling as card one: cleared first, and a null signins leaves card three's
            // visibility unchanged.
            syList.clear()
            it.signins?.let {
                syList.addAll(it)
                if (syList.isEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.ll_three).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_three).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_sy_quan)
                        .setText(syList[syList.size - 1].fj.toString())
                    ObjectAnimator.ofFloat(
                        requireView().findViewById<LinearLayout>(R.id.ll_three), "translationY",
                        0f, 19f, 0f
                    ).apply {
                        repeatCount = ValueAnimator.INFINITE
                        duration = 2000
                        setAutoCancel(true)
                        start()
                    }
                }
            }

            // The new-room list is added three times, e.g. 4 rooms give 12 carousel pages; clicks
            // read the item at the tapped position, so each copy opens its own room id.
            val list = ArrayList<PostRoomData>()
            for (i in 0..2){
                list.addAll(it.rel_new)
            }
            roomsAdapter.setNewInstance(list)

            roomList.clear()
            roomList.addAll(it.rel_tj)
            // Every load puts the sale list in the list view, whichever tab is selected.
            postRoomAdapter.setNewInstance(roomList.toMutableList())
            // Refilled here but not handed to the adapter until the rent tab is chosen.
            rentList.clear()
            rentList.addAll(it.rel_tj_z)
            // Cleared first so that repeated loads do not stack older announcements in front of
            // new ones.
            requireView().findViewById<ViewFlipper>(R.id.view_flipper).removeAllViews()

            // Inflated against the flipper's parent only to get layout params (attach is false),
            // then added to the flipper in list order.
            it.angul.forEach { announcement ->
                layoutInflater.inflate(
                    R.layout.user_home_announcement,
                    requireView().findViewById<ViewFlipper>(R.id.view_flipper).parent as ViewGroup, false
                ).apply {
                    findViewById<BLTextView>(R.id.tv_announcement).text = announcement.title
                    requireView().findViewById<ViewFlipper>(R.id.view_flipper).addView(this)
                }
            }
            // Each announcement stays for 5 seconds before the next one is shown.
            requireView().findViewById<ViewFlipper>(R.id.view_flipper).flipInterval = 5000
            requireView().findViewById<ViewFlipper>(R.id.view_flipper).startFlipping()
            // The displayed child index matches the angul index because the views were added in
            // list order; with no announcements a tap opens nothing.
            requireView().findViewById<ViewFlipper>(R.id.view_flipper).setOnClickListener { _ ->
                val displayedChild = requireView().findViewById<ViewFlipper>(R.id.view_flipper).displayedChild
                val angul = it.angul.getOrNull(displayedChild) ?: return@setOnClickListener
                ActivityUtils.startActivity(
                    bundleOf("EXTRA_ENUM_TYPE" to angul), MessageDetailActivity::class.java
                )
            }
        })
        // Marks the refresh as failed and shows the error text; lists and cards keep what the
        // previous load set.
        homeViewModel.loadError.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(false)
            ToastUtils.showShort(it)
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        // The first call increments refreshCount without loading; every later call reloads with
        // the stored coordinates.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            if (refreshCount != 0) {
                homeViewModel.loadData(longitude.toString(), latitude.toString())
            }
            refreshCount++
        }
    }

    /**
     * Fetches a share URL and, when it is not blank and the host is UserMainActivity, shows the
     * invite QR code with this fragment as the dialog listener, so the dialog's item taps arrive
     * in onDialogItemClick.
     */
    fun invite() {
        executeHttpRequest({
            val shareUrl: String = RxHttp.get(ApiUser.shareCode)
                .await(object : ResponseParser<String>() {})
            if (shareUrl.isNotBlank() && activity != null && activity is UserMainActivity) {
                (activity as UserMainActivity).showInviteQrCode(shareUrl, this@UserHomeFragment)
            }
        })
    }

    /**
     * Both adapters share this listener, so the adapter instance picks the list; either way the
     * room's id opens the detail screen.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter == roomsAdapter) {
            ActivityUtils.startActivity(bundleOf("EXTRA_INT" to roomsAdapter.getItem(position).id), RoomsDetailActivity::class.java)
        } else if (adapter == postRoomAdapter) {
            ActivityUtils.startActivity(bundleOf("EXTRA_INT" to postRoomAdapter.getItem(position).id), RoomsDetailActivity::class.java)
        }
    }

    /**
     * Only SAVE is handled: the bitmap is saved through the host activity. Every other share state
     * is ignored.
     */
    override fun onDialogItemClick(state: ShareState, shareBitmap: Bitmap) {
        when (state) {
            ShareState.SAVE -> {
                (activity as UserMainActivity).saveBitmap(shareBitmap, "邀请二维码", true)
            }
            else -> {}
        }
    }
}
