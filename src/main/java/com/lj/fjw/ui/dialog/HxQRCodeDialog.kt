/*
 * Shows a full-screen dialog with an amount string and a QR code bitmap. The dialog can be
 * dismissed by its close icon or, because it is cancelable, by the usual cancel actions. Its
 * window style and dismiss/cancel hooks are left empty, so the theme alone decides how it looks.
 */
package com.lj.fjw.ui.dialog

import android.graphics.Bitmap
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.lj.fjw.R
import com.lj.fjw.base.dialog.BaseDialogFragment
import com.lj.fjw.base.dialog.DialogLayoutCallback
import com.lj.fjw.util.onClick

class HxQRCodeDialog : BaseDialogFragment() {

    fun init(activity: FragmentActivity?, bitmap: Bitmap, money: String): BaseDialogFragment {
        super.init(activity, object : DialogLayoutCallback {
            override fun bindLayout(): Int {
                return R.layout.dialog_share_qr_code
            }

            override fun bindTheme(): Int {
                return R.style.FullScreenDialog
            }

            override fun initView(dialog: BaseDialogFragment?, contentView: View?) {
                // this@HxQRCodeDialog is required because plain this would be the callback object.
                this@HxQRCodeDialog.isCancelable = true
                requireView().findViewById<TextView>(R.id.tv_money).text = money
                requireView().findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(bitmap)
                requireView().findViewById<ImageView>(R.id.iv_close).onClick {
                        // dismissAllowingStateLoss also closes the dialog after the host has saved
                        // its state, where plain dismiss would throw.
                        this@HxQRCodeDialog.dismissAllowingStateLoss()
                    }
            }

            override fun setWindowStyle(window: Window?) {

            }

            override fun onDismiss(dialog: BaseDialogFragment?) {

            }

            override fun onCancel(dialog: BaseDialogFragment?) {

            }

        })
        return this
    }
}
