/*
 * Callback that receives the tapped share state and the bitmap to share.
 */
package com.lj.fjw.ui.dialog

import android.graphics.Bitmap

interface ShareDialogClickListener {
    /**
     * 点击回调
     */
    fun onDialogItemClick(state: ShareState, shareBitmap: Bitmap)
}
