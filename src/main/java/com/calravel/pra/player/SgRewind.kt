/*
 * Plays a live stream shifted back in time by rebuilding its URL with an offset in seconds on
 * every seek or jump between programs. rewindShiftSeconds marks where the current rewind window
 * starts and rewindSeekSeconds is the playback offset, both zero or negative, and duration and
 * position are derived from them in milliseconds. Starting live playback loads the station's
 * ordered schedule in the background, and next and prev use it to jump to program start times.
 * Every feature is gated by isSgRewindReady, which needs live mode and a stream whose flag and URL
 * allow it.
 */
package com.calravel.pra.player

import android.net.Uri
import android.os.AsyncTask
import com.calravel.App
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSources
import com.calravel.rbm.data.DateOfSchedule
import com.calravel.rbm.data.Schedule
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Stream
import com.calravel.service.ProgramDataProvider
import com.calravel.service.StationsCacheService
import com.calravel.service.parseLocalTime
import com.calravel.utils.TimeUtils
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import java.util.Date

internal class SgRewind(private val playerImpl: PlayerImpl, private val stationsCacheService: StationsCacheService) {

    /**
     * Updated through setRewindSeekSeconds so player callbacks hear every change.
     */
    private var rewindSeekSeconds = 0L // negative seconds for seek-rewind

    private var rewindShiftSeconds = 0L // negative seconds

    private var sgRewindSchedule : List<Schedule>? = null

    val duration: Long?
        get() = if (isSgRewindReady()) -1000L * rewindShiftSeconds else null

    /**
     * The callback fires before the field changes and gets the value truncated to Int.
     */
    private fun setRewindSeekSeconds(value: Long) {
        playerImpl.mCallbacks.onSgRewindShiftChanged(value.toInt())
        rewindSeekSeconds = value
    }

    /**
     * For example, shift -600 and seek -450 give -1000 * (-600 + 450) = 150000 ms, which is 150 s
     * into the window.
     */
    val position: Long?
        get() = if (isSgRewindReady()) -1000L * (rewindShiftSeconds - rewindSeekSeconds) else null

    val bufferDuration: Long?
        get() = this.duration

    private fun getStream() : Stream = playerImpl.stream!!

    private fun getStation(): Station = playerImpl.station!!

    private val isLiveMode : Boolean get() = playerImpl.isLiveMode

    fun onPlayerPlayLive() {
        if (isSgRewindReady()) {
            loadScheduleAsync()
        }
    }

    fun onPlayerStop() {
        rewindShiftSeconds = 0
        setRewindSeekSeconds(rewindShiftSeconds)
    }

    /**
     * Returns null in on-demand mode or when rewind is not ready; otherwise the pair is (player
     * started, currently behind live).
     */
    fun onPlayerCanSgRewind() : Pair<Boolean, Boolean>? {
        return if (playerImpl.isOnDemandMode)
            null
        else if (isSgRewindReady())
            Pair(playerImpl.isStarted, rewindSeekSeconds < 0)
        else null
    }

    fun onPlayerPlaySgRewindNext() {
        // Already at live, so there is no later program to jump to.
        if (rewindShiftSeconds == 0L)
            return

        val sched = sgRewindSchedule
        if (sched == null) {
            App.toast("Schedule is not loaded yet")?.show()
            return
        }

        // Times are compared as station-local times of day with no date. For example, now 10:00
        // and shift -1800 give 09:30; a next program starting 09:45 has already begun, so the
        // shift becomes -900.
        val now = DateOfSchedule.timeOf(getStation()).toLocalTime()
        val shiftedNow = now.plusSeconds(rewindShiftSeconds) // "locked" at old time

        // search forward for next schedule
        val next = sched.firstOrNull { it.startLocalTime().isAfter(shiftedNow) }

        // when the next schedule has already started, shift back to its start time
        rewindShiftSeconds =
                if (next != null && !next.startLocalTime().isAfter(now))
                    ChronoUnit.SECONDS.between(now, next.startLocalTime())
                else
                    0 // either end of sched or next schedule is still in the future

        setRewindSeekSeconds(rewindShiftSeconds)

        playShiftedUrl()
    }

    fun onPlayerPlaySgRewindPrev() {
        val sched = sgRewindSchedule
        if (sched == null) {
            App.toast("Schedule is not loaded yet")?.show()
            return
        }

        val now = DateOfSchedule.timeOf(getStation()).toLocalTime()
        // For example, now 10:00 and shift -900 give 09:44:55; the last program starting before
        // that, say 09:00, gives shift -3600. If none starts earlier, the first entry is used, and
        // an empty schedule leaves everything unchanged.
        val shiftedNow = now.plusSeconds(rewindShiftSeconds).minusSeconds(5) // shift -5 to avoid landing on current pos

        val prev = sched.findLast { it.startLocalTime().isBefore(shiftedNow) } ?: sched.firstOrNull() ?: return

        rewindShiftSeconds = ChronoUnit.SECONDS.between(now, prev.startLocalTime())

        setRewindSeekSeconds(rewindShiftSeconds)

        playShiftedUrl()
    }

    private fun Schedule.startLocalTime(): LocalTime = parseLocalTime(startTime)

    /**
     * Until this finishes, sgRewindSchedule stays null and next and prev only show a toast.
     */
    private fun loadScheduleAsync() {
        val task = object : AsyncTask<Any, Any, Any?>() {
            override fun doInBackground(vararg params: Any?): Any? {
                loadSchedule()
                return null
            }
        }
        task.execute()
    }

    internal fun loadSchedule() {
        // With no station, crash() yields null, so the elvis returns and the previous schedule
        // stays in place.
        val station = playerImpl.station.let {
            if (it == null) crash() ?: return
            it
        }

        // The day is the current time in the station's own time zone.
        val day = TimeUtils.getLocalTime(Date(), station.timeZone)
        val sched = stationsCacheService.getLiveSchedule(station.id, day)

        sgRewindSchedule = ProgramDataProvider.orderSchedules(sched)
    }

    private fun isSgRewindReady() : Boolean =
        isLiveMode && playerImpl.stream?.let {
            // url!! throws if a stream has the flag set but no URL.
            it.isAudioEngineSgRewing && isSgRewindUrl(it.url!!)
        } ?: false

    private fun playShiftedUrl() {
        playerImpl.playerLocal.prepare(
                SbtMediaSources.of(
                        SbtMediaItem.from(
                                Uri
                                        .parse(fixUrl(getStream().url!!, -rewindSeekSeconds, 20))
                        )
                )
        )
        playerImpl.playerLocal.isPlayWhenReady = true
    }

    fun seek(posMs: Long): Boolean {
        if (!isSgRewindReady())
            return false

        // Absolute seek measured from the window start; for example, shift -600 and posMs 150000
        // give seek -450.
        setRewindSeekSeconds(rewindShiftSeconds + posMs / 1000)

        playShiftedUrl()
        return true
    }

    fun seekRelative(deltaMs: Long): Boolean {
        if (!isSgRewindReady())
            return false

        // Long division truncates toward zero, so -1500 ms moves by only -1 s and -900 ms moves by
        // nothing.
        setRewindSeekSeconds(rewindSeekSeconds + deltaMs / 1000)

        playShiftedUrl()
        return true
    }

    private fun crash(): Nothing? = null
}
