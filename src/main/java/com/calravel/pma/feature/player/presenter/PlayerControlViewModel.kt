/*
 * Turns the app player's state into the LiveData flags that drive the player control panel:
 * whether it shows, which prompt it offers and which expanded buttons are visible or enabled.
 * onViewLifecycleStart registers a player callback and an observer on
 * PlayerControlHelper.onDemandVisibility, and onViewLifecycleStop, which onCleared also runs,
 * removes both and any queued refresh, so the two calls must come in pairs. Player events reach
 * update through later, while visibility changes and several click handlers call update directly.
 * Each update reads the player's current state and rebuilds the flags from it, keeping only the
 * loading edge and the closed prompt from earlier runs.
 */
package com.calravel.pma.feature.player.presenter

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.player.SbtPlayer
import com.calravel.pma.feature.player.view.PlayerControlFragment
import com.calravel.pma.feature.player.view.PlayerControlHelper
import com.calravel.pra.player.Player
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station

class PlayerControlViewModel : ViewModel() {

    /**
     * enabled is true when the player has media for its current mode; playing is true only when
     * the player is started and set to play when ready.
     */
    data class PlayPauseBtnState(val enabled: Boolean?, val playing: Boolean?)

    /**
     * NONE hides the prompt panel, ON_DEMAND offers the segment queued in
     * PlayerControlHelper.Enqueuer, and LIVE carries the name of the station to offer while
     * nothing is started.
     */
    sealed class PromptType {
        object NONE : PromptType()
        object ON_DEMAND : PromptType()
        /**
         * A data class, so two LIVE prompts with the same name are equal; that equality lets
         * closedPrompt keep matching across updates.
         */
        data class LIVE(val channelName: String) : PromptType()
    }

    /**
     * Each field is typed LiveData for observers but created as MutableLiveData, which is what
     * lets set cast it back and write it.
     */
    val displaying: LiveData<Boolean> = MutableLiveData()
    val showBufferProgressAnimated: LiveData<Boolean> = MutableLiveData()
    val showLoadingIndicator: LiveData<Boolean> = MutableLiveData()
    val showLoadingIndeterminate: LiveData<Unit> = MutableLiveData()
    val promptPanel: LiveData<PromptType?> = MutableLiveData()
    /**
     * Holds a colour resource id, not a resolved colour value.
     */
    val promptPlayBtnColor: LiveData<Int> = MutableLiveData(R.color.compressed_play_pause_button_color)
    val expandedPlaybackCtrlDisplaying: LiveData<Boolean> = MutableLiveData()
    val expandedSeekBackwardBtnEnabled: LiveData<Boolean> = MutableLiveData()
    val expandedStopBtnEnabled: LiveData<Boolean> = MutableLiveData()
    val expandedSeekForwardBtnEnabled: LiveData<Boolean> = MutableLiveData()
    val expandedSwitchToLiveDisplaying: LiveData<Boolean> = MutableLiveData()
    val displaySharePanel: LiveData<Boolean> = MutableLiveData()
    val seekBarPanelDisplaying: LiveData<Boolean> = MutableLiveData()
    val expandedPlayPauseBtnState: LiveData<PlayPauseBtnState> = MutableLiveData()
    // null from the start: hidden until the player has something to skip
    val prevBtnDisplaying: LiveData<Boolean?> = MutableLiveData(null)
    /**
     * Starts null like prevBtnDisplaying; in live mode update copies the second canSgRewind flag,
     * which is itself null when the stream has no time shift.
     */
    val nextBtnDisplaying: LiveData<Boolean?> = MutableLiveData(null)

    /**
     * Read through App on each access, so every call uses the audio service App returns at that
     * moment.
     */
    private val player: Player get() = App.getAudioService()
    /**
     * Identity of the prompt from the last update: the enqueued segment for ON_DEMAND, otherwise
     * the PromptType value itself.
     */
    private var promptKey: Any? = null
    /**
     * The promptKey at the moment the user closed the panel; while update keeps producing the same
     * key, the panel stays NONE.
     */
    private var closedPrompt: Any? = null
    /**
     * Loading state seen by the previous update, so the indicator and the ring reset act only when
     * it flips.
     */
    private var loading = false

