package com.calravel.pma.feature.player.view

import androidx.lifecycle.MutableLiveData
import com.calravel.App
import com.calravel.rbm.data.Segment

/**
 * State shared between screens and PlayerControlViewModel.
 */
object PlayerControlHelper {

    // null = the panel follows the player; set by a segment screen
    internal val onDemandVisibility = MutableLiveData<Boolean?>()

    @JvmStatic
    fun forceOnDemandVisibility(visible: Boolean) {
        // setValue must run on the main thread.
        onDemandVisibility.value = visible
    }

    @JvmStatic
    fun playStationForQueue() {
        App.getAudioService().playLive()
    }

    object Enqueuer {
        /**
         * One segment at a time; setting another replaces it.
         */
        private var segment: Segment? = null

        @JvmStatic
        fun getEnqueuedSegment(): Segment? = segment

        @JvmStatic
        fun setEnqueuedSegment(segment: Segment?) {
            this.segment = segment
            // Re-evaluates the panel; leaving the segment screen (null) also ends its forced visibility
            onDemandVisibility.value = if (segment == null) null else onDemandVisibility.value
        }
    }
}
