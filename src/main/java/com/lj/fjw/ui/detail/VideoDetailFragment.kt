/*
 * Plays one video in a GSY player whose cover image and source come as a VideoEvent on the sticky
 * "video" LiveEventBus channel. initView first configures the player in setUpVideo and then
 * subscribes in startPlay. Blank fields are skipped, so an event can set only a cover or only a
 * source. Through the shared GSYVideoManager, playback pauses in onPause and players are released
 * in onDestroyView.
 */
package com.lj.fjw.ui.detail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class VideoDetailFragment : BaseFragment(R.layout.video_detail_fragment) {

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setUpVideo()
        startPlay()
    }

    private fun startPlay() {
        LiveEventBus.get("video", VideoEvent::class.java).observeSticky(viewLifecycleOwner) { videoEvent: VideoEvent ->
            val pictureImgView = ImageView(mContext)
            pictureImgView.scaleType = ImageView.ScaleType.CENTER_CROP
            // The cover replaces the thumbnail only when a picture string is present.
            if (videoEvent.pictures.isNotBlank()) {
                Glide.with(mContext).load(videoEvent.pictures).into(pictureImgView)
                requireView().findViewById<StandardGSYVideoPlayer>(R.id.detail_player).thumbImageView = pictureImgView
            }
            if (videoEvent.video.isNotBlank())
                requireView().findViewById<StandardGSYVideoPlayer>(R.id.detail_player).setUp(videoEvent.video, false, "")
        }
    }

    private fun setUpVideo() {
        val player = requireView().findViewById<StandardGSYVideoPlayer>(R.id.detail_player)
        player.titleTextView.visibility = View.GONE
        player.backButton.visibility = View.GONE
        // The fullscreen button opens window fullscreen; onBackPressed is the way back out of it.
        player.fullscreenButton.setOnClickListener {
            requireView().findViewById<StandardGSYVideoPlayer>(R.id.detail_player).startWindowFullscreen(mContext, false, true)
        }
        player.run {
            playTag = "PLAYTAG"
            setAutoFullWithSize(true)
            isReleaseWhenLossAudio = true
            isThumbPlay = false
            isShowFullAnimation = true
            setIsTouchWiget(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // releaseAllVideos acts on the shared manager, not just this fragment's player.
        GSYVideoManager.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    fun onBackPressed(): Boolean {
        // Returns true only when the manager left window fullscreen, so the caller can consume the
        // back press.
        if (GSYVideoManager.backFromWindowFull(activity))
            return true
        return false
    }
}
