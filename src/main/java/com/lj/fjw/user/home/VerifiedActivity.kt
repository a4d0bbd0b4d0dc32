/*
 * Collects a name, an 18-digit ID number and two photos chosen through BGAPhotoPickerActivity,
 * then uploads the photos and submits everything as one form. Each image view opens the picker
 * with its own request code. onActivityResult uses that code to store the chosen file in fontfile
 * or backfile and show it. The confirm button checks the inputs, uploads the front and then the
 * back image with upVideoImg, and posts the returned paths together with the text fields. On
 * success it broadcasts refreshMain and closes.
 */
package com.lj.fjw.user.home

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.Api
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.msg
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.EditTextUtil
import com.lj.fjw.util.onDebounceClick
import com.lj.fjw.util.takePhotoDir
import com.lj.fjw.util.toTrim
import com.noober.background.view.BLTextView
import androidx.lifecycle.rxLifeScope
import rxhttp.await
import rxhttp.wrapper.param.RxHttp
import java.io.File

class VerifiedActivity : BaseActivity(R.layout.verified_activity) {
    /**
     * Stays null until a picker result points to an existing regular file, and submission is
     * blocked while it is null; backfile follows the same rule for the other side.
     */
    private var fontfile: File? = null
    private var backfile: File? = null
    override fun bindTitleRes(): Int {
        return R.string.verified
    }

    override fun initView(savedInstanceState: Bundle?) {

        // These hints also serve as the toast text when the matching field fails validation below.
        EditTextUtil.setEditTextHints(
            findViewById<EditText>(R.id.edt_number),
            findViewById<EditText>(R.id.edt_name)
        )
    }

    override fun initListener() {
        super.initListener()

        findViewById<ImageView>(R.id.iv_front).onDebounceClick {
            val intent = BGAPhotoPickerActivity.IntentBuilder(this@VerifiedActivity)
                .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录，改成你们自己的目录。可选
                .maxChooseCount(1) // 图片选择张数的最大值
                .selectedPhotos(null) // 当前已选中的图片路径集合。可选
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片。可选
                .build()
            // The request code decides whether onActivityResult fills the front slot or the back
            // slot.
            startActivityForResult(intent, CHOSEFRONTPHOTO)
        }
        findViewById<ImageView>(R.id.iv_back).onDebounceClick {
            val intent = BGAPhotoPickerActivity.IntentBuilder(this@VerifiedActivity)
                .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录，改成你们自己的目录。可选
                .maxChooseCount(1) // 图片选择张数的最大值
                .selectedPhotos(null) // 当前已选中的图片路径集合。可选
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片。可选
                .build()
            startActivityForResult(intent, CHOSEBACKPHOTO)
        }
        findViewById<BLTextView>(R.id.tv_sure).onDebounceClick {
            // Checks run in a fixed order: name, ID number, front photo, back photo. The first
            // failure shows a toast and stops without any network call.
            val rname = findViewById<EditText>(R.id.edt_name).toTrim()
            if (rname.isBlank()) {
                ToastUtils.showShort(findViewById<EditText>(R.id.edt_name).hint)
                return@onDebounceClick
            }
            val rid = findViewById<EditText>(R.id.edt_number).toTrim()
            if (rid.isBlank() || !RegexUtils.isIDCard18(rid)) {
                ToastUtils.showShort(findViewById<EditText>(R.id.edt_number).hint)
                return@onDebounceClick
            }
            if (fontfile == null) {
                ToastUtils.showShort("请上传身份证正面")
                return@onDebounceClick
            }
            if (backfile == null) {
                ToastUtils.showShort("请上传身份证反面")
                return@onDebounceClick
            }
            // Upload both ID card images first, then submit the verification form
            rxLifeScope.launch({
                // The uploads run one after another. If either one throws, the error block shows
                // its message and the form is never posted. Both files were confirmed non-null
                // before launch.
                val imgzs = upVideoImg(fontfile!!)
                val imgfs = upVideoImg(backfile!!)
                val data = RxHttp.postForm(ApiUser.renzhen)
                    .add("name", rname)
                    .add("idcard", rid)
                    .add("idcardz", imgzs.joinToString())
                    .add("idcardf", imgfs.joinToString())
                    .await(object : ResponseParser<String>() {})
                ToastUtils.showShort(data)
                // Lets any observer of the refreshMain key reload before this screen finishes.
                LiveEventBus.get<Boolean>("refreshMain").post(true)
                finish()
            }, {
                ToastUtils.showShort(it.msg)
            }, {
                // Runs when the coroutine starts, and the final block hides the loading view
                // whether the work succeeded or failed.
                showLoading()
            }, {
                dismissLoading()
            })
        }
    }

    /**
     * Posts one file under the field name file[] and parses the response body as a list of
     * strings, which the submit form then joins.
     */
    suspend fun upVideoImg(f: File): List<String> {
        return RxHttp.postForm(Api.uploadImgs)
            .addFile("file[]", f)
            .await(object : ResponseParser<List<String>>() {})
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == CHOSEFRONTPHOTO) { // 获取选择返回的图片路径集合
            // Only the first path is read, which matches the picker's limit of one photo.
            val f = File(BGAPhotoPickerActivity.getSelectedPhotos(data)[0])
            // If the path is not an existing file, the earlier selection and its preview stay as
            // they were.
            if (f.isFile && f.exists()) {
                fontfile = f
                Glide.with(this@VerifiedActivity).load(fontfile)
                    .into(findViewById<ImageView>(R.id.iv_front))
            }
        } else if (resultCode == RESULT_OK && requestCode == CHOSEBACKPHOTO) { // 获取选择返回的图片路径集合
            val f = File(BGAPhotoPickerActivity.getSelectedPhotos(data)[0])
            if (f.isFile && f.exists()) {
                backfile = f
                Glide.with(this@VerifiedActivity).load(backfile)
                    .into(findViewById<ImageView>(R.id.iv_back))
            }
        }
    }

    companion object {
        /**
         * The two codes must differ so that each picker result lands in the correct slot.
         */
        private const val CHOSEFRONTPHOTO = 1023
        private const val CHOSEBACKPHOTO = 1024
    }
}
