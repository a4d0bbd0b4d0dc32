/*
 * Shows a full-screen dialog that displays a QR-code bitmap and lets the user share to WeChat,
 * share to WeChat Moments, save, or cancel. The caller sets it up through init, which gives the
 * base dialog a layout callback and returns the same instance. The callback's initView fills the
 * image and wires each button. Every share or save button captures a fresh bitmap of the fl_bg
 * view at click time, so the output is whatever that view draws, not the bitmap passed in. That
 * snapshot goes to the listener along with a ShareState.
 */
package com.lj.fjw.ui.dialog

import android.graphics.Bitmap
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.wechat.Wechat
import cn.jiguang.share.wechat.WechatMoments

import com.blankj.utilcode.util.ImageUtils
import com.lj.fjw.R
import com.lj.fjw.base.dialog.BaseDialogFragment
import com.lj.fjw.base.dialog.DialogLayoutCallback
import com.lj.fjw.util.onClick

class ShareInviteCodeDialog : BaseDialogFragment() {

    /**
     * The bitmap is only shown in iv_qr_code. The activity is nullable and goes straight to the
     * base init.
     */
    fun init(
        activity: FragmentActivity?,
        bitmap: Bitmap,
        listener: ShareDialogClickListener
    ): BaseDialogFragment {
        super.init(activity, object : DialogLayoutCallback {
            override fun bindLayout(): Int = R.layout.dialog_share_invite_qr_code

            override fun initView(dialog: BaseDialogFragment, contentView: View) {
                // Views are found through the fragment's view, so this needs initView to run once
                // that view exists; view!! throws otherwise.
                val qrCode = view!!.findViewById<ImageView>(R.id.iv_qr_code)
                qrCode.setImageBitmap(bitmap)

                view!!.findViewById<LinearLayout>(R.id.ll_weichat).onClick {
                    dismiss()
                    // Share a snapshot of the poster area
                    val bitmap = ImageUtils.view2Bitmap(view!!.findViewById<ConstraintLayout>(R.id.fl_bg))
                    val params = ShareParams()
                    params.shareType = 2
                    params.imageData = bitmap
                    // The null third argument means no share result comes back to this dialog.
                    JShareInterface.share(Wechat.Name, params, null)
                    // The listener gets the same snapshot that was passed to the share call.
                    listener.onDialogItemClick(ShareState.WEICHAT, bitmap)
                }

                view!!.findViewById<LinearLayout>(R.id.ll_weichat_moment).onClick {
                    dismiss()
                    val bitmap = ImageUtils.view2Bitmap(view!!.findViewById<ConstraintLayout>(R.id.fl_bg))
                    val params = ShareParams()
                    params.shareType = 2
                    params.imageData = bitmap
                    JShareInterface.share(WechatMoments.Name, params, null)
                    listener.onDialogItemClick(ShareState.WEICHAT_COMMOENT, bitmap)
                }

                // Saving captures the snapshot and calls the listener before dismissing. Writing
                // the image anywhere is left to the listener.
                view!!.findViewById<LinearLayout>(R.id.ll_save_local).onClick {
                    val bitmap = ImageUtils.view2Bitmap(view!!.findViewById<ConstraintLayout>(R.id.fl_bg))
                    listener.onDialogItemClick(ShareState.SAVE, bitmap)
                    dismiss()
                }

                // Cancel only dismisses; the listener is not called.
                view!!.findViewById<TextView>(R.id.tv_cancel).onClick {
                    dismiss()
                }
            }

            override fun setWindowStyle(window: Window) {
            }

            override fun onCancel(dialog: BaseDialogFragment) {
            }

            override fun onDismiss(dialog: BaseDialogFragment) {
            }

            // Window styling comes only from this theme, since setWindowStyle does nothing.
            override fun bindTheme(): Int = R.style.FullScreenDialog
        })
        // Returns this so the caller can chain a show call.
        return this
    }
}
