/**
 * Stand-in for JShare (share service, not served): nothing is sent; a share reports to the given
 * listener that it could not be done, since no share app exists here.
 */
package cn.jiguang.share.android.api

import android.content.Context
import android.os.Handler
import android.os.Looper

object JShareInterface {

    // Error code given to PlatActionListener.onError: the platform's app is not installed.
    private const val ERROR_APP_NOT_INSTALLED = 40009

    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    fun share(platformName: String, params: ShareParams, listener: PlatActionListener?) {
        listener ?: return
        Handler(Looper.getMainLooper()).post {
            listener.onError(platformName, ERROR_APP_NOT_INSTALLED, IllegalStateException("$platformName is not installed"))
        }
    }
}
