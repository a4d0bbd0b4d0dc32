/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birthday, region and
 * real-name status. Every edit path (nickname dialog, birthday picker, sex picker, and gallery
 * then crop) ends in a suspend call that posts the change and then runs getUserData again, which
 * repaints every row from the server. rz holds the last verification status from the server and
 * decides both the label on the verify row and which screen that row opens. isAuth is raised when
 * the verify row is tapped, so the next onResume reloads the profile once.
 */
package com.lj.fjw.user.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import cn.bingoogolapple.photopicker.util.BGAPhotoHelper
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lj.fjw.R
import com.lj.fjw.base.Api
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.ui.dialog.ShareDialogClickListener
import com.lj.fjw.ui.dialog.ShareState
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.mine.UserInfoRE
import com.lj.fjw.util.onDebounceClick
import com.lj.fjw.util.takePhotoDir
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.android.synthetic.main.activity_person_details.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class PerSonDetailsActivity: BaseActivity(R.layout.activity_person_details), ShareDialogClickListener {
    /**
     * Request codes let onActivityResult tell a finished crop apart from a photo picked in the
     * gallery.
     */
    private val REQUEST_CODE_CROP = 1024
    private val REQUEST_CODE_CHOOSE_PHOTO = 1023
    /**
     * One lazy helper builds both the gallery intent and the crop intent, and later supplies
     * cropFilePath, so the crop output is read from the same helper that asked for the crop.
     */
    private val mPhotoHelper: BGAPhotoHelper by lazy {
        BGAPhotoHelper(takePhotoDir)
    }
    private lateinit var sexPickerView:OptionsPickerView<String>
    private lateinit var timePickerView: TimePickerView
    /**
     * Stays -1 until a load returns a status; with -1 the verify row shows no status label and
     * tapping it opens nothing.
     */
    private var rz = -1
    var isAuth: Boolean = false

    override fun onResume() {
        super.onResume()
        // Reloads only after a visit from the verify row, then clears the flag so later resumes
        // skip the request.
        if (isAuth) {
            showLoading()
            executeHttpRequest({ getUserData() }, true)
            isAuth = false
        }
    }

    /**
     * The pickers are built here because sexPickerView and timePickerView are lateinit and are
     * shown from row clicks.
     */
    override fun initView(savedInstanceState: Bundle?) {
        showLoading()
        executeHttpRequest({ getUserData() }, true)
        initTimePicker()
        initSexPicker()
    }

    override fun initListener() {
        super.initListener()
        stv_info.onDebounceClick {
            // The chosen image comes back through onActivityResult under
            // REQUEST_CODE_CHOOSE_PHOTO.
            startActivityForResult(mPhotoHelper.chooseSystemGalleryIntent, REQUEST_CODE_CHOOSE_PHOTO)
        }
        stv_name.onDebounceClick {
            val builder = QMUIDialog.EditTextDialogBuilder(this@PerSonDetailsActivity).setInputType(InputType.TYPE_CLASS_TEXT)
            builder.setTitle("提示")
                .setPlaceholder("请输入昵称")
                .addAction("取消") { dialog, index ->
                    KeyboardUtils.hideSoftInput(this@PerSonDetailsActivity)
                    dialog.dismiss()
                }
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                    val text = builder.editText.text.toString()
                    executeHttpRequest({ modify("name", text) })
                    dialog.dismiss()
                }
                .create()
                .show()
        }
        stv_bir.onDebounceClick {
            timePickerView.show()
        }
        stv_sex.onDebounceClick {
            sexPickerView.show()
        }
        stv_code.onDebounceClick {
            invite()
        }
        // The flag is raised before the when, so it is raised even when rz matches no branch.
        stv_verify.onDebounceClick {
            isAuth = true
            // For statuses 0 to 2 the message screen gets the current label and the status code;
            // status 3 opens the verification form; any other value starts nothing.
            when(rz){
                0,1,2->{
                    val bundle = bundleOf("EXTRA_STRING" to stv_verify.rightString , "EXTRA_INT" to rz )
                    ActivityUtils.startActivity(bundle, VerifiedMsgActivity::class.java) }
                3->{  ActivityUtils.startActivity(VerifiedActivity::class.java)}

            }
            }
        }

    /**
     * Fetches the profile and spreads it over the rows; modify and uploadMediaFile call it after
     * each change.
     */
    private suspend fun getUserData(){
        val mUserInfoRE = RxHttp.get(ApiUser.userInfo)
            .await(object : ResponseParser<UserInfoRE>() {})
        dismissLoading()
        // A null status leaves the earlier rz in place, so the last known label is kept.
        mUserInfoRE.user.rz?.let {
            rz=it
        }
        when(rz){
            0->{
                stv_verify.setRightString("认证中")
                stv_verify.setRightTextColor(ContextCompat.getColor(this, R.color.color_2A82E4))
            }
            1->{
                stv_verify.setRightString("已实名")
                stv_verify.setRightTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            }
            2->{
                stv_verify.setRightString("认证失败")
                stv_verify.setRightTextColor(ContextCompat.getColor(this, R.color.color_F03D17))
            }
            3->{
                stv_verify.setRightString("未实名")
                stv_verify.setRightTextColor(ContextCompat.getColor(this, R.color.color_text_cc))
            }
        }

        // The avatar is scaled to 44dp square, cut to a circle, and set as the right-hand drawable
        // of the avatar row.
        Glide.with(this).load(mUserInfoRE.user.photo)
            .override(SizeUtils.dp2px(44f), SizeUtils.dp2px(44f))
            .apply(RequestOptions.bitmapTransform(CircleCrop())).into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    stv_info.setRightTvDrawableRight(resource)
                }
            })
        // For example, a user with name "" shows their regisnumber instead.
        stv_name.setRightString(if (mUserInfoRE.user.name.isBlank()) mUserInfoRE.user.regisnumber else mUserInfoRE.user.name)
        stv_sex.setRightString(mUserInfoRE.user.sex)
        stv_bir.setRightString(mUserInfoRE.user.birthday)
        stv_address.setRightString(mUserInfoRE.userdetail.provincedzc)
    }

    private fun invite() {
        executeHttpRequest({
            val shareUrl = RxHttp.get(ApiUser.shareCode)
                .await(object : ResponseParser<String>() {})
            // A blank link from the server shows no QR dialog and gives no feedback.
            if (shareUrl.isNotBlank()) {
                showInviteQrCode(shareUrl,this)
            }
        })
    }
    private fun initTimePicker() {
        timePickerView = TimePickerBuilder(this, OnTimeSelectListener { date, v ->  //选中事件回调
            Log.i("pvTime", "onTimeSelect")
            // The chosen date is sent as year-month-day text, for example 3 May 1990 becomes
            // "1990-05-03".
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            val text = format.format(date)
            executeHttpRequest({ modify("birthday",text) })
        })
            .setTimeSelectChangeListener { Log.i("pvTime", "onTimeSelectChanged") }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
            .setDividerColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setSubmitColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setCancelColor(ContextCompat.getColor(this, R.color.color_a9))
            .setTextColorCenter(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setContentTextSize(20)
            .build()
        // The picker was built with isDialog(true), so it has a dialog; its content is laid out
        // full width and pinned to the bottom.
        val dialog = timePickerView.dialog
        if (dialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            val dialogContainerLayout = timePickerView.dialogContainerLayout
            dialogContainerLayout.layoutParams = params
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                // Light dimming keeps the screen behind the picker visible.
                dialogWindow.setDimAmount(0.1f)
            }
        }
    }

    /**
     * The list order sets what the picker indexes mean: index 0 is "男" and index 1 is "女".
     */
    val sexList: List<String> = listOf("男", "女")
    private fun initSexPicker() {
        sexPickerView = OptionsPickerBuilder(this) { options1, option2, options3, v ->  //返回的分别是三个级别的选中位置

            val tx = sexList[options1]
                executeHttpRequest({
                    modify("sex",tx)
                })
        }.setTitleText("性别选择")
            .setTitleColor(ContextCompat.getColor(this, R.color.colorPrimaryDark)) //设置标题文字颜色
            .setDividerColor(ContextCompat.getColor(this, R.color.colorAccent))//设置分割线的颜色
            .setSubmitColor(ContextCompat.getColor(this, R.color.colorPrimaryDark)) //确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(this, R.color.color_a9)) //取消按钮文字颜色
            .setTextColorCenter(ContextCompat.getColor(this, R.color.colorPrimaryDark)) //选中项文字颜色
            .setContentTextSize(20)
            .build<String>()
        // The second and third levels are null, which makes this a single-wheel picker.
        sexPickerView.setPicker(sexList, null, null)
    }

    /**
     * Only SAVE is handled, and it saves the QR bitmap under the given name; every other share
     * state is ignored.
     */
    override fun onDialogItemClick(state: ShareState, shareBitmap: Bitmap) {
        when (state) {
            ShareState.SAVE -> {
                saveBitmap(shareBitmap,"邀请二维码",true)
            }
            else -> {

            }
        }
    }

    /**
     * Uploads the avatar and then reloads the profile, so the avatar row shows the new image from
     * the server.
     */
    private suspend fun uploadMediaFile(file: File) {
        RxHttp.postForm(Api.uploadAvatar)
            .addFile( "file" ,file).await(object : ResponseParser<String>() {})
        getUserData()
    }

    /**
     * Posts a single field, named by key, as a form value; this screen sends "name", "birthday"
     * and "sex". The profile reload happens only after the server accepts the change.
     */
    private suspend fun modify(key: String, value: String) {

        RxHttp.postForm(ApiUser.modifyUserInfo).add( key, value)
            .await(object : ResponseParser<String>() {})
        getUserData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so the avatar stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                data?.let {
                    try {
                        // The picked URI is turned into a file path and sent to an 800 by 800
                        // crop, whose result returns under REQUEST_CODE_CROP.
                        val bitmapFilePath = BGAPhotoHelper.getFilePathFromUri(it.data)
                        val intent = mPhotoHelper.getCropIntent(bitmapFilePath, 800, 800)
                        startActivityForResult(intent, REQUEST_CODE_CROP)
                    } catch (e: Exception) {
                        // If reading the path or building the crop intent throws, the original
                        // uncropped image is uploaded, but only when its path names an existing
                        // file.
                        val file = File(BGAPhotoHelper.getFilePathFromUri(it.data) ?: "")
                        if (file.isFile && file.exists()) {
                            executeHttpRequest({ file.apply { uploadMediaFile(this) } }, true)
                        }
                    }
                }

            } else if (requestCode == REQUEST_CODE_CROP) {
                // The crop writes its output to the helper's cropFilePath; nothing is uploaded if
                // that file is missing.
                val file = File(mPhotoHelper.cropFilePath)
                if (file.exists() && file.isFile) {
                    executeHttpRequest({ file.apply { uploadMediaFile(this) } }, true)
                }
            }
        }
    }

    /**
     * Supplies the title text for the base activity's title bar.
     */
    override fun bindTitleRes(): Int = R.string.person_info

}
