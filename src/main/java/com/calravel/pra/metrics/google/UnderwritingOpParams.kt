/*
 * Fields of an underwriting impression, skip or click event. The RSS-grid constructor sets the
 * asset URL, publication date and ad length to empty strings, uses an empty id when the
 * underwriting id is absent, and fixes the media type as RSS.
 */
package com.calravel.pra.metrics.google

import com.calravel.rbm.data.VisualAd

data class UnderwritingOpParams(
    val stationId: String?,
    val stationName: String?,
    val giId: String,
    val assetUrl: String,
    val pubDate: String,
    val adLength: String,
    val mediaType: String,
    val layout: String?,
    val adIndex: String?,
) {
    /** An ad of an RSS grid, at 1-based [position]. */
    constructor(extra: VisualAd.Extras, layout: String?, position: String) :
        this(extra.stationId, extra.stationName, extra.underwritingId.orEmpty(), "", "", "", "RSS", layout, position)
}
