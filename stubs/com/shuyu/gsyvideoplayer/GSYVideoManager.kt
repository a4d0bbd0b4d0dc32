/**
 * Stand-in for GSYVideoPlayer's GSYVideoManager (native player): tracks the playing and the
 * full-screen player views; plays nothing.
 */
package com.shuyu.gsyvideoplayer

import android.content.Context
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import java.lang.ref.WeakReference

object GSYVideoManager {

    private var current: WeakReference<StandardGSYVideoPlayer>? = null
    private var fullscreen: WeakReference<StandardGSYVideoPlayer>? = null

    internal fun setCurrent(player: StandardGSYVideoPlayer) {
        current = WeakReference(player)
    }

    internal fun setFullscreen(player: StandardGSYVideoPlayer?) {
        fullscreen = player?.let { WeakReference(it) }
    }

    @JvmStatic
    fun releaseAllVideos() {
        current = null
        fullscreen = null
    }

    @JvmStatic
    fun onPause() {
        current?.get()?.onVideoPause()
    }

    /** True when a player was full screen and has left it. */
    @JvmStatic
    fun backFromWindowFull(context: Context?): Boolean {
        val player = fullscreen?.get() ?: return false
        player.exitWindowFullscreen()
        return true
    }
}
