/*
 * Screen where a merchant posts, views or edits a housing-sale or rental listing, chosen by the
 * PostType and PostStatus enums passed in the intent. PostViewModel holds the shared state: its
 * LiveData drives the title, the action button text, the loading dialog and closing the screen,
 * and it receives the decoration status, location and upload request. In DETAIL status the room is
 * fetched over RxHttp and handed to the view model; pressing the button then switches to MODIFY.
 * On submit the form is validated field by field, photo paths are split into local files and kept
 * strings, and everything goes to uploadImgs together with an optional video file and its JPEG
 * thumbnail.
 */
package com.lj.fjw.merchant

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.rxLifeScope

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.address.AddressActivity
import com.lj.fjw.base.dialog.CommonDialogLoading
import com.lj.fjw.databinding.PostActivityBinding
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.msg
import com.lj.fjw.merchant.mine.AddressData
import com.lj.fjw.merchant.mine.PostStatus
import com.lj.fjw.merchant.mine.PostType
import com.lj.fjw.merchant.mine.PostViewModel
import com.lj.fjw.merchant.mine.RoomDetailRE
import com.lj.fjw.ui.popup.ChoseTypePopup
import com.lj.fjw.ui.video.VideoPlayActivity
import com.lj.fjw.util.GlideEngine
import com.lj.fjw.util.NumberUtil
import com.lj.fjw.util.onClick
import com.lj.fjw.util.takePhotoDir
import com.lj.fjw.util.toTrim
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.noober.background.view.BLTextView

import java.io.File

