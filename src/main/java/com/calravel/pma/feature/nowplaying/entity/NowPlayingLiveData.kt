package com.calravel.pma.feature.nowplaying.entity

import com.calravel.App
import com.calravel.player.stream.icy.IcyReader
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.rbm.data.Station

/** Now-playing polling of live stations; ICY `StreamTitle`s ("artist - title") go to the playlist. */
class NowPlayingLiveData(private val app: App) {
    private val requests = HashMap<Int, Station>()
    private var lastId = 0
    private var listening = false

    private val songListener = IcyReader.OnMetadataListener { metadata ->
        val station = App.getAudioService().currentlyPlayingStation ?: return@OnMetadataListener
        val title = metadata["StreamTitle"]?.takeIf { it.isNotBlank() } ?: return@OnMetadataListener
        // Split at the first " - ": "A - B - C" gives artist "A" and track "B - C". Without the
        // separator the artist is empty and the whole title is the track.
        val artist = title.substringBefore(" - ", "")
        val song = SongInfo(title.substringAfter(" - "), artist, "", app.nowPlaying().currentLiveProgram?.title)
        PlaylistDatasource.addSong(station.id, song)
        PlaylistDatasource.sendBroadcast(true)
    }

    /** Starts polling for [station]; returns the request id to stop it with. */
    fun start(station: Station): Int {
        if (!listening) {
            // The metadata listener is added only once and is not removed here.
            App.getAudioService().addIcyMetadataListener(songListener)
            listening = true
        }
        // Ids start at 1 and only grow, so -1 never names a request.
        requests[++lastId] = station
        app.nowPlaying().updateNowPlayingTextAsync()
        app.nowPlaying().startTimer()
        return lastId
    }

    fun stop(reqId: Int) {
        // The timer stops only when the last request goes. Unknown ids are ignored.
        if (requests.remove(reqId) != null && requests.isEmpty()) app.nowPlaying().stopTimer()
    }

    /** Keeps request [reqId] if it polls [station] already, otherwise replaces it; -1 when there is no station. */
    fun checkAndSwitch(station: Station?, reqId: Int): Int {
        // The Live tab's selection becomes the player's live station (unless it plays something else)
        station?.let { App.getAudioService().setLiveDataAndSwitchIfPlayableAndLiveModeAndIdle(it) }
        // The same station, by equality, keeps the existing request and its id.
        if (station != null && requests[reqId] == station) return reqId
        stop(reqId)
        return if (station == null) -1 else start(station)
    }
}
