/*
 * Robolectric tests of PlayerImpl, the app's audio service. They cover live play with an audio
 * preroll, the notification, pausing for phone calls and the foreground service's close action.
 * They also cover falling back to backup stream URLs and the error toast, on-demand playlists with
 * skipping, seeking and a YouTube handoff, a full-screen HTML ad being tapped, and time shifting
 * on a stream that supports it. start registers a callback that logs into events, and play
 * switches station when needed and lets a queued preroll run out. Timing is driven by idleFor on
 * the main looper together with ShadowMediaPlayer.
 */
package com.calravel.pra.player

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.telephony.TelephonyManager
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.pma.ForegroundService
import com.calravel.commons.serialization.XmlSerDes
import com.calravel.player.SbtPlayer.PlaybackState.IDLE
import com.calravel.player.SbtPlayer.PlaybackState.PREPARING
import com.calravel.player.SbtPlayer.PlaybackState.READY
import com.calravel.player.local.SbtPlayerYoutube
import com.calravel.pra.player.preroll.PrerollHandler
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.Station
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class PlayerImplTest {
    /**
     * The cast fails if the service is not a PlayerImpl, which the tests need for playerLocal.
     */
    private val player get() = App.getAudioService() as PlayerImpl
    /**
     * Callbacks append to this list, and the tests read the last entry to see the most recent
     * transition.
     */
    private val events = mutableListOf<String>()
    private val spotlight = "http://127.0.0.1:18089/streams/spotlight-1001.mp3"

    /** The URL of the item the local player has open. */
    private fun playing() = player.playerLocal.let { it.mediaSource!!.items[it.currentItemIndex].originalUri.toString() }

    private fun start() {
        AppDriver.start()
        // Only the preroll start, the on-demand switch and the shift changes are logged.
        player.addCallback(object : Player.Callback {
            override fun onPrerollStarted() { events += "preroll" }
            override fun onSwitchToOnDemand(segment: Segment?) { events += "od ${segment?.title}" }
            override fun onSgRewindShiftChanged(seconds: Int) { events += "$seconds" }
        })
    }

    private fun play(station: Station? = player.station, tap: Boolean = false) {
        // The station is switched only when it differs, so a second play does not reload the same
        // station.
        if (station != player.station) player.setLiveDataAndSwitch(station)
        // A tap goes through the player panel's prompt, while the direct call skips the UI.
        if (tap) AppDriver.tap("Play") else player.play()
        AppDriver.settle()
        if (player.playerLocal.mediaSource!!.items.size > 1) { // the station's audio preroll (once in 30 min) plays first
            assertEquals("preroll", events.last())
            assertEquals("http://127.0.0.1:18089/streams/yuma-hardware.mp3", playing())
            // 11 minutes of looper time let the preroll item run out before the test continues
            // with the station's stream.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
            AppDriver.settle()
        }
    }

    /** The app on a device where the user has let it read the phone state. */
    class PhoneStateApp : App() {
        override fun onCreate() {
            // The permission is granted before super.onCreate, so anything set up in App.onCreate
            // already has it.
            shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            super.onCreate()
        }
    }

    @Test
    @Config(application = PhoneStateApp::class)
    fun playsTheLiveTabStationThenPausesResumesAndStops() {
        start()
        val station = player.station!!
        assertEquals(App.ctx().model().liveSelectedStation!!.id, station.id)
        var ticks = 0
        // Counts every timeline callback, so the test can check that it fires more than once.
        val timeline = Player.OnTimelineChangeListener { ticks++ }
        player.registerOnTimelineChangeListener(timeline)
        play(tap = true) // the player panel's prompt
        assertEquals(READY, player.playbackState)
        assertTrue(player.isPlaying && player.isLiveMode)
        assertEquals("http://127.0.0.1:18089/streams/kawc.mp3", playing())
        assertEquals(station, player.currentlyPlayingStation)
        assertTrue(ticks > 1) // once on registration, then as playback moves
        player.unregisterOnTimelineChangeListener(timeline)
        // Playing starts ForegroundService.
        assertEquals(ForegroundService::class.java.name, shadowOf(App.ctx()).nextStartedService.component!!.className)
        val shown = shadowOf(App.ctx().getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(station.name, shown.extras.getString(Notification.EXTRA_TITLE))

        // a call holds the stream, and it plays on when the call ends
        val phone = shadowOf(App.ctx().getSystemService(TelephonyManager::class.java))
        // A ringing call pauses the stream and an idle call state resumes it, with no settle
        // needed.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        assertFalse(player.isPlaying)
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertTrue(player.isPlaying)

        player.pause()
        assertTrue(player.isPaused && !player.isPlaying)
        player.resume()
        assertTrue(player.isPlaying)
        player.stop()
        assertEquals(IDLE, player.playbackState)
        // Stopping returns to IDLE and clears the station that was playing.
        assertNull(player.currentlyPlayingStation)

        play()
        assertTrue(player.isPlaying)
        // The notification has a single action, Close.
        val close = shadowOf(App.ctx().getSystemService(NotificationManager::class.java)).allNotifications.single().actions.single()
        assertEquals("Close", close.title)
        // Feeds the action's saved intent into a newly built ForegroundService, as the system
        // would deliver it, with flags 0 and start id 1.
        Robolectric.buildService(ForegroundService::class.java, shadowOf(close.actionIntent).savedIntent).create().startCommand(0, 1)
        AppDriver.settle()
        assertFalse(player.isStarted)
    }

    @Test
    fun liveStreamFallsBackToItsBackupUrlAndReportsFailure() {
        start()
        val model = App.ctx().model()
        // an error while the stream plays: the player prepares the backup URL before it is ready again
        val kawc = DataSource.toDataSource("http://127.0.0.1:18089/streams/kawc.mp3")
        // MediaInfo takes a duration and a preparation delay: the primary stream prepares at once
        // and fails 5 s in, while the backup needs 60 s to prepare. At 10 s the player is
        // therefore PREPARING, and 60 s later it is READY.
        ShadowMediaPlayer.setMediaInfoProvider { if (it == kawc) ShadowMediaPlayer.MediaInfo(600_000, 0).apply { scheduleErrorAtOffset(5_000, 1, 0) } else ShadowMediaPlayer.MediaInfo(600_000, 60_000) }
        play(model.getStation(586))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(PREPARING, player.playbackState)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(READY, player.playbackState)
        player.stop()
        // From here every source prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        // The primary now fails when its source is set, so the backup is used straight away, READY
        // is reached within play's settle, and no toast is shown.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:18089/streams/kawc.mp3"), IOException())
        play(model.getStation(586))
        assertEquals(READY, player.playbackState)
        // backups: the other streams of the same type, by priority
        assertEquals(listOf(Uri.parse("http://127.0.0.1:18089/streams/kawc-backup.mp3")), player.playerLocal.mediaSource!!.items.last().backupUrls)
        assertNull(ShadowToast.getTextOfLatestToast())

        // The station 14 stream fails and has no backup, so the player ends IDLE and shows the
        // server error toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:18089/streams/news.mp3"), IOException())
        play(model.getStation(14))
        assertEquals(IDLE, player.playbackState)
        assertEquals(App.ctx().getString(R.string.library_player_serverError), ShadowToast.getTextOfLatestToast())

        // With no station, play leaves the player IDLE.
        player.setLiveDataAndSwitch(null)
        player.play()
        assertEquals(IDLE, player.playbackState)
    }

    @Test
    fun onDemandSegmentsPlayAndReportTheirTransitions() {
        start()
        for (tap in listOf("Open menu", "On Demand", "Arizona Spotlight", "Desert Water Rights", "Play")) AppDriver.tap(tap)
        assertTrue(player.isOnDemandMode && player.isPlaying)
        assertEquals(spotlight, playing())
        assertEquals("od Desert Water Rights", events.last())
        // without READ_PHONE_STATE the player does not listen to calls
        shadowOf(App.ctx().getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_RINGING)
        // This test runs without READ_PHONE_STATE, so a ringing call does not pause playback.
        assertTrue(player.isPlaying)
        player.pause()
        // play after pause resumes the same segment rather than starting it over.
        player.play() // the paused segment plays on
        assertTrue(player.isPlaying)

        val first = player.segment!!
        val changed = mutableListOf<String>()
        // The listener receives each new segment, so its titles show the order of transitions.
        player.setOnSegmentChangeListener { changed += it!!.title }
        player.skipToNext() // the next segment of the week shown
        AppDriver.settle()
        assertEquals("http://127.0.0.1:18089/streams/spotlight-1002.mp3", playing())
        assertEquals(listOf("Date Farms of Bard"), changed)
        // On demand, the program name follows the current segment's title.
        assertEquals("Date Farms of Bard", App.ctx().nowPlaying().programName.value)

        // The playlist still holds two items, so the player moves to the first one instead of
        // loading it again.
        player.playOnDemand(first, null, true) // in the loaded playlist: the player moves to it
        AppDriver.settle()
        assertEquals(2, player.playerLocal.mediaSource!!.items.size)
        assertEquals(spotlight, playing())
        assertEquals("Desert Water Rights", changed.last())
        player.seekTo(30_000)
        AppDriver.settle()
        // The 3 s window allows for playback after the seek.
        assertTrue(player.position in 30_000..33_000)

        // A segment with no media is ignored, and the current one keeps playing.
        player.playOnDemand(Segment().apply { title = "No media" }, null, true)
        AppDriver.settle()
        assertEquals(spotlight, playing())
        assertTrue(player.isPlaying)

        // a YouTube clip after the stream: the YouTube player takes it when the stream ends, and reports it cannot start here
        player.setSegments(listOf(first, Segment().apply { title = "Clip"; videoUrl = "https://youtu.be/dQw4w9WgXcQ" }), null)
        player.playOnDemand(first, null, true)
        AppDriver.settle()
        // 11 minutes of looper time let the audio end, so the clip takes over and fails to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
        AppDriver.settle()
        assertTrue(player.playerLocal.player is SbtPlayerYoutube)
        assertEquals(App.ctx().getString(R.string.library_player_serverError), ShadowToast.getTextOfLatestToast())
        assertFalse(player.isStarted)
    }

    @Test
    fun fullScreenHtmlAdOpensItsLinkWhenTapped() {
        start()
        // Shows a preroll whose underwriting holds one Full-style HTML ad with a click URL.
        PrerollHandler().showPreroll(null, XmlSerDes.deserialize("<underwriting><visual-ads><visual-ad><style>Full</style>" +
            "<click-url>https://example.com/hardware</click-url><raw-html>&lt;b&gt;Shop&lt;/b&gt;</raw-html></visual-ad></visual-ads></underwriting>", Underwriting::class.java))
        AppDriver.settle()
        val page = AppDriver.find("WebView")!!
        // A down and an up event at the same point count as a tap on the ad page.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0))
        AppDriver.settle()
        // The tap leaves the app through a single outside intent that carries the click URL.
        assertEquals("https://example.com/hardware", AppDriver.outside.single().dataString)
    }

    @Test
    fun timeShiftMovesWithinTheScheduleOfAnSgRewindStream() {
        start()
        val jazz = App.ctx().model().getStation(587)!!
        play(jazz)
        // The first value of canSgRewind is true for this station; the second stays false while
        // playing at the live head.
        assertEquals(Pair(true, false), player.canSgRewind())

        player.playSgRewindPrev()
        AppDriver.settle()
        // The callback gives the shift in seconds as a negative number.
        val shift = events.last().toInt()
        val start = LocalTime.now(ZoneId.of(jazz.timeZone)).plusSeconds(shift.toLong())
        // Now plus the shift should land on a program start at 0, 6 or 18 o'clock in the station's
        // time zone, within 5 s.
        assertTrue("$start", start.hour in listOf(0, 6, 18) && start.minute == 0 && start.second < 5)
        // Duration equals the shift in milliseconds: a shift of -3600 gives 3_600_000.
        assertEquals(-1000L * shift, player.duration)
        assertEquals(0L, player.position)
        // The playlist name carries the shift as positive seconds, followed by 20.
        assertTrue(playing().endsWith("/sgrewind/jazz/playlist_dvr_timeshift-${-shift}-20.m3u8"))

        player.seekRelative(60_000)
        AppDriver.settle()
        assertEquals(60_000L, player.position)
        // Seeking 60 s forward takes 60 off the shift in the URL: a shift of -3600 becomes
        // timeshift-3540, and position reads 60_000.
        assertTrue(playing().endsWith("timeshift-${-shift - 60}-20.m3u8"))
        assertEquals(Pair(true, true), player.canSgRewind())

        // The next program has not started yet, so the player returns to live, logs a shift of 0,
        // and clears the shifted flag.
        player.playSgRewindNext() // the next program has not started yet: back to live
        AppDriver.settle()
        assertEquals("0", events.last())
        assertEquals(Pair(true, false), player.canSgRewind())

        // a station with nothing scheduled today: there is no program to go back to
        play(XmlSerDes.deserialize("<station><id>588</id><name>Quiet</name><time-zone>US/Eastern</time-zone><streams><stream>" +
            "<url>http://127.0.0.1:18089/streams/sgrewind/quiet/playlist.m3u8</url><type>HLS_AAC</type><priority>1</priority>" +
            "<audio-engine-sg-rewing>true</audio-engine-sg-rewing></stream></streams></station>", Station::class.java))
        // This station has nothing scheduled, so going back leaves it at the live head.
        player.playSgRewindPrev()
        AppDriver.settle()
        assertEquals(Pair(true, false), player.canSgRewind())

        // on demand, seeking moves within the segment, not the shift
        player.playOnDemand(Segment().apply { audioUrl = spotlight }, null, true)
        AppDriver.settle()
        // On demand canSgRewind is null, and seekTo moves within the segment on the same URL.
        assertNull(player.canSgRewind())
        player.seekTo(30_000)
        AppDriver.settle()
        assertEquals(spotlight, playing())
        assertTrue(player.position in 30_000..33_000)
    }
}
