/*
 * Plays a video in the video player screen and checks how it drives the shared audio service: the
 * controls and the screen-off broadcast control playback, a security violation pauses and closes
 * the screen, and Back returns the player to live radio. It also covers the passport check before
 * a video opens, videos handed to another app, and unplayable videos sent to the in-app web page.
 * player reads the audio service again on each access.
 */
package com.calravel.pma.feature.main.view

import android.content.Intent
import android.view.View
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.player.SbtPlayerException
import com.calravel.player.local.convertToSbt
import com.calravel.pma.feature.pbs.passport.PbsPassportManager
import com.calravel.pra.player.PlayerImpl
import com.google.android.youtube.player.YouTubePlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {
    private val player get() = App.getAudioService()

    /**
     * Starts the video screen with a fixed title and the given path, then settles so the screen is
     * up.
     */
    private fun open(main: android.app.Activity, path: String) {
        VideoPlayerActivity.Arguments().apply { videoTitle = "Clip"; videoPath = path }.start(main)
        AppDriver.settle()
    }

    @Test
    fun videoPlaysPausesAndBackReturnsThePlayerToLive() {
        AppDriver.start()
        AppDriver.tap("Interview: the new college president")
        val video = AppDriver.activity as VideoPlayerActivity
        assertNotNull(AppDriver.find("Lee Park"))
        assertNull(AppDriver.find("Passport"))
        // Opening the video does not start playback until Play is tapped.
        assertFalse(player.isStarted)
        AppDriver.tap("Play")
        assertTrue(player.isPlaying && player.isOnDemandMode)
        assertEquals("http://127.0.0.1:18089/streams/news-3.mp4", player.segment.videoUrl)
        // a tap on the video shows its transport controls and the top panel; the controls drive the player
        val top = video.findViewById<View>(R.id.topPanel)
        assertFalse(top.isShown)
        // Tapping the video surface brings up the controls and the top panel.
        AppDriver.tap("SurfaceView")
        assertTrue(top.isShown)
        AppDriver.tap("Pause")
        assertTrue(player.isPaused)
        val at = player.position
        AppDriver.tap("Fast forward")
        // Fast forward moves the position by 15,000 ms.
        assertEquals(at + 15_000, player.position)
        AppDriver.tap("Play")
        assertTrue(player.isPlaying)
        // Turning the controller off removes the transport controls from the screen.
        player.setUseController(false)
        assertNull(AppDriver.find("Fast forward"))
        // A screen-off broadcast pauses the video.
        video.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        AppDriver.settle()
        assertTrue(player.isPaused)
        player.resume()
        // A child-security violation pauses the player and closes the screen.
        video.onViolateChildSecurity()
        assertTrue(player.isPaused && video.isFinishing)
        // Leaving the screen stops on-demand playback and switches the player back to live on the
        // primary station.
        video.onBackPressed()
        assertFalse(player.isStarted)
        assertTrue(player.isLiveMode)
        assertEquals("KAWC 88.9", player.station.name)
    }

    @Test
    fun passportVideoAsksToLogInUnlessSignedIn() {
        AppDriver.start()
        val main = AppDriver.activity!!
        val args = VideoPlayerActivity.Arguments().apply { videoTitle = "Owls"; videoPath = "http://127.0.0.1:18089/pbs/video/owls.m3u8" }
        // With the check on and no user signed in, a members-only prompt appears instead of the
        // video.
        args.startWithPassportCheck(main, true)
        AppDriver.settle()
        assertNotNull(AppDriver.find("This video is for KAWC Passport members."))
        AppDriver.tap("Cancel")
        // Passing false skips the check, so the video opens directly.
        args.startWithPassportCheck(main, false)
        AppDriver.settle()
        assertTrue(AppDriver.activity is VideoPlayerActivity)
        PbsPassportManager.signIn()
        // The finally block signs out even if an assertion fails, so the signed-in state does not
        // leak into other tests.
        try {
            AppDriver.activity = main
            args.startWithPassportCheck(main, true)
            AppDriver.settle()
            assertTrue(AppDriver.activity is VideoPlayerActivity)
        } finally {
            PbsPassportManager.signOut()
        }
    }

    @Test
    fun youtubeGoesToAnotherAppAndUnplayableVideoToTheBrowser() {
        val main = AppDriver.start()
        val yt = "https://www.youtube.com/watch?v=dQw4w9WgXcQ"
        open(main, yt)
        // A YouTube link is handed to another app by one outside intent, and the video screen
        // closes.
        assertEquals(yt, AppDriver.outside.single().data.toString())
        assertTrue(AppDriver.activity!!.isFinishing)
        open(main, "http://127.0.0.1:18089/streams/news-3.mp4")
        (player as PlayerImpl).mCallbacks.onError(convertToSbt(YouTubePlayer.ErrorReason.NOT_PLAYABLE))
        val video = AppDriver.activity as VideoPlayerActivity
        // A not-playable error keeps the screen open.
        assertFalse(video.isFinishing)
        AppDriver.tap("Play")
        // Tapping Play after that error opens the video in the in-app web screen.
        assertTrue(AppDriver.activity is WebActivity)
        (player as PlayerImpl).mCallbacks.onError(SbtPlayerException("gone"))
        // Any other player error closes the video screen.
        assertTrue(video.isFinishing)
    }
}
