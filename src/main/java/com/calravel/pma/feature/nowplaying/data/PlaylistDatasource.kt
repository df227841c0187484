package com.calravel.pma.feature.nowplaying.data

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calravel.commons.android.app.Ctx

/** Songs played per station, newest first, as reported by the live streams. */
object PlaylistDatasource {
    const val ACTION_UPDATE = "com.calravel.updateplaylistbroadcast"
    /**
     * 10 × 60,000 ms = 600,000 ms, which is ten minutes.
     */
    private const val ACTUAL_MILLIS = 10 * 60_000L
    private val playlists = HashMap<Int, MutableList<SongInfo>>()
    private val updated = HashMap<Int, Long>()

    fun getPlaylist(stationId: Int): List<SongInfo> = playlists[stationId].orEmpty()

    fun getMostRecentSong(stationId: Int): SongInfo? = playlists[stationId]?.firstOrNull()

    /** Whether the station's song data is recent enough to stand for what is on air. */
    fun isPlaylistSongDataActual(stationId: Int): Boolean =
        updated[stationId]?.let { System.currentTimeMillis() - it < ACTUAL_MILLIS } ?: false

    fun addSong(stationId: Int, song: SongInfo) {
        val playlist = playlists.getOrPut(stationId) { mutableListOf() }
        // Only the newest entry is compared, so repeated metadata is not duplicated: A, A, B, A
        // gives [A, B, A].
        if (playlist.firstOrNull() != song) playlist.add(0, song)
        // Renewed even for a repeated song, so a long song keeps the data actual.
        updated[stationId] = System.currentTimeMillis()
    }

    /** Tells the playlist views and NowPlayingService to refresh. */
    @Suppress("UNUSED_PARAMETER")
    fun sendBroadcast(changed: Boolean) {
        // Broadcasts whether or not anything changed.
        LocalBroadcastManager.getInstance(Ctx.get()).sendBroadcast(Intent(ACTION_UPDATE))
    }
}
