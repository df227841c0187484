/*
 * Intercepts each link the segment's web page tries to load and returns true, so the WebView
 * itself never loads it. With openInBrowser set, the URL goes to WebFragment.startInBrowser;
 * otherwise a WebActivity starts with the URL, the segment title and the segment.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.app.Activity
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calravel.commons.extension.android.content.start
import com.calravel.pma.feature.main.view.WebActivity
import com.calravel.pma.feature.main.view.WebFragment
import com.calravel.rbm.data.Segment

// Opens the links of the segment template page in the external browser or in the in-app browser
class UrlLoadingOverrider(
    private val activity: Activity,
    private val segment: Segment,
    private val openInBrowser: Boolean
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        if (openInBrowser) {
            WebFragment.startInBrowser(uri.toString())
        } else {
            WebActivity.Arguments(uri, segment.title, segment = segment).launcher().start(activity)
        }
        return true
    }
}
