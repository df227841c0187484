/*
 * Builds a self-contained HTML page for a segment. It has a heading from the title, an image when
 * the image URL is non-empty, a small byline of air date and authors, the description inserted as
 * raw markup, and a link paragraph when the segment has a URL.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.text.format.DateFormat
import com.calravel.rbm.data.Segment

// HTML template page of a segment: title, image, date and authors, description, link
object SegmentDetailsHtml {

    fun createHtmlPage(context: Context, segment: Segment): String {
        val date = segment.airDate?.let { DateFormat.getLongDateFormat(context).format(it) }
        // Missing or empty parts are dropped, so a lone date shows without a separator.
        val byline = listOfNotNull(date, segment.formatAuthors()?.takeIf { it.isNotEmpty() }).joinToString(" | ")
        val image = segment.imageUrl?.takeIf { it.isNotEmpty() }?.let { "<img src=\"$it\"/>" }.orEmpty()
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>" +
                "<style>body{font-family:sans-serif;margin:12px}img{max-width:100%;height:auto}</style></head><body>" +
                "<h2>${segment.title.orEmpty()}</h2>$image<p><small>$byline</small></p>" +
                segment.segmentDescription.orEmpty() + linkBlockOrEmpty(segment.url) + "</body></html>"
    }

    fun linkBlockOrEmpty(url: String?): String =
        if (url.isNullOrEmpty()) "" else "<p><a href=\"$url\">$url</a></p>"
}
