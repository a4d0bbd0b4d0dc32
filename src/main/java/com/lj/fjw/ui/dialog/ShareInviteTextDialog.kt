/*
 * Reuses the QR-code share layout as a text-only share dialog. The WeChat and Moments buttons set
 * a shareType on the caller's ShareParams and pass it to JShareInterface. The same object is
 * changed on every click, so its shareType afterwards is from whichever button was pressed last.
 * The listener learns only which target was chosen; no bitmap is involved.
 */
package com.lj.fjw.ui.dialog

import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.wechat.Wechat
import cn.jiguang.share.wechat.WechatMoments

import com.lj.fjw.R
import com.lj.fjw.base.dialog.BaseDialogFragment
import com.lj.fjw.base.dialog.DialogLayoutCallback
import com.lj.fjw.util.onClick

class ShareInviteTextDialog : BaseDialogFragment() {

    /**
     * shareParams is the caller's own object, sent as-is apart from shareType.
     */
    fun init(
        activity: FragmentActivity?,
        shareParams: ShareParams,
        listener: ShareDialogTextClickListener
    ): BaseDialogFragment {
        super.init(activity, object : DialogLayoutCallback {
            override fun bindLayout(): Int = R.layout.dialog_share_invite_qr_code

            override fun initView(dialog: BaseDialogFragment, contentView: View) {

                view!!.findViewById<LinearLayout>(R.id.ll_weichat).onClick {
                    dismiss()
                    // Each target sets its own shareType (3 here, 8 for Moments) right before
                    // sharing, overwriting any earlier value.
                    shareParams.shareType = 3
                    JShareInterface.share(Wechat.Name, shareParams, null)
                    // The listener is told the target after the share call has been issued,
                    // without any result.
                    listener.onDialogItemClick(ShareState.WEICHAT)
                }

                view!!.findViewById<LinearLayout>(R.id.ll_weichat_moment).onClick {
                    dismiss()
                    shareParams.shareType = 8
                    JShareInterface.share(WechatMoments.Name, shareParams, null)
                    listener.onDialogItemClick(ShareState.WEICHAT_COMMOENT)
                }

                // Text sharing has no poster, so hide the image area and the save option
                view!!.findViewById<LinearLayout>(R.id.ll_save_local).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.fl_bg).visibility = View.GONE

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

            override fun bindTheme(): Int = R.style.FullScreenDialog
        })
        // Returns this so the caller can chain a show call.
        return this
    }
}
