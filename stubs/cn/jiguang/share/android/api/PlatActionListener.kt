/** Stand-in for JShare's share result listener (share service, not served). */
package cn.jiguang.share.android.api

interface PlatActionListener {
    fun onError(platformName: String, errorCode: Int, error: Throwable)
}
