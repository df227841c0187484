/*
 * UI tests for PlayerControlFragment working with the shared audio service. They cover the live
 * prompt starting the chosen station, the expanded panel's buttons driving live play, the time
 * shift and the buffer ring, closing and reopening the panel, a dismissed prompt, and the
 * on-demand prompt with seeking through the seek bar and rewind. player is a getter, so each
 * access reads the current service.
 */
package com.calravel.pma.feature.player.view

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.rbm.data.Station
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerControlFragmentTest {
    /**
     * Read on every access instead of once, because the service only exists after
     * AppDriver.start().
     */
    private val player get() = App.getAudioService()

    /**
     * single() fails if the activity holds no player panel or holds more than one.
     */
    private fun panel() = (AppDriver.activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<PlayerControlFragment>().single()

    // the menu's now-playing button expands the panel
    private fun openPanel() {
        // Opens the menu first, because the now-playing entry is inside it.
        AppDriver.tap("Open menu")
        AppDriver.tap("Now playing")
    }

    @Test
    fun livePromptStartsTheSelectedStationAndTheButtonsDriveThePlayer() {
        AppDriver.start()
        // The station is chosen through the live screen's selector before the prompt's Play is
        // tapped.
        AppDriver.tap("KAWC 88.9")
        AppDriver.tap("KAWC Jazz")
        AppDriver.tap("Play")
        assertTrue(player.isPlaying && player.isLiveMode)
        assertEquals("KAWC Jazz", player.station.name)
        // The prompt disappears once the chosen station is playing.
        assertNull(AppDriver.find("Press play to start KAWC Jazz"))
        openPanel()
        val expanded = panel().expanded
        assertTrue(expanded.root.isShown)
        // In live mode neither the media-route button nor the share panel shows; on demand the
        // share panel does.
        assertFalse(expanded.mediaRouteButton.isShown || expanded.sharePanel.isShown)
        val bar = panel().requireView().findViewById<SeekBar>(R.id.bar)
        assertEquals("Current position is at the head of the live stream", bar.contentDescription)
        // time shift: back one program, then to the live head again
        AppDriver.tap("Previous")
        // The second value of canSgRewind is true while the stream is shifted back; it is
        // nullable, hence the !!.
        assertTrue(player.canSgRewind()!!.second)
        AppDriver.tap("Switch to live")
        assertFalse(player.canSgRewind()!!.second || expanded.switchToLive.isShown)
        assertTrue(player.isPlaying && bar.isShown)
        AppDriver.tap("Pause")
        assertTrue(player.isPaused)
        AppDriver.tap("Play")
        assertTrue(player.isPlaying)
        AppDriver.tap("Stop")
        assertFalse(player.isStarted)
        // the buffer ring shows while the stream loads, and goes once it plays
        expanded.playPause.performClick()
        assertEquals(View.VISIBLE, expanded.holoCircularBufferProgress.visibility)
        AppDriver.settle()
        assertTrue(player.isPlaying)
        assertEquals(View.INVISIBLE, expanded.holoCircularBufferProgress.visibility)
        AppDriver.tap("Close player")
        assertFalse(expanded.root.isShown)
        // opened again while it closes: the next close still closes it
        AppDriver.tap("Now playing")
        // The close is clicked and the panel expanded again with no settle in between, so the
        // close has not finished when the panel reopens.
        AppDriver.find("Close player")!!.performClick()
        panel().expand()
        AppDriver.settle()
        AppDriver.tap("Close player")
        assertFalse(expanded.root.isShown)
    }

    @Test
    fun closedPromptStaysClosedAndStationsWithoutContentHideThePanel() {
        AppDriver.start()
        AppDriver.tap("Close")
        // Clearing the enqueued segment leaves no on-demand prompt to show.
        PlayerControlHelper.Enqueuer.setEnqueuedSegment(null)
        assertNull(AppDriver.find("Press play to start KAWC 88.9"))
        assertFalse(player.isStarted)
        // A live station can be shown, but an empty Station cannot, and a null player hides the
        // panel.
        assertTrue(PlayerControlFragment.isStationCanBeShown(player.station))
        assertFalse(PlayerControlFragment.isStationCanBeShown(Station()))
        assertFalse(PlayerControlFragment.isPlayerCanBeShown(null))
    }

    @Test
    fun onDemandPromptPlaysTheEnqueuedSegmentAndTheSeekBarSeeksIt() {
        AppDriver.start()
        // the segment screen offers its audio while live plays
        for (tap in listOf("Play", "Open menu", "News", "Lettuce season starts early")) AppDriver.tap(tap)
        assertTrue(player.isPlaying && player.isLiveMode)
        assertNotNull(AppDriver.find("Press play to start on demand"))
        AppDriver.tap("Play")
        assertTrue(player.isPlaying && player.isOnDemandMode)
        assertEquals("Lettuce season starts early", player.segment.title)
        panel().expand()
        AppDriver.settle()
        val seekBar = panel().childFragmentManager.fragments.filterIsInstance<SeekBarFragment>().single()
        assertTrue(seekBar.requireView().isShown && panel().expanded.sharePanel.isShown)
        val bar = seekBar.requireView().findViewById<SeekBar>(R.id.bar)
        // The bar counts seconds: max 600 is 600 s, shown on the right as 10:00.
        assertEquals(600, bar.max)
        assertEquals(600, bar.secondaryProgress)
        assertEquals("10:00", seekBar.requireView().findViewById<TextView>(R.id.textRight).text)
        // Simulates a drag through the listener that the shadow holds: start tracking, set the
        // progress, then stop tracking.
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        bar.progress = 300
        drag.onStopTrackingTouch(bar)
        AppDriver.settle()
        // Progress 300 becomes position 300_000 ms; the 5 s window allows for playback after the
        // seek.
        assertTrue("${player.position}", player.position in 300_000L..305_000L)
        assertTrue("${bar.progress}", bar.progress in 300..305)
        AppDriver.tap("Rewind")
        // Rewind moves back from about 300 s to somewhere between 285 s and 295 s.
        assertTrue("${player.position}", player.position in 285_000L..295_000L)
        bar.secondaryProgress = 100
        bar.progress = 200
        // With secondaryProgress at 100, setting progress to 200 leaves it at 100, so the bar
        // never passes the buffered mark.
        assertEquals(100, bar.progress)
        AppDriver.tap("Switch to live")
        assertTrue(player.isPlaying && player.isLiveMode)
        // Switching to live returns to the app's default station, not the one the segment came
        // from.
        assertEquals("KAWC 88.9", player.station.name)
    }
}
