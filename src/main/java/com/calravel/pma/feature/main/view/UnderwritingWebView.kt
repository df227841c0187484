/*
 * Renders one banner ad from an underwriting in a JavaScript-enabled WebView. setUnderwriting
 * looks among the "Banner" ads, keeping only those of the type from setAdType when one is set, and
 * picks the one whose width is closest to the screen width in dp. It then loads that ad's raw HTML
 * or a linked image. Each navigation opens in the browser instead of the view.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd
import kotlin.math.abs

/** Shows the "Banner" ad of an underwriting (of the set type, if any) whose width best fits the screen; a tap on it opens its link in the browser. */
class UnderwritingWebView(context: Context) : WebView(context) {
    var selectedAd: VisualAd? = null
        private set
    private var underwriting: Underwriting? = null
    private var placement: String? = null
    private var adType: VisualAd.Type? = null
    private var onLoaded: Runnable? = null

    init {
        settings.javaScriptEnabled = true
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                onLoaded?.run()
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                WebFragment.startInBrowser(request.url.toString())
                return true
            }
        }
    }

    fun setUnderwriting(uw: Underwriting?, placement: String, forceReload: Boolean) {
        // The same underwriting object with the same placement is not reloaded unless forced.
        // Calling setAdType alone does not trigger a new pick.
        if (uw === underwriting && placement == this.placement && !forceReload) return
        underwriting = uw
        this.placement = placement
        val screenWidthDp = resources.displayMetrics.run { widthPixels / density }
        val ad = uw?.findVisualAdsByStyle("Banner").orEmpty()
            .filter { adType == null || it.type == adType }
            .minByOrNull { abs(it.width - screenWidthDp) }
        selectedAd = ad
        // When there is no ad, an empty body is loaded, which clears the ad shown before.
        val html = if (ad == null) "" else ad.rawHtml
            ?: "<a href=\"${ad.clickUrl}\"><img src=\"${ad.imageUrl}\" style=\"width:100%\"/></a>"
        loadDataWithBaseURL(null, "<html><body style=\"margin:0\">$html</body></html>", "text/html", "utf-8", null)
    }

    fun setAdType(type: VisualAd.Type) {
        adType = type
    }

    fun setOnLoadedListener(r: Runnable?) {
        onLoaded = r
    }
}
