package com.lj.fjw.base.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.fragment.app.FragmentActivity
import com.lj.fjw.R

/**
 * The loading dialog shown while a request runs. It can be cancelled (back or outside tap) only
 * when a cancel listener is given, which then runs.
 */
class CommonDialogLoading : BaseDialogFragment() {

    fun init(activity: FragmentActivity?, onCancelListener: Runnable?): CommonDialogLoading {
        // Without a listener, back and outside taps don't close it; the caller must dismiss it.
        isCancelable = onCancelListener != null
        super.init(activity, object : DialogCallback {
            override fun bindDialog(activity: Activity): Dialog {
                return Dialog(activity).apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setContentView(R.layout.common_dialog_loading)
                    // This runs only on a cancel, not on a plain dismiss.
                    setOnCancelListener { onCancelListener?.run() }
                }
            }

            override fun setWindowStyle(window: Window) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // With a transparent background and no dim, only the layout's content shows over
                // the screen.
                window.setDimAmount(0f)
            }
        })
        return this
    }
}
