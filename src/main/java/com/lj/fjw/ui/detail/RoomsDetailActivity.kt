/*
 * Shows the detail screen for one listing, whose id comes from the intent extras. Every onResume
 * reloads the listing from the server, and the result fills the text views, the collect icon, the
 * booking button, the video/picture pager and a map marker. Collecting, uncollecting and voucher
 * booking each call the server, then update the icon or reload the data. Sharing first loads a
 * bitmap of the first picture through PicJavaUtils, and its getBitMap callback builds the share
 * parameters. The map view's lifecycle is forwarded from this activity's callbacks, and a true
 * REFRESH_RENT_SUCCESS event closes the screen.
 */
package com.lj.fjw.ui.detail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.rxLifeScope
import cn.jiguang.share.android.api.ShareParams
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.adapter.FragmentViewPager2Adapter
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.getMsg
import com.lj.fjw.merchant.PostRoomData
import com.lj.fjw.pay.PayActivity
import com.lj.fjw.ui.dialog.ShareDialogTextClickListener
import com.lj.fjw.ui.dialog.ShareState
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.seeroom.RoomDetail
import com.lj.fjw.util.AppCenterEvents
import com.lj.fjw.util.BigDecimalUtils
import com.lj.fjw.util.UserMangerUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.android.synthetic.main.room_detail_activity.*
import rxhttp.await
import rxhttp.wrapper.param.RxHttp
import kotlin.math.abs

