/*
 * Plays one video with GSYVideoPlayer. onCreate inflates the layout, then initView reads the URL
 * and title from the intent extras, configures the player, links an OrientationUtils to the
 * fullscreen button and starts playback. The pause, resume and destroy callbacks find the same
 * player by id to pause, resume and release it. Back presses first leave landscape full screen,
 * and only a later press closes the activity.
 */
package com.lj.fjw.ui.video

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.lj.fjw.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class VideoPlayActivity : AppCompatActivity() {
    /**
     * Assigned in initView only after both extras are found, otherwise it stays null, which is why
     * onBackPressed and onDestroy reach it through safe calls.
     */
    private var orientationUtils: OrientationUtils? = null

    private fun initView(){
        ImmersionBar.with(this)
            .titleBar(findViewById<LinearLayout>(R.id.layout_top))
            .fullScreen(true)
            .init()
        // If either extra is missing, initView returns here, so the player is never set up or
        // started and orientationUtils stays null.
        val url = intent.extras?.getString("EXTRA_STRING") ?: return
        val title = intent.extras?.getString("EXTRA_TEXT") ?: return
        val videoPlayer = findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer)
        videoPlayer.setUp(url,false,title)
        videoPlayer.seekRatio
        videoPlayer.titleTextView.visibility = View.VISIBLE
        videoPlayer.backButton.visibility = View.VISIBLE

        // Must be assigned before the fullscreen listener can fire, since the click handler below
        // dereferences it with !!.
        orientationUtils = OrientationUtils(this,videoPlayer)
        videoPlayer.fullscreenButton.setOnClickListener {
            orientationUtils!!.resolveByClick()
        }
        videoPlayer.isTouchWiget = true
        // Goes through onBackPressed so the landscape check there also applies to the on-screen
        // back button.
        videoPlayer.backButton.setOnClickListener {
            onBackPressed()
        }
        videoPlayer.startPlayLogic()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initView, because every findViewById call in this
        // class depends on it.
        setContentView(R.layout.video_play_activity)
        initView()
    }

    override fun onPause() {
        super.onPause()
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer)?.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer)?.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops every player managed by GSYVideoManager, not only this screen's, then detaches the
        // orientation listener.
        GSYVideoManager.releaseAllVideos()
        orientationUtils?.releaseListener()
    }

    override fun onBackPressed() {
        // In landscape full screen, back first leaves full screen
        if (orientationUtils?.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Clicking the fullscreen button runs resolveByClick, which switches back from
            // landscape. The first back press only leaves full screen, and the next one finishes
            // the activity.
            findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).fullscreenButton.performClick()
            return
        }
        // Clears the player's callbacks before the activity finishes.
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).setVideoAllCallBack(null)
        super.onBackPressed()
    }
}
