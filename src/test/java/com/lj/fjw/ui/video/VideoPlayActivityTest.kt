/*
 * Opens the video screen with a video URL in EXTRA_STRING and a title in EXTRA_TEXT. It checks
 * that the player shows that title and that the player's own back button finishes the activity.
 */
package com.lj.fjw.ui.video

import android.content.Intent
import androidx.core.os.bundleOf
import com.lj.fjw.AppTest
import com.lj.fjw.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class VideoPlayActivityTest : AppTest() {

    @Test
    fun playsTheGivenVideoUnderItsTitleAndGoesBack() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity::class.java)
            .putExtras(bundleOf("EXTRA_STRING" to "${backend.url}files/tour.mp4", "EXTRA_TEXT" to "房源视频"))
        val a = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup().get()
        val player = a.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer)
        assertEquals("房源视频", player.titleTextView.text.toString())
        player.backButton.performClick()
        assertTrue(a.isFinishing)
    }
}
