/**
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (native player, renderer): a plain view with
 * a thumbnail area, a top bar (back button, title) and a full-screen button; keeps the url and
 * title and plays nothing.
 */
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack

class StandardGSYVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val thumbContainer = FrameLayout(context)
    val backButton: ImageView = ImageView(context)
    val titleTextView: TextView = TextView(context)
    val fullscreenButton: ImageView = ImageView(context)

    var thumbImageView: View? = null
        set(value) {
            field = value
            thumbContainer.removeAllViews()
            if (value != null) thumbContainer.addView(value, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

    var playTag: String = ""
    var isReleaseWhenLossAudio: Boolean = true
    var isThumbPlay: Boolean = false
    var isShowFullAnimation: Boolean = true
    var isTouchWiget: Boolean = true

    /** Played part of the video, 0..1; always 0 since nothing plays. */
    val seekRatio: Float
        get() = 0f

    private var url: String? = null
    private var title: String? = null
    private var autoFullWithSize = false
    private var callBack: VideoAllCallBack? = null

    init {
        addView(thumbContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val topBar = LinearLayout(context)
        topBar.orientation = LinearLayout.HORIZONTAL
        topBar.gravity = Gravity.CENTER_VERTICAL
        backButton.contentDescription = "back"
        topBar.addView(backButton, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        topBar.addView(titleTextView, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(topBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        fullscreenButton.contentDescription = "fullscreen"
        addView(fullscreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    fun setUp(url: String, cacheWithPlay: Boolean, title: String): Boolean {
        this.url = url
        this.title = title
        titleTextView.text = title
        return true
    }

    fun setAutoFullWithSize(autoFullWithSize: Boolean) {
        // The value is stored but never read here; the library uses it to choose portrait or
        // landscape full screen from the video's size.
        this.autoFullWithSize = autoFullWithSize
    }

    fun setIsTouchWiget(isTouchWiget: Boolean) {
        this.isTouchWiget = isTouchWiget
    }

    fun setVideoAllCallBack(callBack: VideoAllCallBack?) {
        // The callback is stored only and never called here, whereas the library reports player
        // events such as prepared and completion to it.
        this.callBack = callBack
    }

    /** Nothing plays; the player only becomes the manager's current one. */
    fun startPlayLogic() {
        GSYVideoManager.setCurrent(this)
    }

    fun onVideoPause() {
    }

    fun onVideoResume() {
    }

    /** Marks this player full screen; GSYVideoManager.backFromWindowFull leaves it. */
    fun startWindowFullscreen(context: Context?, actionBar: Boolean, statusBar: Boolean): StandardGSYVideoPlayer {
        // Changes no layout and returns this same view; the library's call shows a new player
        // across the window and returns that one.
        GSYVideoManager.setFullscreen(this)
        return this
    }

    internal fun exitWindowFullscreen() {
        GSYVideoManager.setFullscreen(null)
    }
}
