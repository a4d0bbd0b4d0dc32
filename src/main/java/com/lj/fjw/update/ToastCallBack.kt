/*
 * An update-check callback that reports each stage of the check (start, new version found, no
 * update, error) as a short toast. The version name or error message is appended when present.
 */
package com.lj.fjw.update

import com.blankj.utilcode.util.ToastUtils
import org.lzh.framework.updatepluginlib.callback.CheckCallback
import org.lzh.framework.updatepluginlib.callback.DownloadCallback
import org.lzh.framework.updatepluginlib.model.Update

/**
 * 更新检查回调: 检查的每一步都弹出提示。
 */
class ToastCallBack : CheckCallback, DownloadCallback {

    override fun onCheckStart() {
        ToastUtils.showShort("正在检查更新")
    }

    override fun hasUpdate(update: Update) {
        ToastUtils.showShort("发现新版本 " + (update.versionName ?: ""))
    }

    override fun noUpdate() {
        ToastUtils.showShort("已是最新版本")
    }

    override fun onCheckError(t: Throwable) {
        ToastUtils.showShort("检查更新失败: " + (t.message ?: ""))
    }
}
