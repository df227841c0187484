/*
 * Feeds the seek bar from the player's timeline in whole seconds. startListen registers a timeline
 * listener and refreshes at once, and stopListen, which onCleared also runs, removes the listener.
 * Each refresh recomputes state, bounds, position, both texts and the text colour together.
 * setListenToTimelineChange mutes or restores those refreshes without unregistering the listener.
 */
package com.calravel.pma.feature.player.presenter

import android.text.format.DateUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.App
import com.calravel.R
import com.calravel.pra.player.Player

class SeekBarViewModel : ViewModel() {

    /**
     * Wraps values the player gives in milliseconds after converting them to seconds.
     */
    data class Seconds(val value: Int)

    enum class SeekBarState { SEEK_BAR_STATE_DISABLED, SEEK_BAR_STATE_ENABLED }

    val seekBarState = MutableLiveData<SeekBarState>()
    val seekCurrentPos = MutableLiveData<Seconds>()
    val seekMaxPos = MutableLiveData<Seconds>()
    val seekAvailablePos = MutableLiveData<Seconds>()
    val rightText = MutableLiveData<CharSequence?>()
    val leftText = MutableLiveData<CharSequence?>()
    val seekTextColor = MutableLiveData<Int>()

    /**
     * True in live mode unless the second canSgRewind flag is true, so a null pair also counts as
     * being at the head.
     */
    val isAtHeadOfLive: Boolean
        get() = player.isLiveMode && player.canSgRewind()?.second != true

    private val player: Player get() = App.getAudioService()
    private var listenToTimeline = true
    private val timelineListener = Player.OnTimelineChangeListener { if (listenToTimeline) update() }

    fun setListenToTimelineChange(listen: Boolean) {
        listenToTimeline = listen
    }

    /**
     * Converts back to milliseconds: Seconds(90) seeks to 90 000 ms.
     */
    fun onUserSeekTo(seconds: Seconds) {
        player.seekTo(seconds.value * 1000L)
    }

    fun startListen() {
        player.registerOnTimelineChangeListener(timelineListener)
        update()
    }

    fun stopListen() {
        player.unregisterOnTimelineChangeListener(timelineListener)
    }

    override fun onCleared() = stopListen()

    private fun update() {
        val p = player
        val live = p.isLiveMode
        val sgRewind = if (live) p.canSgRewind() else null
        // Enabled needs a started player, a time shift when live, and a positive duration.
        val enabled = p.isStarted && (!live || sgRewind != null) && p.duration > 0
        // A disabled bar gets max -1 and position 0; integer division drops part seconds, so 2 999
        // ms becomes 2.
        val duration = if (enabled) (p.duration / 1000).toInt() else -1
        val position = if (enabled) (p.position / 1000).toInt() else 0
        // Live mode uses the player's available seek duration when it reports one and the duration
        // otherwise; on demand it is the duration.
        val available = if (live) p.availableSeekDuration?.let { (it / 1000).toInt() } ?: duration else duration

        seekBarState.value = if (enabled) SeekBarState.SEEK_BAR_STATE_ENABLED else SeekBarState.SEEK_BAR_STATE_DISABLED
        seekMaxPos.value = Seconds(duration)
        // Clamped so the -1 of a disabled bar reads as 0.
        seekAvailablePos.value = Seconds(maxOf(available, 0))
        seekCurrentPos.value = Seconds(position)
        // Elapsed time is shown only on demand.
        leftText.value = if (enabled && !live) DateUtils.formatElapsedTime(position.toLong()) else null
        rightText.value = when {
            !enabled -> null
            // Live mode shows the time remaining to the head: duration 600 and position 540 give
            // "-01:00".
            live -> "-" + DateUtils.formatElapsedTime((duration - position).toLong())
            else -> DateUtils.formatElapsedTime(duration.toLong())
        }
        val color = if (enabled) R.color.player_control_normal else R.color.player_control_disabled
        seekTextColor.value = ContextCompat.getColor(App.ctx(), color)
    }
}
