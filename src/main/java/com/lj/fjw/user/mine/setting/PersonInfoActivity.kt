/*
 * Shows the signed-in user's profile (avatar, nickname, sex, birthday, address) and lets the user
 * edit it or share an invite QR code. On start it loads the profile from the server and builds the
 * birthday and sex pickers once. Each edit comes from the nickname dialog, a picker choice or an
 * avatar upload, and runs one request through executeHttpRequest. The edit methods then call
 * getUserData again, so the rows show the server's values after a change succeeds. An avatar goes
 * from gallery to crop to upload, using two request codes in onActivityResult; if the crop intent
 * cannot be built, the uncropped file is uploaded instead.
 */
package com.lj.fjw.user.mine.setting

import android.app.Activity
import android.app.Dialog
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
import cn.bingoogolapple.photopicker.util.BGAPhotoHelper
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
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
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.person_info_activity.*
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class PersonInfoActivity : BaseActivity(R.layout.person_info_activity), ShareDialogClickListener {

    /**
     * The two request codes must differ, because onActivityResult uses them to tell a gallery pick
     * from a finished crop.
     */
    private val REQUEST_CODE_CROP = 1024
    private val REQUEST_CODE_CHOOSE_PHOTO = 1023

    /**
     * Both pickers are assigned in initView by initTimePicker and initSexPicker, and must exist
     * before their rows' clicks call show().
     */
    private lateinit var timePickerView: TimePickerView
    private lateinit var sexPickerView: OptionsPickerView<String>

    /**
     * Created lazily, so the helper and its photo directory are only set up when the gallery is
     * first opened or a result arrives.
     */
    private val mPhotoHelper: BGAPhotoHelper by lazy { BGAPhotoHelper(takePhotoDir) }

    /**
     * The sex picker's wheel index selects from this list: index 0 sends the first entry, index 1
     * the second, so order matters.
     */
    val sexList = listOf("男", "女")

    override fun initView(savedInstanceState: Bundle?) {
        // getUserData is a suspend function, so the first load runs inside executeHttpRequest.
        executeHttpRequest({
            getUserData()
        })
        initTimePicker()
        initSexPicker()
    }

    override fun initListener() {
        super.initListener()
        stv_info.onDebounceClick {
            startActivityForResult(mPhotoHelper.chooseSystemGalleryIntent, REQUEST_CODE_CHOOSE_PHOTO)
        }
        stv_name.onDebounceClick {
            // The builder is kept in a val so the confirm action can read the text typed into its
            // editText.
            val builder = QMUIDialog.EditTextDialogBuilder(this).setInputType(InputType.TYPE_CLASS_TEXT)
            builder.setTitle("提示").setPlaceholder("请输入昵称")
                .addAction("取消") { dialog, _ ->
                    KeyboardUtils.hideSoftInput(this)
                    dialog.dismiss()
                }
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                    val name = builder.editText.text.toString();

                    executeHttpRequest({
                        modify("name", name)
                    })

                    // The dialog closes at once and does not wait for the request to finish.
                    dialog.dismiss()
                }
                .create().show()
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
    }

    /**
     * The avatar is loaded by Glide at 44dp and cropped to a circle. It is set on the avatar row
     * only when Glide is ready, while the text rows are filled right after the response arrives.
     */
    suspend fun getUserData() {
        //获取用户资料
        val re = RxHttp.get(ApiUser.userInfo)
            .await(object : ResponseParser<UserInfoRE>() {})

        Glide.with(this)
            .load(re.user.photo)
            .override(SizeUtils.dp2px(44f), SizeUtils.dp2px(44f))
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    stv_info.setRightTvDrawableRight(resource)
                }
            })
        // A blank name falls back to regisnumber, so a name of "" or "  " shows the registration
        // number instead.
        stv_name.setRightString(re.user.name.ifBlank { re.user.regisnumber })
        stv_sex.setRightString(re.user.sex)
        stv_bir.setRightString(re.user.birthday)

        stv_address.setRightString(re.userdetail.provincedzc)
    }

    /**
     * A blank invite code shows nothing. This activity is passed as the listener, so the dialog's
     * save action comes back to onDialogItemClick.
     */
    private fun invite() {
        executeHttpRequest({
            //拿到邀请码
            val code = RxHttp.get(ApiUser.shareCode)
                .await(object : ResponseParser<String>() {})

            //生成二维码
            if (code.isNotBlank()) {
                showInviteQrCode(code, this)
            }
        })
    }

    private fun initTimePicker() {
        // The chosen date is formatted with the yyyy-MM-dd pattern (for example 3 May 1990 becomes
        // 1990-05-03) and sent as "birthday".
        timePickerView = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            Log.i("pvTime", "onTimeSelect")
            val birthday = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)

            executeHttpRequest({
                modify("birthday", birthday)
            })
        })
            .setTimeSelectChangeListener { Log.i("pvTime", "onTimeSelectChanged") }//日期改变监听
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
            .setDividerColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setSubmitColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setCancelColor(ContextCompat.getColor(this, R.color.color_a9))
            .setTextColorCenter(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setContentTextSize(20)
            .build()


        // The picker has a dialog only because isDialog(true) was set above. The container is
        // stretched to full width and both the layout and the window are pinned to the bottom.
        val mDialog: Dialog? = timePickerView.dialog
        if (mDialog != null) {

            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            timePickerView.dialogContainerLayout.layoutParams = params;

            val dialogWindow = mDialog.window;
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }
    }

    private fun initSexPicker() {
        //options1 option2 options3 为滚轮位置
        sexPickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            val sex = sexList[options1]


            executeHttpRequest({
                modify("sex", sex)
            })
        })
            .setTitleText("性别选择").setTitleColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setDividerColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setSubmitColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setCancelColor(ContextCompat.getColor(this, R.color.color_a9))
            .setTextColorCenter(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setContentTextSize(20)
            .build()

        // Passing null for the second and third levels leaves a single-column picker.
        sexPickerView.setPicker(sexList, null, null)
    }

    /**
     * Only SAVE is handled, by saving the QR bitmap to the device under the given title; every
     * other share state is ignored.
     */
    override fun onDialogItemClick(state: ShareState, shareBitmap: Bitmap) {
        when (state) {
            ShareState.SAVE -> {
                saveBitmap(shareBitmap, "邀请二维码", true)
            }
            else -> {
            }
        }
    }

    /**
     * Sends the image as the form field "file" and ignores the returned string. It reloads the
     * profile only if the upload did not throw.
     */
    suspend fun uploadMediaFile(file: File) {

        RxHttp.postForm(Api.uploadAvatar)
            .addFile("file", file)
            .await(object : ResponseParser<String>() {})

        getUserData()
    }

    /**
     * Posts one field at a time; this screen uses the keys "name", "birthday" and "sex". It
     * reloads the profile afterwards so the row shows what the server stored.
     */
    suspend fun modify(key: String, value: String) {
        RxHttp.postForm(ApiUser.modifyUserInfo)
            .add(key, value)
            .await(object : ResponseParser<String>() {})

        getUserData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from the gallery or the crop screen are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                data?.let {
                    try {
                        // Asks for an 800 by 800 crop. The cropped image is written to
                        // mPhotoHelper.cropFilePath, which the REQUEST_CODE_CROP branch reads.
                        val cropIntent = mPhotoHelper.getCropIntent(BGAPhotoHelper.getFilePathFromUri(data.data), 800, 800)
                        startActivityForResult(cropIntent, REQUEST_CODE_CROP)

                    } catch (e: Exception) {
                        // This is the fallback when building the crop intent throws. A null path
                        // becomes File(""), which is not a file, so nothing is uploaded.
                        val file = File(BGAPhotoHelper.getFilePathFromUri(data.data) ?: "")

                        if (file.isFile && file.exists()) {
                            //上传图片
                            executeHttpRequest({
                                uploadMediaFile(file)
                            }, true)
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_CROP) {
                // The crop result is taken from the helper's cropFilePath rather than from data,
                // so this path relies on the same helper that built the crop intent.
                val file = File(mPhotoHelper.cropFilePath)
                if (file.exists() && file.isFile) {
                    //上传图片
                    executeHttpRequest({
                        uploadMediaFile(file)
                    }, true)
                }
            }
        }
    }

    override fun bindTitleRes(): Int = R.string.person_info
}
