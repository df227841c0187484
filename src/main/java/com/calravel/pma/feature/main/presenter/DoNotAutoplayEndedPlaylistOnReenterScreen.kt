package com.calravel.pma.feature.main.presenter

import com.calravel.player.SbtPlayer

// Keeps an ended playlist from autoplaying again when the screen is re-entered, unless the player changed the segment
class DoNotAutoplayEndedPlaylistOnReenterScreen(
    private val vm: SegmentDetailsActivityViewModel
) {
    private var played = false
    private var segmentWasChanged = false

    fun setSegmentWasChanged(changed: Boolean) {
        segmentWasChanged = changed
    }

    /**
     * The first call always returns false. Later calls skip only an ended playlist that the player
     * did not change. Each call clears the change flag.
     */
    fun shouldNotPlaySegment(): Boolean {
        val ended = vm.player.playbackState == SbtPlayer.PlaybackState.ENDED
        val skip = played && ended && !segmentWasChanged
        played = true
        segmentWasChanged = false
        return skip
    }
}
