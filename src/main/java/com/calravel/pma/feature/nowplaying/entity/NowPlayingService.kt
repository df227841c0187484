/*
 * Keeps the current program title and latest song of the playing station in LiveData for the UI
 * and notification. The title is refreshed three ways: a repeating timer posted to the main
 * thread, player callbacks on switching between live and on-demand, and local playlist-update
 * broadcasts. A resource flag picks the title source: the playlist's most recent song or the
 * program schedule. Each title is cached per station id in a SparseArray that is only touched
 * while synchronized on it. Two observers attached in init react to title changes, and release()
 * tears down the receiver, the timer and any pending schedule request.
 */
package com.calravel.pma.feature.nowplaying.entity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.annimon.stream.Optional
import com.google.common.base.Strings
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.BaseApp
import com.calravel.commons.android.app.Ctx
import com.calravel.commons.lang.LangUtils
import com.calravel.pma.feature.nowplaying.data.getPlaylistThumbnailElementOverlayOptional
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pra.player.Player
import com.calravel.rbm.data.NpDataFormat
import com.calravel.rbm.data.ProgramSchedule
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.service.ProgramDataProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.JvmStatic

/**
 * Delegate Provides information about current Program
 */
class NowPlayingService(app: BaseApp) {
    /**
     * Observed forever by both inner observers; every write goes through setValue on the main
     * thread, including those reached from the timer, which posts to the main looper first.
     */
    @JvmField
    val programName: MutableLiveData<String> = object : MutableLiveData<String>() {}
    /**
     * Volatile because loadCurrentProgramAndGetTitle may assign it on an io thread while other
     * threads read it.
     */
    @JvmField
    @Volatile
    var currentLiveProgram: ProgramSchedule? = null
    private var mTimer: Timer? = null
    private var programRequest: Disposable? = null
    /**
     * Last title per station id, possibly null. Read and written under synchronized(mCache)
     * because the io thread and the main thread both use it.
     */
    internal val mCache = SparseArray<String>()
    /**
     * Set only by onReceiveUpdatePlaylistBroadcast; a missing song leaves the previous value in
     * place.
     */
    @JvmField
    val currentSong = MutableLiveData<SongInfo>()
    private var receiver: BroadcastReceiver? = null

    /**
     * The receiver field stays null unless the program panel is enabled, which is why release
     * checks it before unregistering.
     */
    init {
        programName.observeForever(SmallListUpdater())
        programName.observeForever(NotificationUpdater())
        if (isProgramPanelEnabled(app)) {
            val updateReceiver = UpdPlaylistBroadcastReceiver()
            receiver = updateReceiver
            app.registerLocalReceiver(
                updateReceiver,
                PlaylistDatasource.ACTION_UPDATE
            )
        }
    }