    // Player events come in bursts (stop, then prepare): the panel shows the state they end in
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable, so later can remove a queued refresh before posting a new one.
     */
    private val updater = Runnable { update() }
    /**
     * Every event only schedules a refresh and none of them reads its arguments, because update
     * reads the player directly.
     */
    private val callback = object : Player.Callback {
        override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState?, playWhenReady: Boolean) = later()
        override fun onSwitchToLive(station: Station?) = later()
        override fun onSwitchToOnDemand(segment: Segment?) = later()
        override fun onSgRewindShiftChanged(seconds: Int) = later()
    }
    /**
     * Calls update at once, not through later, whenever the forced visibility or
     * PlayerControlHelper.Enqueuer writes onDemandVisibility.
     */
    private val helperObserver = Observer<Boolean?> { update() }

    /**
     * observeForever ignores lifecycles and delivers the current value at once if one is set;
     * update then runs so the panel is right before any player event arrives.
     */
    fun onViewLifecycleStart() {
        player.addCallback(callback)
        PlayerControlHelper.onDemandVisibility.observeForever(helperObserver)
        update()
    }

    /**
     * Also drops a queued updater, so no refresh runs after the view has stopped.
     */
    fun onViewLifecycleStop() {
        player.removeCallback(callback)
        handler.removeCallbacks(updater)
        PlayerControlHelper.onDemandVisibility.removeObserver(helperObserver)
    }

    /**
     * Runs the same teardown in case the view never reached onViewLifecycleStop.
     */
    override fun onCleared() = onViewLifecycleStop()

    /**
     * Removing before posting keeps at most one pending updater, so several events delivered
     * before the main looper runs it lead to a single update.
     */
    private fun later() {
        handler.removeCallbacks(updater)
        handler.post(updater)
    }

    /**
     * Records the current key; update then keeps the panel hidden until the key changes, for
     * example when a different segment is enqueued.
     */
    fun onUserClickPromptPanelClose() {
        closedPrompt = promptKey
        update()
    }

    /**
     * A started player set to play is paused, a started one that is not set to play is resumed,
     * and anything else starts playback; update runs right after so the button reflects the
     * request without waiting for a player event.
     */
    fun onUserClickExpandedPlayPause() {
        val p = player
        when {
            p.isStarted && p.isPlayWhenReady -> p.pause()
            p.isStarted -> p.resume()
            else -> p.play()
        }
        update()
    }

    fun onUserClickExpandedStop() {
        player.stop()
        update()
    }

    /**
     * One click seeks 15 000 ms; backward passes the same step negated.
     */
    fun onUserClickExpandedForward() = player.seekRelative(SEEK_STEP_MS)

    fun onUserClickExpandedBackward() = player.seekRelative(-SEEK_STEP_MS)

    /**
     * In live mode the skip buttons step through the time shift, and otherwise they move between
     * on-demand items.
     */
    fun onUserClickExpandedNext() {
        if (player.isLiveMode) player.playSgRewindNext() else player.skipToNext()
    }

    fun onUserClickExpandedPrevious() {
        if (player.isLiveMode) player.playSgRewindPrev() else player.skipToPrevious()
    }

    /**
     * Outside live mode the current station is first loaded as live data; in both branches
     * playLive then starts the live stream.
     */
    fun onUserClickExpandedSwitchToLive() {
        val p = player
        // In live mode this leaves the time shift
        if (p.isLiveMode) p.stop() else p.setLiveDataAndSwitch(p.station)
        p.playLive()
        update()
    }

    /**
     * In live mode seek-backward and previous follow the first canSgRewind flag, while
     * seek-forward, next and switch-to-live follow the second; on demand the seek and skip buttons
     * follow started, and switch-to-live shows whenever a station is set. For example, live with
     * canSgRewind = (true, false) enables backward, disables forward and hides switch-to-live. The
     * share panel needs on-demand mode and a non-empty segment URL; the seek bar needs the
     * displayProgressBar resource, a started player and, in live mode, a time shift.
     */
    private fun update() {
        val p = player
        val started = p.isStarted
        val live = p.isLiveMode
        val station = p.station
        val segment = p.segment
        // Asked only in live mode, so the value is null both on demand and when the live stream
        // has no time shift.
        val sgRewind = if (live) p.canSgRewind() else null
        // Live mode needs a station with at least one stream, and on-demand mode needs a current
        // segment.
        val hasMedia = if (live) station?.streams?.isNotEmpty() == true else segment != null

        val forced = PlayerControlHelper.onDemandVisibility.value
        set(displaying, started || forced ?: PlayerControlFragment.isStationCanBeShown(station))
        val enqueued = PlayerControlHelper.Enqueuer.getEnqueuedSegment()
        val prompt = when {
            // An enqueued segment is offered unless that same segment is already playing.
            enqueued != null && !(started && segment == enqueued) -> PromptType.ON_DEMAND
            // Needs !started, so this branch is reached only when nothing is enqueued: an enqueued
            // segment that is playing implies started.
            !started && live && PlayerControlFragment.isStationCanBeShown(station) -> PromptType.LIVE(station!!.name)
            else -> PromptType.NONE
        }
        // A closed prompt stays closed for its segment or station
        promptKey = if (prompt == PromptType.ON_DEMAND) enqueued else prompt
        set(promptPanel, if (promptKey == closedPrompt) PromptType.NONE else prompt)

        // Started but neither playing nor paused counts as loading.
        val nowLoading = started && !p.isPlaying && !p.isPaused
        // With no change neither LiveData is written, so one loading period resets the ring once
        // rather than on every update.
        if (nowLoading != loading) {
            loading = nowLoading
            set(showLoadingIndicator, nowLoading)
            // The ring fills once as loading starts; the polled buffer level follows
            if (nowLoading) set(showBufferProgressAnimated, false, always = true)
        }

        set(expandedPlaybackCtrlDisplaying, hasMedia)
        set(expandedPlayPauseBtnState, PlayPauseBtnState(hasMedia, started && p.isPlayWhenReady))
        set(expandedStopBtnEnabled, started)
        set(expandedSeekBackwardBtnEnabled, started && (!live || sgRewind?.first == true))
        set(expandedSeekForwardBtnEnabled, started && (!live || sgRewind?.second == true))
        set(prevBtnDisplaying, if (live) sgRewind?.first else started)
        set(nextBtnDisplaying, if (live) sgRewind?.second else started)
        set(expandedSwitchToLiveDisplaying, if (live) sgRewind?.second == true else station != null)
        set(displaySharePanel, !live && !segment?.url.isNullOrEmpty())
        set(seekBarPanelDisplaying, Res.bool(R.bool.displayProgressBar) && started && (!live || sgRewind != null))
    }

    /**
     * always skips the equality check; that check uses equals, so a fresh PlayPauseBtnState with
     * the same fields counts as unchanged and is not written.
     */
    private fun <T> set(liveData: LiveData<T>, value: T, always: Boolean = false) {
        val data = liveData as MutableLiveData<T>
        if (always || data.value != value) data.value = value
    }

    companion object {
        /**
         * One seek step of 15 seconds, used in both directions.
         */
        private const val SEEK_STEP_MS = 15_000L
    }
}
