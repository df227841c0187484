/*
 * Each event method formats its name and value into one info-level log line under the tag Metrics.
 * Data-class parameters are written through their toString, so every field appears in the line.
 */
package com.calravel.pra.metrics.google

import android.content.Context
import android.util.Log
import com.calravel.rbm.data.Segment

// Analytics events; the sending end writes them to the log
class Metrics {

    /**
     * Returns the same instance, so chained calls such as analytics().openSegment(...) work.
     */
    fun analytics() = this

    fun setScreenName(context: Context?, name: String) = send("screen", name)

    /**
     * Logged as "title / parent", where a null parent prints as "null".
     */
    fun openSegment(segment: Segment, parentName: String?) = send("openSegment", "${segment.title} / $parentName")

    fun underwritingImpression(params: UnderwritingOpParams) = send("underwritingImpression", params)

    fun underwritingSkip(params: UnderwritingOpParams) = send("underwritingSkip", params)

    fun underwritingClick(params: UnderwritingOpParams) = send("underwritingClick", params)

    fun openSectionItem(params: OpenSectionItemParams) = send("openSectionItem", params)

    fun openOnDemandItem(params: OpenOnDemandItemParams) = send("openOnDemandItem", params)

    private fun send(event: String, value: Any) {
        Log.i("Metrics", "$event: $value")
    }
}
