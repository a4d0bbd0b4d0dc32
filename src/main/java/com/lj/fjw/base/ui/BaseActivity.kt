/*
 * Base activity that builds each screen, either by wrapping the subclass layout in a shared
 * title-bar frame or by setting it directly, and then calls a fixed series of hooks that
 * subclasses override. One loading dialog at a time is kept in a field that showLoading,
 * dismissLoading, onPause and executeHttpRequest all use. Coroutines started with rxLifeScope
 * build QR bitmaps on the IO dispatcher before showing share dialogs, run the Alipay call on IO,
 * and wrap request blocks with an error toast and an optional loading dialog. A payment result
 * reaches the listener from setPayInfoListener only when the tag given to doAliPay equals the
 * stored tag.
 */
package com.lj.fjw.base.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.jiguang.share.android.api.ShareParams

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.lj.fjw.App
import com.lj.fjw.R
import com.lj.fjw.base.dialog.CommonDialogLoading
import com.lj.fjw.http.msg
import com.lj.fjw.pay.AliPayResult
import com.lj.fjw.pay.PayInfoListener
import com.lj.fjw.pay.PayType
import com.lj.fjw.pay.WxPayInfoRE
import com.lj.fjw.ui.dialog.ShareDialogClickListener
import com.lj.fjw.ui.dialog.ShareDialogTextClickListener
import com.lj.fjw.ui.dialog.ShareInviteCodeDialog
import com.lj.fjw.ui.dialog.ShareInviteTextDialog
import com.lj.fjw.ui.dialog.SharePayCodeDialog
import com.lj.fjw.util.cameraTakePath
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A layoutRes of 0 means the layout id is taken from getLayoutId instead; a non-zero value takes
 * priority over getLayoutId.
 */
abstract class BaseActivity constructor(private val layoutRes: Int = 0) : AppCompatActivity() {
    /**
     * Starts at 1 and is not changed anywhere in this class.
     */
    protected var currentPage = 1
    /**
     * Set only when useToolbar returns true, to the inflated activity_base wrapper; otherwise it
     * stays null.
     */
    protected var rootView: View? = null
    /**
     * mContext and mActivity both point to this activity once onCreate has started, and are null
     * before that.
     */
    var mContext: Context? = null
        protected set
    var mActivity: Activity? = null
        protected set
    /**
     * Holds at most one tracked dialog: showLoading replaces it and dismissLoading clears it back
     * to null.
     */
    private var mDialogLoading: CommonDialogLoading? = null


    /**
     * Runs after the content view, title bar and immersion bar are set, so views can be looked up
     * here.
     */
    protected abstract fun initView(savedInstanceState: Bundle?)

    /**
     * use Toolbar    true
     */
    protected open fun useToolbar(): Boolean {
        return true
    }

    /**
     * initData runs first, with the intent extras and before any view exists, so it must not touch
     * views; initView and initListener run last, in that order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        mActivity = this
        initData(intent.extras)
        if (useToolbar()) {
            rootView = View.inflate(mContext, R.layout.activity_base, null)
            // The non-null assertion relies on activity_base containing a FrameLayout with id fl,
            // which receives the subclass layout.
            val fl = rootView!!.findViewById<FrameLayout>(R.id.fl)
            // Example: a constructor argument of 0 plus getLayoutId returning a layout id inflates
            // that layout; passing a layout id to the constructor skips getLayoutId.
            val childView = View.inflate(
                mContext,
                if (layoutRes == 0) {
                    getLayoutId()
                } else {
                    layoutRes
                }, null
            )
            if (null != childView) {
                fl.addView(childView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            }
            // initTitleBar searches rootView itself, so it only needs rootView to be inflated, and
            // it runs after the wrapper is installed.
            setContentView(rootView!!)
            initTitleBar()
        } else {
            // No wrapper is used here: the layout becomes the whole content view, and
            // commonTvTitle and commonIvLeft stay null.
            setContentView(
                if (layoutRes == 0) {
                    getLayoutId()
                } else {
                    layoutRes
                }
            )
        }
        // The base implementation ignores the fullScreen argument.
        initImmersionBar(false)
        initView(savedInstanceState)
        initListener()
    }

    /**
     * setTitle Info
     */
    protected var commonTvTitle: TextView? = null

    /**
     * return Info
     */
    protected var commonIvLeft: ImageView? = null


    /**
     * Read only when bindTitleRes returns -1; the empty default leaves the title blank.
     */
    open fun bindTitle(): CharSequence {
        return ""
    }

