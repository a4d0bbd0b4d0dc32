/*
 * Shows the supplied QR bitmap in a dialog using the FullScreenDialog theme, with options to share
 * it to chat, share it to moments, save it or cancel. init hands BaseDialogFragment a layout
 * callback, and initView in that callback does the work once the view exists. It puts the bitmap
 * in the image view, snapshots the background frame into a new bitmap, and wires each option to
 * pass that snapshot and a ShareState to the listener. init must run before the dialog is shown.
 */
package com.lj.fjw.ui.dialog

import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ConvertUtils
import com.lj.fjw.R
import com.lj.fjw.base.dialog.BaseDialogFragment
import com.lj.fjw.base.dialog.DialogLayoutCallback
import com.lj.fjw.util.onClick
import kotlinx.android.synthetic.main.dialog_share_pay_qr_code.view.*

class SharePayCodeDialog : BaseDialogFragment() {
    // Returns this so the call can be chained; the bitmap and listener are only used later, inside
    // initView.
    fun init(activity: FragmentActivity?, bitmap: Bitmap,listener: ShareDialogClickListener): BaseDialogFragment {
        super.init(activity, object : DialogLayoutCallback {
            override fun bindTheme(): Int {
                return R.style.FullScreenDialog
            }

            override fun bindLayout(): Int {
                return R.layout.dialog_share_pay_qr_code
            }
            override fun setWindowStyle(window: Window) {
            }
            override fun onCancel(dialog: BaseDialogFragment) {
            }

            override fun onDismiss(dialog: BaseDialogFragment) {
            }

            override fun initView(dialog: BaseDialogFragment, contentView: View) {
                // Reads the fragment's view instead of contentView, so the !! throws if this runs
                // before the view exists.
                view!!.iv_qr_code.setImageBitmap(bitmap)
                // Snapshot of the background with the QR code drawn in, shared or saved on click
                val bgBitmap=ConvertUtils.view2Bitmap(view!!.fl_bg)
                val params = view!!.iv_qr_code.layoutParams as FrameLayout.LayoutParams
                params.gravity = Gravity.CENTER
                view!!.iv_qr_code.layoutParams = params
                view!!.ll_weichat.onClick {
                    dismiss()
                    // Dismisses before notifying the listener, whereas the save option notifies
                    // first and then dismisses.
                    listener.onDialogItemClick(ShareState.WEICHAT,bgBitmap)
                }
                view!!.ll_weichat_moment.onClick {
                    dismiss()
                    listener.onDialogItemClick(ShareState.WEICHAT_COMMOENT,bgBitmap)
                }
                view!!.ll_save_local.onClick {
                    listener.onDialogItemClick(ShareState.SAVE,bgBitmap)
                    dismiss()
                }

                // Cancel only dismisses the dialog and never calls the listener.
                view!!.tv_cancel.onClick {
                    dismiss()
                }
            }
        }
        )
        return this
    }
}