import kotlinx.android.synthetic.main.post_activity.*

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class PostActivity : AppCompatActivity(), BGASortableNinePhotoLayout.Delegate {
    /**
     * Request codes that onActivityResult uses to tell the photo picker, photo preview, address
     * and video results apart; each must stay distinct.
     */
    private val RC_PHOTO_PREVIEW: Int = 1020
    private val RC_CHOOSE_PHOTO: Int = 1021
    private val REQUEST_LOCAION = 1022
    private val REQUEST_VIDEO = 1023

    /**
     * Fetched on first use, which is in onCreate, and scoped to this activity through
     * ViewModelProvider.
     */
    val postViewModel: PostViewModel by lazy {
        ViewModelProvider(this).get(PostViewModel::class.java)
    }

    /**
     * Replaced in onCreate from the intent; the submit validation branches on it to pick which
     * price field is required.
     */
    private var postType = PostType.Housing
    /**
     * Kept in step with the view model by the postStatus observer, so the tv_post click always
     * acts on the latest status.
     */
    var mPostStatus = PostStatus.NEW
    /**
     * Popup choices are read back by index, so position 0 gives "0" for ting and wei counts, while
     * room counts use oneToTenList where position 0 gives "1".
     */
    val zeroToTenList = mutableListOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10")
    val oneToTenList = mutableListOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10")
    /**
     * The order matters: the chosen position plus one goes to setDecorationStatus, so the first
     * entry sends 1 and the second sends 2.
     */
    val decorationStatusList = mutableListOf("已装修", "未装修")
    val rentStatusList = mutableListOf("年付", "月付")
    var rootView: View? = null
    /**
     * Each popup is built on its first tap and reused afterwards, keeping the width measured at
     * that first tap.
     */
    var roomPopup: ChoseTypePopup? = null
    var tingPopup: ChoseTypePopup? = null
    var weiPopup: ChoseTypePopup? = null

    var decorationPopup: ChoseTypePopup? = null
    var rentPopup: ChoseTypePopup? = null
    /**
     * Stays -1 when the intent has no EXTRA_INT; it is only read by getDetail in DETAIL status.
     */
    var roomId: Int = -1
    /**
     * Set together with videoFile only after the thumbnail is saved, cleared together by
     * iv_delete, and passed, possibly null, to uploadImgs.
     */
    private var imgFile: File? = null
    private var videoFile: File? = null

    /**
     * Remembers the picked video so iv_video can preview it locally when the room has no http
     * video.
     */
    private var localMedia: LocalMedia? = null

    /**
     * Callers must pass EXTRA_ENUM_TYPE and EXTRA_ENUM_STATUS; if either is missing or of another
     * type, the cast throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pans the window so the focused EditText stays above the keyboard, instead of resizing
        // the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        postType = intent.getSerializableExtra("EXTRA_ENUM_TYPE") as PostType
        mPostStatus = intent.getSerializableExtra("EXTRA_ENUM_STATUS") as PostStatus
        roomId = intent.getIntExtra("EXTRA_INT", -1)
        val viewDatabinding = DataBindingUtil.setContentView<PostActivityBinding>(
            this,
            R.layout.post_activity
        )
        viewDatabinding.viewModel = postViewModel
        // The postStatus observer branches on postType.value, so the type is given to the view
        // model before the status at 112.
        postViewModel.setPostType(postType)
        startObserve()
        // Lets the layout's binding expressions observe the view model's LiveData.
        viewDatabinding.lifecycleOwner = this
        rootView = viewDatabinding.root
        postViewModel.apply {
            setPostStatus(mPostStatus)
        }
        // Routes the nine-photo layout's preview, add, delete and reorder callbacks to the
        // overrides below.
        snpl_moment_add_photos.setDelegate(this)
        // Pads clTitle below the status bar and switches the status bar icons to dark.
        ImmersionBar.with(this)
            .titleBar(R.id.clTitle)
            .statusBarDarkFont(true)
            .init()
        iv_top_back.setOnClickListener { finish() }
        initListener()
    }


    /**
     * At most one loading dialog exists at a time; it is created by showLoading and cleared by
     * dismissLoading.
     */
    private var mDialogLoading: CommonDialogLoading? = null
    fun showLoading() {
        showLoading(null)
    }

    /**
     * Dismisses any open dialog first, so repeated true values from showProgress replace the
     * dialog instead of stacking. cancelFun is handed to the dialog's init; it is null from the
     * overload above.
     */
    fun showLoading(cancelFun: Runnable?) {
        if (null != mDialogLoading) {
            dismissLoading()
        }
        mDialogLoading = CommonDialogLoading().init(this, cancelFun)
        mDialogLoading?.show()
    }


    /**
     * Clearing the field makes the next showLoading build a fresh dialog; nothing happens when
     * none is shown.
     */
    fun dismissLoading() {
        mDialogLoading?.let {
            it.dismiss()
            mDialogLoading = null
        }
    }


    private fun startObserve() {
        // An empty observer: it only registers this activity with postRoom, and iv_video's click
        // reads postRoom.value directly.
        postViewModel.postRoom.observe(this) {}
        // true shows the loading dialog and false dismisses it; null is ignored.
        postViewModel.showProgress.observe(this) {
            it?.let {
                if (it) {
                    showLoading()
                } else {
                    dismissLoading()
                }
            }
        }
        // On true, posts to the "refreshMyRoom" LiveEventBus channel so its subscribers can
        // reload, then closes this screen; false and null do nothing.
        postViewModel.finishBusiness.observe(this) {
            it?.let {
                if (it) {
                    LiveEventBus.get<Boolean>("refreshMyRoom").post(true)
                    finish()
                }
            }
        }

        // Sets the button label and title for each type and status pair. For example, Rent with
        // DETAIL calls getDetail(roomId), labels the button "修改" and sets the title "租房详情". Every
        // time DETAIL is emitted, the room is fetched again.
        postViewModel.postStatus.observe(this) {
            it?.let {
                var title = ""
                mPostStatus = it
                when (postViewModel.postType.value) {
                    PostType.Housing -> {
                        when (it) {
                            PostStatus.NEW -> {
                                tv_post.text = "发布"
                                title = "发布房源"
                            }
                            PostStatus.DETAIL -> {
                                getDetail(roomId)
                                tv_post.text = "修改"
                                title = "房源详情"
                            }
                            PostStatus.MODIFY -> {
                                tv_post.text = "确定"
                                title = "修改房源"
                            }
                            else -> {
                            }
                        }
                    }
                    PostType.Rent -> {
                        when (it) {
                            PostStatus.NEW -> {
                                tv_post.text = "发布"
                                title = "发布租房"
                            }
                            PostStatus.DETAIL -> {
                                getDetail(roomId);
                                tv_post.text = "修改"
                                title = "租房详情"
                            }
                            PostStatus.MODIFY -> {
                                tv_post.text = "确定"
                                title = "修改租房"
                            }
                            else -> {
                            }
                        }
                    }
                    else -> {
                    }
                }
                // Stays empty for any type or status pair that no branch above matches.
                tv_top_title.text = title
            }
        }
    }

    /**
     * Runs in rxLifeScope, so the request is tied to this activity's lifecycle. It sends a GET to
     * ApiMerchant.roomDetail with the id and parses the reply into RoomDetailRE through
     * ResponseParser. The block below runs only when the release value is non-null.
     */
    fun getDetail(id: Int) {
        rxLifeScope.launch({
            RxHttp.get(ApiMerchant.roomDetail)
                .add("id", id.toString())
                .await(object : ResponseParser<RoomDetailRE>() {})
                .release
                ?.run {
                    // When isAgree is 1, the action button is hidden but keeps its space, so the
                    // listing can no longer be switched to MODIFY.
                    if(isAgree==1){
                        tv_post.visibility= View.INVISIBLE
                    }
                    // Hands the fetched room to the view model, which the layout bindings and
                    // iv_video's click then read.
                    postViewModel.setPostRooms(this)
                }
        }, {
            // Failures show the error's msg as a toast; the two remaining lambdas are left empty.
            ToastUtils.showShort(it.msg)
        }, {

        }, {

        })
    }

    private fun initListener() {
        // In DETAIL the tap only moves to MODIFY, and the observer relabels the button. In any
        // other status the fields are checked in a fixed order, and the first failure shows a
        // toast and returns, so only one message appears per tap.
        tv_post.onClick {
            when (mPostStatus) {
                PostStatus.DETAIL -> {
                    postViewModel.setPostStatus(PostStatus.MODIFY)
                }
                else -> {
                    // At least one photo must be in the nine-photo layout.
                    if (snpl_moment_add_photos.data.isEmpty()) {
                        ToastUtils.showShort(R.string.plz_chose_room_pic)
                        return@onClick
                    }
                    val roomName = edt_title.toTrim()
                    val cellName = edt_cell_name.toTrim()
                    val priceString = edt_room_money.toTrim()
                    val areaString = edt_area.toTrim()
                    val decoration = tv_decoration_status.text.toString()
                    val buildYears = edt_zjnx.toTrim()
                    val rentRate = edt_rent_rate.toTrim()
                    val price = edt_rent_money.toTrim()
                    val rentStatus = tv_pay_status.text.toString()
                    val address = edt_address_detail.toTrim()
                    if (roomName.isBlank()) {
                        // The field's own hint serves as the error text.
                        ToastUtils.showShort(edt_title.hint.toString())
                        return@onClick
                    }
                    if (cellName.isBlank()) {
                        ToastUtils.showShort(R.string.plz_input_cell_name)
                        return@onClick
                    }
                    if (postType == PostType.Housing) {
                        //卖房
                        if (priceString.isBlank() || !NumberUtil.isPositiveNumber(priceString)) {
                            ToastUtils.showShort(R.string.plz_room_correct_money)
                            return@onClick
                        }
                    }
                    if (areaString.isBlank() || !NumberUtil.isPositiveNumber(areaString)) {
                        ToastUtils.showShort(R.string.plz_input_room_area)
                        return@onClick
                    }
                    if (decoration.isBlank()) {
                        ToastUtils.showShort(R.string.plz_chose_room_decoration_status)
                        return@onClick
                    }
                    if (areaString.isBlank() || !NumberUtil.isPositiveNumber(areaString)) {
                        ToastUtils.showShort(R.string.plz_input_room_area)
                        return@onClick
                    }
                    if (buildYears.isBlank() || !NumberUtil.isPositiveNumber(buildYears)) {
                        ToastUtils.showShort(R.string.plz_input_correct_rent_year)
                        return@onClick
                    }
                    // Sale listings need a positive rent rate, and rentals need a positive amount
                    // in edt_rent_money; each is checked only for its own type.
                    if (postType == PostType.Housing) {
                        //卖房
                        if (!NumberUtil.isPositiveNumber(rentRate)) {
                            ToastUtils.showShort(edt_rent_rate.hint.toString())
                            return@onClick
                        }
                    }
                    if (postType == PostType.Rent) {
                        //租房
                        if (!NumberUtil.isPositiveNumber(price)) {
                            ToastUtils.showShort(edt_rent_money.hint.toString())
                            return@onClick
                        }
                    }
                    if (rentStatus.isBlank()) {
                        ToastUtils.showShort(R.string.plz_chose_pay_way)
                        return@onClick
                    }
                    // edt_address_detail is filled from the AddressActivity result in
                    // onActivityResult.
                    if (address.isBlank()) {
                        ToastUtils.showShort(R.string.plz_chose_room_address)
                        return@onClick
                    }
                    // Paths that point to an existing local file are uploaded as files, and
                    // everything else is passed on unchanged. For example, a newly picked local
                    // photo and a non-file path that came with the loaded detail split into files
                    // of size 1 and keptImages of size 1.
                    val images: MutableList<String> = snpl_moment_add_photos.data
                    val files: MutableList<File> = ArrayList()
                    val keptImages: MutableList<String> = ArrayList()
                    for (image in images) {
                        val file = File(image)
                        if (file.isFile && file.exists()) {
                            files.add(file)
                        } else {
                            keptImages.add(image)
                        }
                    }
                    val room = tv_room_num.text.toString()
                    val ting = tv_ting_num.text.toString()
                    val wei = tv_wei_num.text.toString()
                    // Joins the three counts with dashes, e.g. "3", "2" and "1" give "3-2-1"; an
                    // empty count leaves two dashes side by side, e.g. "3--1".
                    val room_struct = "$room-$ting-$wei"
                    // imgFile and videoFile are null unless a video was picked and its thumbnail
                    // was saved.
                    postViewModel.uploadImgs(files, keptImages, room_struct, this@PostActivity.imgFile,this@PostActivity.videoFile)
                }
            }
        }
        iv_add.onClick {
            // Opens a video-only gallery limited to one item, with camera recording, a 60 second
            // limit and compression. Android Q transform fills androidQToPath, which the
            // REQUEST_VIDEO branch prefers.
            PictureSelector.create(this@PostActivity)
                .openGallery(PictureMimeType.ofVideo())
                .maxVideoSelectNum(1)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .recordVideoSecond(30) //录制默认秒数
                .videoMaxSecond(60)
                .isCamera(true)
                .previewVideo(true)
                .compress(true)
                .isAndroidQTransform(true)
                .forResult(REQUEST_VIDEO)
        }
        // Restores the add button and drops both files here and in the view model, so the next
        // upload carries no video.
        iv_delete.onClick {
            iv_add.visibility = View.VISIBLE
            iv_video.visibility = View.GONE
            iv_delete.visibility = View.GONE
            videoFile=null
            imgFile=null
            postViewModel.clearVideo()
        }
        iv_video.onClick {
            // Requires postRoom to hold a room with a non-null video, or the !! throws. A video
            // containing "http" plays in VideoPlayActivity with the room title; otherwise the
            // locally picked file is previewed through PictureSelector.
            val room = postViewModel.postRoom.value!!
            if(room.video!!.contains("http")){
                ActivityUtils.startActivity(
                    bundleOf(Pair("EXTRA_STRING", room.video), Pair("EXTRA_TEXT",room.title)),
                    VideoPlayActivity::class.java
                )

            }else{
                PictureSelector
                    .create(this@PostActivity)
                    .themeStyle(R.style.picture_default_style)
                    .externalPictureVideo(if (TextUtils.isEmpty(localMedia?.androidQToPath)) localMedia?.path else localMedia?.androidQToPath)
            }

        }
        // A cell name must be entered first, because it is sent to AddressActivity as the "cell"
        // extra; the result comes back under REQUEST_LOCAION.
        edt_address_detail.setOnClickListener {
            val cellName = edt_cell_name.text.toString().trim()
            if (cellName.isBlank()) {
                ToastUtils.showShort(getString(R.string.plz_input_cell_name))
            } else {
                val intent = Intent(this, AddressActivity::class.java)
                intent.putExtra("cell", cellName)
                startActivityForResult(intent, REQUEST_LOCAION)
            }
        }
        tv_room_num.setOnClickListener {
            // Hides the keyboard, then on the first tap builds a 150dp-high popup as wide as the
            // field; it closes on back but not on an outside touch. The chosen entry is written
            // into tv_room_num.
            rootView?.run {
                KeyboardUtils.hideSoftInput(this)
                if (roomPopup == null) {
                    roomPopup = ChoseTypePopup(
                        this@PostActivity,
                        oneToTenList,
                        width = tv_room_num.width,
                        height = SizeUtils.dp2px(150f)
                    )
                    roomPopup?.setAutoLocatePopup(true)
                        ?.setBackPressEnable(true)
                        ?.setOutSideTouchable(false)
                        ?.setOutSideDismiss(false)
                    roomPopup?.setChoseTypeListener { position ->
                        val value = oneToTenList[position]
                        tv_room_num.text = value

                    }
                }
            }
            roomPopup?.showPopupWindow(tv_room_num)
        }
        tv_ting_num.setOnClickListener {
            // Same pattern as the room count, but using zeroToTenList, so a count of 0 is allowed.
            rootView?.run {
                KeyboardUtils.hideSoftInput(this)
                if (tingPopup == null) {
                    tingPopup = ChoseTypePopup(
                        this@PostActivity,
                        zeroToTenList,
                        width = tv_ting_num.width,
                        height = SizeUtils.dp2px(150f)
                    )
                    tingPopup?.setAutoLocatePopup(true)
                        ?.setBackPressEnable(true)
                        ?.setOutSideTouchable(false)
                        ?.setOutSideDismiss(false)
                    tingPopup?.setChoseTypeListener { position ->
                        val value = zeroToTenList[position]
                        tv_ting_num.text = value

                    }
                }
            }
            tingPopup?.showPopupWindow(tv_ting_num)
        }
        tv_wei_num.setOnClickListener {
            // Same pattern as the ting count, writing into tv_wei_num.
            rootView?.run {
                KeyboardUtils.hideSoftInput(this)
                if (weiPopup == null) {
                    weiPopup = ChoseTypePopup(
                        this@PostActivity,
                        zeroToTenList,
                        width = tv_wei_num.width,
                        height = SizeUtils.dp2px(150f)
                    )
                    weiPopup?.setAutoLocatePopup(true)
                        ?.setBackPressEnable(true)
                        ?.setOutSideTouchable(false)
                        ?.setOutSideDismiss(false)
                    weiPopup?.setChoseTypeListener { position ->

                        val value = zeroToTenList[position]
                        tv_wei_num.text = value

                    }
                }
            }
            weiPopup?.showPopupWindow(tv_wei_num)
        }
        tv_decoration_status.setOnClickListener {
            rootView?.run {
                KeyboardUtils.hideSoftInput(this)
                if (decorationPopup == null) {
                    decorationPopup = ChoseTypePopup(
                        this@PostActivity,
                        decorationStatusList,
                        width = tv_decoration_status.width,
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    decorationPopup?.setAutoLocatePopup(true)
                        ?.setBackPressEnable(true)
                        ?.setOutSideTouchable(false)
                        ?.setOutSideDismiss(false)
                    // Besides showing the text, sends the one-based status to the view model; for
                    // example, picking "未装修" at position 1 sends 2.
                    decorationPopup?.setChoseTypeListener { position ->
                        val value = decorationStatusList[position]
                        tv_decoration_status.text = value
                        //item是从0开始的
                        postViewModel.setDecorationStatus(position + 1)

                    }
                }
            }
            decorationPopup?.showPopupWindow(tv_decoration_status)
        }
        tv_pay_status.setOnClickListener {
            rootView?.run {
                KeyboardUtils.hideSoftInput(this)
                if (rentPopup == null) {
                    rentPopup = ChoseTypePopup(
                        this@PostActivity,
                        rentStatusList,
                        width = tv_pay_status.width,
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    rentPopup?.setAutoLocatePopup(true)
                        ?.setBackPressEnable(true)
                        ?.setOutSideTouchable(false)
                        ?.setOutSideDismiss(false)
                    // Only the shown text is set; the submit check reads it back from
                    // tv_pay_status.
                    rentPopup?.setChoseTypeListener { position ->
                        val value = rentStatusList[position]
                        tv_pay_status.text = value

                    }
                }
            }
            rentPopup?.showPopupWindow(tv_pay_status)
        }
    }

    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: ArrayList<String>?
    ) {
        // Opens the preview with every current photo both shown and selected. The returned
        // selection replaces the layout's data in the RC_PHOTO_PREVIEW branch, and the
        // isFromTakePhoto flag is true only in DETAIL status.
        startActivityForResult(
            BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(snpl_moment_add_photos.maxItemCount) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(mPostStatus == PostStatus.DETAIL)
                .build(),
            RC_PHOTO_PREVIEW
        )
    }

    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        models: ArrayList<String>?
    ) {
        // Allows only the slots still free, e.g. if maxItemCount is 9 and 3 photos are shown, up
        // to 6 can be chosen. Camera shots go to takePhotoDir, and the picker starts with nothing
        // selected.
        startActivityForResult(
            BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(
                    snpl_moment_add_photos.maxItemCount
                            - snpl_moment_add_photos.itemCount
                )
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .build(),
            RC_CHOOSE_PHOTO
        )
    }

    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: ArrayList<String>?
    ) {
        // Removes the entry from the layout only; no file on disk is touched.
        snpl_moment_add_photos.removeItem(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Picked photos are appended only on RESULT_OK. The size of the first one is logged under
        // "timo" when it is a real file.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            val fileStr = BGAPhotoPickerActivity.getSelectedPhotos(data)[0]
            val file = File(fileStr)
            if (file.isFile && file.exists()) {
                Log.i("timo", "${file.length()}")
            }
            snpl_moment_add_photos.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            // Replaces the layout's photos with the preview's returned selection.
            snpl_moment_add_photos.data = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)
        } else if (requestCode == REQUEST_LOCAION && data != null) {
            // Writes the detail address into the field and sends province, city, district,
            // coordinates and detail address to the view model for the upload.
            val addressData = data.getParcelableExtra<AddressData>("data")
            addressData?.apply {
                edt_address_detail.setText(detailAddress)
                postViewModel.setLocationParams(
                    province,
                    city,
                    district,
                    lng,
                    lat,
                    detailAddress
                )
            }

        } else if (requestCode == REQUEST_VIDEO) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            // An empty selection returns and leaves the video views as they were.
            if(selectList.isEmpty()){
                return
            }else{
                iv_add.visibility=View.GONE
                iv_delete.visibility=View.VISIBLE
                iv_video.visibility=View.VISIBLE

                localMedia = selectList.first()
                // From Android 10 the path is a content:// uri; the copy the picker makes in the
                // app's own folder (androidQToPath) is a file that can be read and uploaded.
                val videoPath = if (TextUtils.isEmpty(localMedia?.androidQToPath)) localMedia?.path else localMedia?.androidQToPath
                // Reads a frame from the chosen file to show on iv_video and to save as the upload
                // thumbnail; the retriever is released as soon as the frame is taken.
                val mediaMetadataRetriever = MediaMetadataRetriever()
                mediaMetadataRetriever.setDataSource(videoPath)

                val bitmap = mediaMetadataRetriever.frameAtTime
                mediaMetadataRetriever.release()
                iv_video.setImageBitmap(bitmap)

                ConvertUtils.bitmap2Bytes(bitmap)
                //生成名称
                val thumbName =  "suio" + System.currentTimeMillis() + ".jpeg"
                // The thumbnail goes to a "video" folder under external storage, named "suio" plus
                // the current milliseconds plus ".jpeg", and the folder is created if it is
                // missing.
                val path =  Environment.getExternalStorageDirectory().toString() + "/video/"
                //初始文件
                val dir =  File(path)
                //生产文件夹
                if (!dir.exists()) dir.mkdirs()
                val thumbFile =  File(path,thumbName)
                // Both files are set only when the JPEG save succeeds, so a failed save leaves
                // imgFile and videoFile as they were. The last argument asks ImageUtils to recycle
                // the bitmap after saving.
                if (ImageUtils.save(bitmap, thumbFile, Bitmap.CompressFormat.JPEG, true)) {
                    imgFile = thumbFile
                    videoFile=File(videoPath)
                }

                for (media in selectList) {
                    // Glide then loads the media path into iv_video, replacing the frame set
                    // above, and each picked item's fields are logged under "timo".
                    Glide.with(this).load(media.path).into(iv_video)
                    Log.i("timo", "是否压缩:" + media.isCompressed)
                    Log.i("timo", "压缩:" + media.compressPath)
                    Log.i("timo", "原图:" + media.path)
                    Log.i("timo", "是否裁剪:" + media.isCut)
                    Log.i("timo", "裁剪:" + media.cutPath)
                    Log.i("timo", "是否开启原图:" + media.isOriginal)
                    Log.i("timo", "原图路径:" + media.originalPath)
                    Log.i("timo", "Android Q 特有Path:" + media.androidQToPath)
                    Log.i("timo", "宽高: " + media.width + "x" + media.height)
                    Log.i("timo", "Size: " + media.size)
                }
            }
        }
    }

    /**
     * No extra handling here; submit reads the layout's data in whatever order it holds at that
     * time.
     */
    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: ArrayList<String>?
    ) {
    }

}
