package com.lj.fjw.ui.dialog

/**
 * 分享点击的回调
 */
interface ShareDialogTextClickListener {
    /**
     * 分享纯文字时
     * @param state 点击时的状态
     */
    fun onDialogItemClick(state: ShareState)
}
