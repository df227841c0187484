/*
 * Checks that the now-playing state takes its song from the playlist broadcast in both live and
 * on-demand play, and takes its program name from the playlist while live and from the segment
 * title on demand. The test drives the shared audio service and pushes songs through
 * PlaylistDatasource. It settles the main looper after each step, so that LiveData observers see
 * the new values. It also checks the notification after a stop and replay, and what happens to the
 * program name when the station is unknown or has no songs.
 */
package com.calravel.pma.feature.nowplaying.entity

import android.app.Notification
import android.app.NotificationManager
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.rbm.data.Segment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NowPlayingServiceTest {
    @Test
    fun programNameAndSongFollowThePlaylistInLiveAndTheSegmentOnDemand() {
        AppDriver.start()
        val np = App.ctx().nowPlaying()
        val player = App.getAudioService()
        val model = App.ctx().model()
        // Adds the song under station 14, broadcasts it and settles, then returns the same
        // SongInfo instance, so the assertions can compare against it directly.
        fun song(title: String) = SongInfo(title, "Yuma Trio", "", "Morning Report").also {
            PlaylistDatasource.addSong(14, it) // as the live stream announces it
            PlaylistDatasource.sendBroadcast(true)
            AppDriver.settle()
        }

        player.setLiveDataAndSwitch(model.getStation(14))
        player.play()
        AppDriver.settle()
        val first = song("Desert Song")
        assertEquals(first, np.currentSong.value)
        assertEquals("Morning Report", np.programName.value)
        assertEquals(first, NowPlayingService.playingSong.get())

        player.stop()
        // Stopping and playing again rebuilds the notification from the current song, and single()
        // fails if more than one notification is posted.
        player.play() // the notification shows the playlist's song
        val shown = shadowOf(App.ctx().getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Desert Song", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Yuma Trio", shown.extras.getCharSequence(Notification.EXTRA_TEXT))

        player.playOnDemand(Segment().apply { title = "Spotlight"; audioUrl = "http://127.0.0.1:18089/streams/spotlight-1001.mp3" }, null, true)
        AppDriver.settle()
        val second = song("River Song")
        assertEquals(second, np.currentSong.value)
        // No settle follows this call, so the on-demand program name must already be set when the
        // call returns for the next assertion to pass.
        np.updateNowPlayingTextAsync()
        assertEquals("Spotlight", np.programName.value)

        player.setLiveDataAndSwitch(model.getStation(99)) // not in the station group: no station
        PlaylistDatasource.sendBroadcast(false)
        AppDriver.settle()
        // Switching to station 99 and broadcasting does not clear the name, so the segment title
        // is kept.
        assertEquals("Spotlight", np.programName.value)
        player.setLiveDataAndSwitch(model.getStation(587)) // no songs known for the station
        PlaylistDatasource.sendBroadcast(false)
        AppDriver.settle()
        // Station 587 has no known songs, so after the broadcast the program name becomes an empty
        // string.
        assertEquals("", np.programName.value)
    }
}