    /**
     *  Toolbar
     */
    private fun initTitleBar() {
        //standTitle
        val commonConstraintLayoutTitle = rootView?.findViewById<ConstraintLayout>(R.id.common_constraintLayout_title)
        // If the wrapper lacks the title container, commonIvLeft and commonTvTitle stay null, and
        // subclasses must null-check them.
        if (null != commonConstraintLayoutTitle) {
            //return
            commonIvLeft = commonConstraintLayoutTitle.findViewById(R.id.common_iv_left)

            if (null != commonIvLeft) {
                // The back icon simply finishes this activity.
                commonIvLeft!!.setOnClickListener { finish() }
            }

            //Title
            commonTvTitle = commonConstraintLayoutTitle.findViewById(R.id.common_tv_title)

            //string resource title, otherwise bindTitle()
            val title = bindTitleRes()
            // -1 means no string resource. For example, bindTitleRes returning a string id calls
            // setText with that id; otherwise the text from bindTitle is used.
            if (title != -1) {
                commonTvTitle?.setText(title)
            } else {
                commonTvTitle?.text = bindTitle()
            }
        }
    }

    /**
     * Read only when the constructor layoutRes is 0.
     */
    protected open fun getLayoutId(): Int {
        return 0
    }

    protected open fun initListener() {}

    /**
     * status bar with dark font over the title bar, only when the toolbar is used
     */
    protected open fun initImmersionBar(fullScreen: Boolean) {
        // titleBar adjusts the title container to sit below the status bar; this is skipped
        // without the toolbar, because that container is only in activity_base.
        if (useToolbar()) {
            ImmersionBar.with(this)
                .titleBar(R.id.common_constraintLayout_title)
                .statusBarDarkFont(true)
                .init()
        }
    }


    /**
     * data
     *
     * @param bundle bundle
     */
    open fun initData(bundle: Bundle?) {

    }