    /**
     * Must run on the main thread. stopTimer first ensures only one Timer exists. The first tick
     * comes after UPDATE_INTERVAL_MILLIS, not immediately. The Timer thread posts each tick to the
     * main looper because the update writes LiveData.
     */
    @MainThread
    fun startTimer() {
        val handler = Handler(Looper.getMainLooper())
        stopTimer()
        mTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // refresh on the main thread
                    handler.post { updateNowPlayingTextAsync() }
                }
            }, UPDATE_INTERVAL_MILLIS, UPDATE_INTERVAL_MILLIS)
        }
    }

    @MainThread
    fun stopTimer() {
        mTimer?.cancel()
        mTimer = null
    }

    /**
     * On-demand mode shows only the segment title. With the program panel enabled, the playlist
     * title is read synchronously. Otherwise the cached title is shown at once and the schedule is
     * fetched on an io thread.
     */
    @MainThread
    fun updateNowPlayingTextAsync() {
        if (App.getAudioService().isOnDemandMode()) {
            val segment = App.getAudioService().segment
            if (segment != null) {
                programName.value = segment.title
            }
            return
        }

        val station = identifyLiveStation()
        when {
            isProgramPanelEnabled() -> programName.value = loadCurrentProgramAndGetTitle(station)
            else -> {
                // Example: if station 5 cached "Morning Show", that title shows immediately. It is
                // set again only if the fetched title differs.
                val oldProgramName = station?.let { synchronized(mCache) { mCache[it.id] } }
                programName.value = oldProgramName ?: "..."
                // Dropping the previous request keeps a slow earlier fetch from overwriting a
                // newer result.
                programRequest?.dispose()
                // A null title makes the !! throw inside fromCallable. That error reaches the
                // error consumer and is only logged, so the cached title or "..." stays.
                programRequest = Single
                    .fromCallable { loadCurrentProgramAndGetTitle(station)!! }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { newProgramName ->
                            if (newProgramName != oldProgramName) {
                                programName.value = newProgramName
                            }
                        },
                        { e -> Log.e("NowPlayingService", "Error during getting now playing information", e) }
                    )
            }
        }
    }

    /**
     * Switching to live shows the cached title of the identified live station and restarts the
     * timer. Switching to on-demand shows the segment title, which may be null (SmallListUpdater
     * ignores null), and stops the timer.
     */
    fun onAudioServiceCreated(audioService: Player) {
        audioService.addCallback(object : Player.Callback {
            override fun onSwitchToLive(station: Station?) {
                identifyLiveStation()?.let { programName.setValue(synchronized(mCache) { mCache[it.id] }) }
                startTimer()
            }

            override fun onSwitchToOnDemand(segment: Segment?) {
                programName.setValue(segment?.title)
                stopTimer()
            }
        })
    }

    /**
     * Unregisters through App.ctx() because the app passed to the constructor is not kept.
     */
    fun release() {
        if (receiver != null) {
            val app = App.ctx()!!
            app.unregisterLocalReceiver(receiver)
        }
        stopTimer()
        programRequest?.dispose()
    }

    /**
     * Runs on either thread and never touches the programName LiveData; the local of the same name
     * shadows it. Null is cached too, so a failed lookup replaces an older cached title.
     */
    fun loadCurrentProgramAndGetTitle(station: Station?): String? {
        if (station == null) return null
        val programName: String? = if (isScheduleViewShowing()) {
            currentLiveProgram = try {
                loadCurrentProgram(station)
            } catch (e: Exception) {
                Log.e("NowPlayingService", "Error during getting now playing information", e)
                null
            }
            currentLiveProgram?.title
        } else PlaylistDatasource.getMostRecentSong(station.id)?.programName
        synchronized(mCache) { mCache.put(station.id, programName) }
        return programName
    }

    /**
     * With no recent song in live mode, the title is cleared to "" rather than left stale.
     */
    fun onReceiveUpdatePlaylistBroadcast() {
        val station = App.getAudioService().station
        val isInLiveMode = App.getAudioService().isLiveMode()
        if (station == null) {
            Log.d("NowPlayingService", "Station is null, skipping update Now Playing from Playlist")
            return
        }
        val song: SongInfo? = PlaylistDatasource.getMostRecentSong(station.id)
        if (song == null) {
            if (isInLiveMode) {
                programName.value = ""
            }
        } else {
            currentSong.value = song
            if (isInLiveMode) {
                programName.value = song.programName
            }
        }
    }

    /**
     * Sends a playlist broadcast only when a non-null title differs from the previous one. For
     * "A", "A", null, "B" it sends two broadcasts, and null does not reset oldValue.
     */
    private class SmallListUpdater : Observer<String> {
        var oldValue: String? = null
        override fun onChanged(s: String?) {
            if (s == null) return
            if (s != oldValue) PlaylistDatasource.sendBroadcast(false)
            oldValue = s
        }
    }

    /**
     * Pushes title and station to the notification only while playing and only when the station's
     * playlist is empty. The image url is null without an overlay, or else the overlay value with
     * null turned to "".
     */
    private class NotificationUpdater : Observer<String> {
        override fun onChanged(s: String?) {
            val station = App.getAudioService().station ?: return
            val id = station.id
            if (App.getAudioService().isPlaying() && PlaylistDatasource.getPlaylist(id).isEmpty()) {
                val name = LangUtils.check(s, "")
                val stationName = station.name
                Log.d("NotificationHelper", "PlayerControl")
                val source = station.getPlaylistThumbnailElementOverlayOptional()
                val url = if (source != null) Strings.nullToEmpty(source.value) else null
                App.ctx()!!.let {
                    it.notification()
                    .update(stationName, name, url, null)
                }
            }
        }
    }

    inner class UpdPlaylistBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onReceiveUpdatePlaylistBroadcast()
        }
    }
    /**
     * isScheduleViewShowing is always the inverse of the useLiveStreamForNowPlaying flag.
     */
    companion object {
        @JvmStatic
        fun isProgramPanelEnabled(ctx: Context): Boolean =
            ctx.resources.getBoolean(R.bool.useLiveStreamForNowPlaying)
        @JvmStatic
        @Deprecated("use {@link #isProgramPanelEnabled(Context)}", ReplaceWith("isProgramPanelEnabled(Ctx.get())", "com.calravel.pma.feature.nowplaying.entity.NowPlayingService.Companion.isProgramPanelEnabled", "com.calravel.commons.android.app.Ctx"))
        fun isProgramPanelEnabled(): Boolean = isProgramPanelEnabled(Ctx.get())
        @JvmStatic
        fun isScheduleViewShowing(): Boolean = !isProgramPanelEnabled()
        val playingSong: Optional<SongInfo?>
            get() {
                val station = App.getAudioService().station
                    ?: return Optional.empty()
                return getMostRecentSong(station)
            }
        @Deprecated("Uses java API", ReplaceWith("Optional.ofNullable(getMostRecentSongOrNull(station))", "com.annimon.stream.Optional", "com.calravel.pma.feature.nowplaying.entity.NowPlayingService.Companion.getMostRecentSongOrNull"))
        fun getMostRecentSong(station: Station): Optional<SongInfo?> = Optional.ofNullable(getMostRecentSongOrNull(station))
        /**
         * Snapshot and ICY metadata formats return a song only when the playlist data is marked
         * actual. Every other format returns the most recent song unconditionally.
         */
        fun getMostRecentSongOrNull(station: Station): SongInfo? {
            val stationId = station.id
            val np = station.getDisplayLiveStreamFormat()!!
            // snapshot-like formats need actual playlist data
            if (!(np.isSnapshot || np == NpDataFormat.ICY_METADATA) || PlaylistDatasource.isPlaylistSongDataActual(
                    stationId
                )
            ) {
                return PlaylistDatasource.getMostRecentSong(stationId)
            }
            return null
        }

        /**
         * Prefers the station actually playing when live and started; otherwise falls back to the
         * selected station, which may be null.
         */
        @JvmStatic
        fun identifyLiveStation(): Station? {
            val audioService = App.getAudioService()
            return if (audioService.isLiveMode() && audioService.isStarted && audioService.getCurrentlyPlayingStation() != null) {
                audioService.getCurrentlyPlayingStation()
            } else audioService.station
        }

        /**
         * Asks for the program airing at the current device time.
         */
        @JvmStatic
        fun loadCurrentProgram(station: Station): ProgramSchedule? =
            ProgramDataProvider(App.getStationsService()).getProgram(station, Date())
    }
}
