/*
 * Shows a segment in a WebView whose loading is reported through the given progress bar. It opens
 * the segment's URL when there is one; otherwise it renders the page built by SegmentDetailsHtml.
 */
package com.calravel.pma.feature.main.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.calravel.component.CustomWebViewClient
import com.calravel.rbm.data.Segment

// A news-river item: its linked page, or the segment's template page when it has no link
class SegmentDetailsRssFragment(
    private val segment: Segment,
    private val progressBar: ProgressBar
) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            WebFragment.setupWebViewSettings(settings)
            webViewClient = CustomWebViewClient(progressBar)
            val url = segment.url
            if (url.isNullOrEmpty()) {
                // With a null base URL, relative links in the description have no base to resolve
                // against.
                loadDataWithBaseURL(null, SegmentDetailsHtml.createHtmlPage(context, segment), "text/html", "UTF-8", null)
            } else {
                loadUrl(url)
            }
        }
}