    /**
     * Subclasses return a string resource id here to override bindTitle.
     */
    open fun bindTitleRes(): Int {
        return -1
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1f) {
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * show load dialog
     */
    open fun showLoading() {
        // Passes no cancel callback to the dialog.
        showLoading(null)
    }

    /**
     * show load dialog
     */
    open fun showLoading(cancelListener: Runnable?) {
        // Dismissing first means a second call never leaves an earlier dialog showing without a
        // reference to it.
        if (mDialogLoading != null) {
            dismissLoading()
        }
        mDialogLoading = CommonDialogLoading().init(this, cancelListener)
        mDialogLoading?.show()
    }

    /**
     * dismiss load dialog
     */
    open fun dismissLoading() {
        // Clearing the field after dismissing lets later calls to showLoading and dismissLoading
        // treat the dialog as gone.
        if (mDialogLoading != null) {
            mDialogLoading?.dismiss()
            mDialogLoading = null
        }
    }

    override fun onPause() {
        super.onPause()
        // No loading dialog is left showing once the activity leaves the foreground.
        dismissLoading()
    }

    /**
     * Empty by default; subclasses decide what to attach.
     */
    open fun applyDebouncingClickListener(vararg views: View?) {
    }

    open fun showPayQrCode(content: String, listener: ShareDialogClickListener) {
        // rxLifeScope ties the coroutine to this activity's lifecycle; the bitmap is encoded on
        // IO, and the dialog is shown once withContext returns. The code is 144sp converted to
        // pixels, with black modules and no logo.
        rxLifeScope.launch {
            //生成二维码
            val bitmap = withContext(Dispatchers.IO) {
                val mScreenWidth = resources.displayMetrics.widthPixels
                val mQRCodeSize = SizeUtils.sp2px(144f)
                val mLogo = BitmapFactory.decodeResource(App.instance().resources, R.mipmap.logo_white)
                QRCodeEncoder.syncEncodeQRCode(content, mQRCodeSize, ContextCompat.getColor(mContext!!, android.R.color.black))
            }
            SharePayCodeDialog().init(this@BaseActivity, bitmap, listener).show()
        }
    }

    open fun showInviteQrCode(content: String, listener: ShareDialogClickListener) {
        rxLifeScope.launch {
            //生成二维码
            val bitmap = withContext(Dispatchers.IO) {
                val mScreenWidth = resources.displayMetrics.widthPixels
                // This invite code is smaller than the pay code (124sp), and the logo_white bitmap
                // is passed to the encoder.
                val mQRCodeSize = SizeUtils.sp2px(124f)
                val mLogo = BitmapFactory.decodeResource(App.instance().resources, R.mipmap.logo_white)
                QRCodeEncoder.syncEncodeQRCode(content, mQRCodeSize, ContextCompat.getColor(mContext!!, android.R.color.black), mLogo)
            }
            ShareInviteCodeDialog().init(this@BaseActivity, bitmap, listener).show()
        }
    }

    open fun showInviteTest(content: ShareParams, listener: ShareDialogTextClickListener) {
        rxLifeScope.launch {
        }
        // The dialog is shown right away with the given share params, outside the coroutine.
        ShareInviteTextDialog().init(this, content, listener).show()
    }


    /**
     * 根据Bitmap对象保存图片到sd卡
     *
     * @param isShowToast 是否显示提示
     */
    open fun saveBitmap(bmp: Bitmap, bitmapName: String, isShowToast: Boolean = true): String {
        // Returns "" when external storage is not mounted, when JPEG compression fails, or when
        // opening or writing the file throws; otherwise it returns the absolute path.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return ""
        }

        // Adding the current time to the name keeps repeated saves under the same bitmapName from
        // overwriting each other, as long as their timestamps differ.
        val bitName = "$bitmapName-${TimeUtils.getNowString()}.jpg"
        val file = File(cameraTakePath, bitName)
        try {
            FileOutputStream(file).use { fos ->
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                    fos.flush()
                    fos.close()
                    // Asks the media scanner to index the new file so it shows up in the gallery.
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri = Uri.fromFile(file)
                    intent.data = uri
                    sendBroadcast(intent)
                    if (isShowToast) {
                        ToastUtils.showShort("保存成功")
                    }
                    return file.absolutePath
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Only one listener and tag are kept; each call to setPayInfoListener replaces both.
     */
    private var payInfoListener: PayInfoListener? = null
    private var currentPaytag = ""
    open fun setPayInfoListener(l: PayInfoListener, tag: String) {
        payInfoListener = l
        currentPaytag = tag
    }

    /**
     * 阿里支付
     */
    open fun doAliPay(orderInfo: String, tag: String) {
        // The PayTask is created on the main thread, and its payV2 call runs on IO inside aliapy.
        val alipay = PayTask(this)
        rxLifeScope.launch {
            val result = AliPayResult(aliapy(orderInfo, alipay))
            System.out.println(result.toString())
            val resultInfo = result.result
            val resultStatus = result.resultStatus
            val memo = result.memo
            // Example: after setPayInfoListener(l, "vip"), doAliPay(info, "order") with status
            // "9000" shows the success toast but does not call l, because the tags differ.
            if ("9000" == resultStatus) {
                ToastUtils.showShort("支付成功")
                if (tag == currentPaytag) {
                    payInfoListener?.paySuccess(PayType.ALIPAY, tag)
                }

            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                if (memo.isNotBlank()) {
                    // A non-9000 status only shows the memo, if any; the listener gets no failure
                    // callback.
                    ToastUtils.showShort(memo)
                }
            }
        }
    }

    /**
     * 阿里支付
     */
    suspend fun aliapy(orderInfo: String, payTask: PayTask): Map<String, String> {
        // payV2 blocks until the payment flow returns, so it runs on the IO dispatcher and hands
        // back the raw result map.
        return withContext(Dispatchers.IO) {
            val version = payTask.version
            Log.i("alipay", "version=$version")
            payTask.payV2(orderInfo, true)
        }
    }

    /**
     * 微信支付
     */
    open fun weichatPay(re: String) {
        val WXappID = "YOUR_WECHAT_APP_ID"
        val msgWXApi: IWXAPI = WXAPIFactory.createWXAPI(this, WXappID)
        msgWXApi.registerApp(WXappID)
        val isInstalled: Boolean = msgWXApi.isWXAppInstalled


        // Returns silently when WeChat is not installed, so the caller gets no error or callback.
        if (!isInstalled) {
            return
        }
        // The JSON in re must match the WxPayInfoRE fields, which are copied one by one into the
        // PayReq below.
        val weChatPayInfoRE = Gson().fromJson<WxPayInfoRE>(re, WxPayInfoRE::class.java)

        val payRequest = PayReq()
        payRequest.partnerId = weChatPayInfoRE.partnerid
        payRequest.packageValue = "Sign=WXPay"
        payRequest.nonceStr = weChatPayInfoRE.noncestr
        payRequest.timeStamp = weChatPayInfoRE.timestamp
        payRequest.prepayId = weChatPayInfoRE.prepayid
        payRequest.sign = weChatPayInfoRE.sign
        payRequest.appId = weChatPayInfoRE.appid
        // sendReq only hands the request to WeChat; this method receives no payment result.
        msgWXApi.sendReq(payRequest)
    }


    open fun executeHttpRequest(block: suspend () -> Unit, showLoading: Boolean = false) {
        // The four lambdas are, in order: the work, an error handler that toasts the exception's
        // msg, a start step, and a finally step. When showLoading is true, the dialog is shown at
        // start and dismissed on completion or failure.
        rxLifeScope.launch(
            { block() },
            { ToastUtils.showShort(it.msg) },
            { if (showLoading) showLoading() },
            { if (showLoading) dismissLoading() }
        )
    }


}