class RoomsDetailActivity : BaseActivity(R.layout.room_detail_activity), ShareDialogTextClickListener,
    PicJavaUtils.getBitMap {

    /**
     * Only set when the listing has a video, so onBackPressed can let the video page handle back
     * first.
     */
    private var videoDetailFragment: VideoDetailFragment? = null
    private var aMap: AMap? = null
    private var isRentRoom: Boolean = false
    /**
     * Filled from pro.money on each load and passed to PayActivity as EXTRA_TEXT.
     */
    private var money: String = ""
    /**
     * The user's voucher count (myFjs) is compared with the required count (xtfjs) in the booking
     * click. For example, myFjs 2.0 and xtfjs 1.0 on a stype 0 listing offers the voucher dialog.
     */
    private var myFjs: Double = 0.0
    private var xtfjs: Double = 0.0
    var stype: Int = 0
    /**
     * Listing id from EXTRA_INT, or -1 when absent; every request on this screen sends it.
     */
    private var payId: Int = -1
    var uid: Int = 0
    /**
     * Comma-separated picture list from the last load; Share uses its first entry.
     */
    var stringPic: String = ""
    var picJavaUtils: PicJavaUtils? = null

    /**
     * Copy of stype, -1 until the first successful load, so the voucher branch cannot fire before
     * data arrives.
     */
    private var currentType = -1

    override fun initView(savedInstanceState: Bundle?) {
        // The header container is sized as status bar height plus 248dp so the header extends
        // under the immersive status bar.
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        val layoutParams = fl_container.layoutParams as CollapsingToolbarLayout.LayoutParams
        layoutParams.height = statusBarHeight + SizeUtils.dp2px(248F)
        fl_container.layoutParams = layoutParams
        ImmersionBar.with(this)
            .titleBar(top_bar)
            .init()
        intent.extras?.let {
            payId = it.getInt("EXTRA_INT", -1)
            // The map view's onCreate has to run before map.map is read and before the other
            // lifecycle calls are forwarded.
            map.onCreate(savedInstanceState)
            if (aMap == null) {
                aMap = map.map
                aMap?.uiSettings?.apply {
                    isZoomControlsEnabled = true
                    isAllGesturesEnabled = true
                    setLogoBottomMargin(-100)
                }
            }
            // The observer is bound to this activity's lifecycle, so it stops when the screen is
            // destroyed.
            LiveEventBus.get("REFRESH_RENT_SUCCESS", Boolean::class.java)
                .observe(this, Observer {
                    if (it) finish()
                })
        }
    }

    override fun initListener() {
        super.initListener()
        // The bar turns dark only when fully collapsed; otherwise it stays transparent. With
        // totalScrollRange 500, an offset of -500 gives dark and -200 gives transparent.
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset == 0) {
                top_bar.alpha = 1F
                top_bar.setBackgroundColor(ContextCompat.getColor(this, R.color.qmui_config_color_transparent))
            } else if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                top_bar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            } else {
                top_bar.alpha = 1F
                top_bar.setBackgroundColor(ContextCompat.getColor(this, R.color.qmui_config_color_transparent))
            }
        })
        iv_top_back.setOnClickListener {
            finish()
        }
        iv_share.onClick {
            UserMangerUtils.doBusiness { Share() }
        }

        // The tag is "no" or "yes", set by setUiData, collect or removeCollect. Before the first
        // load it matches neither, so the click does nothing.
        iv_collect.onClick {
            val collect = it.tag
            if (collect == "no") {
                collect(payId)
            } else if (collect == "yes") {
                removeCollect(payId)
            }
        }

        tv_sure.onClick {
            AppCenterEvents.recordReserveRoomEvent(UserMangerUtils.getUserData()?.user?.regisnumber ?: "游客", payId.toString())
            // The voucher offer applies only to stype 0 listings when the user holds at least the
            // required vouchers; every other case goes straight to PayActivity.
            if (currentType == 0 && myFjs >= xtfjs) {
                QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(R.string.notify)
                    .setMessage("点击确定使用房券预约")
                    .addAction(R.string.app_cancel) { dialog, index ->
                        dialog.dismiss()
                        // The cancel action still goes to PayActivity with the same extras as the
                        // else branch below.
                        ActivityUtils.startActivity(
                            bundleOf("EXTRA_INT" to payId, "EXTRA_TEXT" to money, "EXTRA_BOOLEAN" to (currentType == 1)),
                            PayActivity::class.java
                        )
                    }
                    .addAction(0, R.string.app_open, QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                        dialog.dismiss()
                        // Confirming books directly through pay() and never opens PayActivity.
                        pay(payId, 5)
                    }
                    .create()
                    .show()
            } else {
                ActivityUtils.startActivity(
                    bundleOf("EXTRA_INT" to payId, "EXTRA_TEXT" to money, "EXTRA_BOOLEAN" to (currentType == 1)),
                    PayActivity::class.java
                )
            }
        }
    }

    /**
     * The four lambdas are the request body, the error handler, the start hook and the finish
     * hook, so loading is shown and dismissed around the request. On success it reloads the
     * detail, which switches the button to its booked state.
     */
    fun pay(id: Int, way: Int) {
        rxLifeScope.launch(
            {
                RxHttp.get(ApiUser.pay)
                    .add("id", id)
                    .add("way", way)
                    .await(object : ResponseParser<String>() {})
                ToastUtils.showShort("预约成功")
                getData(id)
            }, {
                ToastUtils.showShort(it.getMsg())
            }, {
                showLoading()
            }, {
                dismissLoading()
            }
        )
    }

    /**
     * On success the icon and tag flip to "yes", so the next click removes the collection, and a
     * "collect" event tells observers to refresh. On failure only a toast is shown and the tag is
     * unchanged.
     */
    private fun collect(id: Int) {
        rxLifeScope.launch({
            RxHttp.get(ApiUser.collect)
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            iv_collect.setImageResource(R.drawable.ic_collected)
            iv_collect.tag = "yes"
            LiveEventBus.get<Boolean>("collect").post(true)
        }, {
            ToastUtils.showShort(it.getMsg())
        })
    }

    private fun removeCollect(id: Int) {
        rxLifeScope.launch({
            RxHttp.get(ApiUser.removeCollect)
                .add("id", id)
                .await(object : ResponseParser<String>() {})

            iv_collect.setImageResource(R.drawable.ic_uncollect)
            iv_collect.tag = "no"
            LiveEventBus.get<Boolean>("collect").post(true)
        }, {
            ToastUtils.showShort(it.getMsg())
        })
    }

    /**
     * The order is: fill the views, keep pics and uid for sharing, rebuild the pager, then move
     * the map. Called from onResume and after pay(). Both success and error dismiss the loading
     * shown by the caller.
     */
    private fun getData(id: Int) {
        rxLifeScope.launch({
            val roomDetail = RxHttp.get(ApiUser.detail)
                .add("id", id)
                .await(object : ResponseParser<RoomDetail>() {})
            dismissLoading()
            setUiData(roomDetail)
            stringPic = roomDetail.pro.pics.toString()
            uid = roomDetail.pro.uid
            setVideoAndPic(roomDetail.pro.video, roomDetail.pro.pictures, roomDetail.pro.pics ?: "")
            // Latitude and longitude arrive as strings; a non-numeric value throws inside the
            // coroutine and lands in the error handler.
            startMaker(roomDetail.pro.latitude.toDouble(), roomDetail.pro.longitude.toDouble(), roomDetail.pro.cellName)
        }, {
            dismissLoading()
            ToastUtils.showShort(it.getMsg())
        })
    }

    /**
     * Without a video there is a single picture page. With a video there are two pages, and
     * swiping is disabled so only the tabs change the page, without animation.
     */
    private fun setVideoAndPic(video: String, videoCover: String, pic: String) {
        if (video.isBlank()) {
            vp_detail.adapter = FragmentViewPager2Adapter(mutableListOf(PicDetailFragment()), this)
            vp_detail.isUserInputEnabled = false
            vp_detail.offscreenPageLimit = 1
            LiveEventBus.get<String>("pic").post(pic)
        } else {
            videoDetailFragment = VideoDetailFragment()
            vp_detail.adapter = FragmentViewPager2Adapter(
                mutableListOf(videoDetailFragment!!, PicDetailFragment()), this
            )
            vp_detail.isUserInputEnabled = false
            vp_detail.offscreenPageLimit = 2
            tab_detail.setTabData(arrayOf("视频", "图片"))
            tab_detail.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    when (position) {
                        0 -> {
                            vp_detail.setCurrentItem(0, false)
                        }
                        1 -> {
                            vp_detail.setCurrentItem(1, false)
                        }
                    }
                }

                override fun onTabReselect(position: Int) {
                }
            })
        }
        // The picture list and the video event are posted in both branches; videoCover comes from
        // pro.pictures.
        LiveEventBus.get<String>("pic").post(pic)
        LiveEventBus.get<VideoEvent>("video").post(VideoEvent(videoCover, video))
    }

    /**
     * Animates the camera over 2000 ms to zoom 15 with no tilt or rotation. It then adds a flat,
     * non-draggable marker whose info window shows the community name.
     */
    private fun startMaker(lat: Double, lng: Double, cellName: String) {
        val ll = LatLng(lat, lng)
        val update = CameraUpdateFactory.newCameraPosition(
            CameraPosition(
                ll,  // 新的中心点坐标
                15F, // 新的缩放级别
                0F,  // 俯仰角0°~45°（垂直与地图时为0）
                0F   // 偏航角 0~360° (正北方为0)
            )
        )

        aMap?.animateCamera(update, 2000, object : AMap.CancelableCallback {
            override fun onFinish() {

            }

            override fun onCancel() {

            }
        })
        val options = MarkerOptions()
        options.position(ll)
        options.title(cellName)
        options.draggable(false)
        options.icon(
            BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_room_marker))
        )
        options.isFlat = true
        aMap?.addMarker(options)?.showInfoWindow()
    }

    private fun setUiData(data: RoomDetail) {
        val dataDRoom = data.pro
        // A null fjs keeps the previous voucher count instead of resetting it.
        data.fjs?.let { myFjs = it }
        xtfjs = data.xtfjs
        money = dataDRoom.money
        tv_title.text = dataDRoom.title
        tv_district_name.text = dataDRoom.cellName
        val stype = dataDRoom.stype
        getPrice(stype, dataDRoom, tv_price)
        tv_build_area.text = BigDecimalUtils.stringNoZeros(dataDRoom.buildArea) + "m²"

        // Turns a dash-separated layout into room/hall/bath text: "3-2-1" becomes "3室2-1", then
        // "3室2厅1", then "3室2厅1卫".
        tv_houseType.text = dataDRoom.houseType.replaceFirst("-", "室").replaceFirst("-", "厅") + "卫"

        tv_house_decoration.text = if (dataDRoom.fitment == 1) "已装修" else "未装修"

        // putTime is in seconds and is converted to milliseconds before formatting.
        tv_post_time.text = TimeUtils.millis2String(dataDRoom.putTime.toLong() * 1000L, "yyyy-MM-dd")

        tv_remarks.text = dataDRoom.remarks

        tv_address.text = dataDRoom.detailAdress

        // Any guanzhu value other than 0 or 1 leaves the icon and tag as they were.
        when (data.guanzhu) {
            0 -> {
                iv_collect.tag = "no"
                iv_collect.setImageResource(R.drawable.ic_uncollect)
            }
            1 -> {
                iv_collect.setImageResource(R.drawable.ic_collected)
                iv_collect.tag = "yes"
            }
        }

        // The local stype declared above shadows the field, so this.stype is needed to update the
        // field used by sharing.
        this.stype = data.pro.stype
        currentType = this.stype
        if (this.stype == 0) {
            ll_feature_room.visibility = View.VISIBLE
            showAvgPrice(
                dataDRoom.stype, dataDRoom.expectPrice,
                dataDRoom.buildArea, tv_avg
            )


            cash(dataDRoom.cash, dataDRoom.addPrice, tv_cash)
        }

        // An ifyy of 1 means the listing is already booked; the button is disabled and the
        // deduction line is hidden.
        if (data.ifyy == 1) {
            tv_sure.text = "已预约"
            tv_sure.isEnabled = false
            tv_deduct_detail.visibility = View.GONE
        } else {
            when (stype) {
                1 -> {
                    tv_sure.text = "确认租房"
                    tv_deduct_detail.visibility = View.GONE
                }
                0 -> {
                    tv_sure.text = "预约看房"
                    tv_deduct_detail.visibility = View.VISIBLE
                    // Shows the voucher count and the cash deduction fjsdq, with trailing zeros
                    // removed.
                    val text =
                        "拥有房券" + myFjs.toString() + "，预计抵扣现金" + BigDecimalUtils.double2StringNoZeros(data.fjsdq) + "元"
                    tv_deduct_detail.text = text
                }
            }
            tv_sure.isEnabled = true
        }
    }

    /**
     * For stype 0 the price is in units of ten thousand, so it is scaled before dividing by the
     * area. For example, "120" over "100" gives 1200000 / 100, shown as "12000/m²". A null price
     * leaves the view unchanged.
     */
    private fun showAvgPrice(stype: Int, expectPrice: String?, build: String, tv: TextView) {
        var newPrice = 0.0
        if (expectPrice != null) {
            newPrice = if (stype == 0) {
                expectPrice.toDouble() * 10000
            } else {
                expectPrice.toDouble()
            }
            tv.text = BigDecimalUtils.double2StringNoZeros(BigDecimalUtils.div(newPrice, build.toDouble())) + "/m²"
        }
    }

    private fun cash(cash: String, addPrice: String, tv: TextView) {
        // Shows the cash value as a yearly percentage; "5" becomes "5%/年".
        tv.text = "${cash}%/年"
    }

    private fun getPrice(stype: Int, data: PostRoomData, tv: TextView) {
        val text = when (stype) {
            0 -> BigDecimalUtils.stringNoZeros(data.expectPrice) + "万/套"
            // For rentals, the price is followed by "/" and addPrice with the character 付 removed.
            // Any other stype shows an empty string.
            1 -> BigDecimalUtils.stringNoZeros(data.expectPrice) + "/" + data.addPrice.replace("付", "")
            else -> ""
        }
        tv.text = text
    }

    override fun useToolbar(): Boolean {
        return false
    }

    /**
     * When the video fragment reports it handled back, the activity stays open.
     */
    override fun onBackPressed() {
        videoDetailFragment?.let {
            if (it.onBackPressed()) return
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Loading is shown here and dismissed inside getData on both success and failure.
        showLoading()
        getData(payId)
        map?.onResume()
    }

    override fun onPause() {
        super.onPause()
        map?.onPause()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map?.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
    }

    /**
     * split always returns at least one element, so pics[0] exists even when stringPic has no
     * comma. The bitmap comes back asynchronously through getBitMap.
     */
    fun Share() {
        picJavaUtils = PicJavaUtils(this@RoomsDetailActivity)
        val pics = stringPic.split(",")
        picJavaUtils!!.getBitmap(pics[0], this)
    }

    /**
     * Maps stype 0 to portTP 1, stype 1 to portTP 2, and anything else to 0. The link also carries
     * payId and uid, and the title and text are read from views filled by setUiData.
     */
    override fun getBitMap(bitmap: Bitmap) {
        rxLifeScope.launch {
            var type = 0
            if (stype == 0) {
                type = 1
            } else if (stype == 1) {
                type = 2
            }
            var Path = "http://share.example/share/detail.html?portTP=" + type + "&houseID=" + payId + "&uid=" + uid
            val ImagePath = stringPic.split(",")
            val shareParams = ShareParams().apply {
                title = tv_title.text.toString()
                text = tv_address.text.toString()
                url = Path
                imageData = bitmap
            }
            showInviteTest(shareParams, this@RoomsDetailActivity)
        }

    }

    override fun onDialogItemClick(state: ShareState) {
    }
}
