/*
 * Runs a QR scanner screen whose camera starts and begins spotting in onStart, stops in onStop and
 * is released in onDestroy. The scanner view reports back to this activity, which acts as its
 * delegate. A decoded code is parsed from JSON into a Scan, and only type 1 opens a confirmation
 * dialog. That dialog's confirm action posts the scan id as oid to ApiMerchant.hx and toasts the
 * outcome. Brightness callbacks add or remove a low-light hint line on the scan box tip text.
 */
package com.lj.fjw.merchant

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.rxLifeScope
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonSyntaxException
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.msg
import com.lj.fjw.user.mine.Scan
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.android.synthetic.main.scan_activity.*
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class ScanActivity : BaseActivity(R.layout.scan_activity), QRCodeView.Delegate {
    override fun bindTitleRes(): Int {
        return R.string.scan_hx
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registering the delegate here is what lets the view call onScanQRCodeSuccess and the
        // brightness callback; without it no scan result arrives.
        zxing_view.setDelegate(this)
    }

    override fun onStart() {
        super.onStart()
        zxing_view?.startCamera()
        zxing_view?.startSpotAndShowRect() // 显示扫描框，并开始识别
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // Returns early when the view or its scan box is gone, so no tip text is edited.
        val tipText: String = zxing_view?.scanBoxView?.tipText ?: return
        if (isDark) {
            // The check keeps repeated dark callbacks from appending the hint more than once.
            if (!tipText.contains("\n环境过暗，请打开闪光灯")) {
                zxing_view?.scanBoxView?.tipText = "$tipText\n环境过暗，请打开闪光灯"
            }
        } else {
            if (tipText.contains("\n环境过暗，请打开闪光灯")) {
                // Cuts at the hint's first occurrence, so anything after it goes too; for example
                // "A" followed by the hint becomes "A".
                val tip = tipText.substring(0, tipText.indexOf("\n环境过暗，请打开闪光灯"))
                zxing_view?.scanBoxView?.tipText = tip
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // A null result means nothing was decoded, and a code that holds no write-off (plain text,
        // a URL, an empty code) gives no Scan; either way the handler returns without a dialog.
        result ?: return
        val scan = try {
            GsonUtils.fromJson(result, Scan::class.java)
        } catch (e: JsonSyntaxException) {
            null
        } ?: return
        // Any other type value ends the handler with no dialog and no request.
        if (scan.type == 1) {
            QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle(R.string.notify)
                .setMessage("核销房券:${scan.content}")
                .addAction(R.string.app_cancel) { dialog, _ -> dialog.dismiss() }
                .addAction(0, R.string.app_open, QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                    dialog.dismiss()
                    // The request is bound to this activity's lifecycle; a failure from the post
                    // or the parser goes to the second block, and the success toast shows only
                    // after await returns.
                    rxLifeScope.launch({
                        RxHttp.postForm(ApiMerchant.hx)
                            .add("oid", scan.id)
                            .await(object : ResponseParser<String>() {})
                        ToastUtils.showShort("成功")
                    }, {
                        ToastUtils.showShort(it.msg)
                    })
                }.create().show()

        }
    }

    override fun onStop() {
        // Stopping the camera here pairs with startCamera in onStart, so coming back to the screen
        // restarts scanning.
        zxing_view?.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        zxing_view?.onDestroy() // 销毁二维码扫描控件
        super.onDestroy()
    }
}
