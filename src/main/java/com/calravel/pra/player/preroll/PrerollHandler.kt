/*
 * Filters prerolls and hands the chosen one to PrerollActivity through the companion's single
 * shown slot, which the activity reads in onCreate. metricsParams builds the shared analytics
 * payload: a null station leaves its id and name null, a null campaign name or preroll URL becomes
 * an empty string, and displayDuration goes as text, so 15 becomes "15".
 */
package com.calravel.pra.player.preroll

import android.content.Intent
import com.calravel.App
import com.calravel.pra.metrics.google.UnderwritingOpParams
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Underwriting

/** Opens [PrerollActivity] for prerolls that have something to show: a full-screen visual ad or a video. */
class PrerollHandler {

    fun showPreroll(station: Station?, underwriting: Underwriting) {
        if (!underwriting.hasFullVisualAd() && !underwriting.hasVideoPreroll()) return
        // Set before starting the activity, since onCreate reads it; a second call replaces the
        // first.
        shown = Shown(station, underwriting)
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        App.ctx().startActivity(Intent(App.ctx(), PrerollActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    internal class Shown(val station: Station?, val underwriting: Underwriting)

    companion object {
        /** The preroll PrerollActivity displays. */
        internal var shown: Shown? = null

        @JvmStatic
        fun sendImpressionEvent(underwriting: Underwriting, station: Station) {
            App.ctx().metrics().analytics().underwritingImpression(metricsParams(underwriting, station))
        }

        internal fun metricsParams(underwriting: Underwriting, station: Station?) = UnderwritingOpParams(
            station?.id?.toString(), station?.name, underwriting.campaignName.orEmpty(), underwriting.prerollUrl.orEmpty(),
            "Preroll", underwriting.displayDuration.toString(), "Live", "Preroll", null
        )
    }
}
