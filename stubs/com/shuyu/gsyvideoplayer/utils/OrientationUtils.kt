/**
 * Stand-in for GSYVideoPlayer's OrientationUtils (native player): resolveByClick switches the
 * activity between portrait and landscape and remembers which.
 */
package com.shuyu.gsyvideoplayer.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * Ignores sensor rotation and the player, unlike GSYVideoPlayer's.
 */
class OrientationUtils(private var activity: Activity?, player: StandardGSYVideoPlayer) {

    var screenType: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        private set

    fun resolveByClick() {
        screenType = if (screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        activity?.requestedOrientation = screenType
    }

    fun releaseListener() {
        activity = null
    }
}
