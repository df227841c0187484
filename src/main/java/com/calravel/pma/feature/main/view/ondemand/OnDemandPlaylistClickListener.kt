/*
 * Handles a tap in a program's segment list. The play-all row, matched against playAllItem by
 * equality, loads displayList into the audio service and starts its first segment, and an empty
 * displayList makes the tap do nothing. A segment with video opens the video launcher with the
 * program title and station metrics. Any other segment opens its details screen, after an audio
 * open event is logged and, when the segment has audio, after displayList is loaded into the audio
 * service.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.view.View
import android.widget.AdapterView
import com.calravel.App
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.pma.feature.main.view.SegmentDetailsFragment
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.pra.metrics.google.OpenOnDemandItemParams
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Segment

// "Play entire show" plays the shown segments, a video opens the player, any other segment its details
class OnDemandPlaylistClickListener(
    private val program: Program,
    private val displayList: List<Segment>,
    private val playAllItem: String,
    private val metricsBundle: ProgramScreenMetricsBundle?
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val context = parent.context
        val item = parent.getItemAtPosition(position)
        if (item == playAllItem) {
            val first = displayList.firstOrNull() ?: return
            App.getAudioService().apply {
                setSegments(ArrayList(displayList), program.programLogo)
                playOnDemand(first, program.programLogo, true)
            }
            return
        }
        // Rows that are neither the play-all string nor a Segment are ignored.
        val segment = item as? Segment ?: return
        if (segment.hasVideo()) {
            SegmentDetailsFragment.segmentVideoLauncher(segment).apply {
                parentName = program.title
                // Without a metrics bundle the launcher gets no metrics.
                metrics = metricsBundle?.let { ShowActivity.MetricsBundle.create(it.stationId, it.stationName) }
            }.start(context)
            return
        }
        if (segment.hasAudio()) {
            App.getAudioService().setSegments(ArrayList(displayList), program.programLogo)
        }
        App.ctx().metrics().analytics().openOnDemandItem(
            OpenOnDemandItemParams(
                metricsBundle?.stationId?.toString(), metricsBundle?.stationName,
                program.title, segment.title, null, "audio"
            )
        )
        SegmentDetailsActivity.start(context, segment)
    }
}
