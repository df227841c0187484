/*
 * Shows a StationLayout's feed URL in a WebView row of a RecyclerView. update chooses between two
 * modes. An image URL is wrapped in a cached HTML template and the row wraps its content. Any
 * other URL is loaded directly, a JS interface is attached, and the row height is full-parent or
 * taken from the section's ratio. onStart and onStop connect and disconnect that interface, if
 * there is one.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.RecyclerView
import com.calravel.App
import com.calravel.pra.common.android.Assets
import com.calravel.rbm.data.StationLayout
import com.calravel.utils.UrlUtils

/**
 * createView runs before the holder exists, so the WebView is built from the parent's context and
 * handed to Holder.
 */
class HtmlHolder(private val root: ViewGroup, holderContext: HolderContext) : Holder(createView(root)) {
    private var stationLayout: StationLayout? = null
    var jsInterface: PmaAndroidPlayerJsInterface? = null

    init {
        // Not recyclable, so each row keeps its own WebView and loaded page.
        setIsRecyclable(false)
    }

    override fun update(item: ListItem<StationLayout>) {
        val webView = (itemView as WebView)

        if (stationLayout != item.value) {
            // Update backing/storage field
            stationLayout = item.value
        }

        // Requires item.value and its feedUrl to be non-null, since the !! checks throw otherwise.
        val sectionHeight = stationLayout!!.sectionHeight ?: 0
        val sectionWidth = stationLayout!!.sectionWidth ?: 0
        // A missing or zero sectionHeight means the row fills its parent. Otherwise the height
        // scales with the parent width.
        val height = if (sectionHeight == 0) // fills the remaining height unless a height is specified
            calcHeightForRemainingSpace(root)
        else
            calcHeightByRatio(root, sectionHeight, sectionWidth)
        val feedUrl = stationLayout!!.feedUrl!!
        if (UrlUtils.isImage(feedUrl)) {
            webView.loadDataWithBaseURL(null, getHtmlForImageUrl(itemView.context, feedUrl), "text/html", "utf-8", null)

            // The image branch ignores the computed height and lets the page decide it.
            webView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        } else {
            webView.loadUrl(feedUrl)

            // Kept so that onStart and onStop can connect and disconnect it. Each non-image update
            // installs a new one.
            jsInterface = PmaAndroidPlayerJsInterface.install(webView)

            webView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, height)
        }
    }

    override fun onStart() {
        super.onStart()
        if (jsInterface != null) jsInterface!!.connect()
    }

    override fun onStop() {
        super.onStop()
        if (jsInterface != null) jsInterface!!.disconnect()
    }

    private fun getHtmlForImageUrl(context: Context, url: String): String {
        // Every case-sensitive occurrence of the literal "imageUrl" in the template is replaced by
        // the real URL.
        return getHtmlAssetForImageUrl(context).replace("imageUrl", url, false)
    }

    companion object {
        /**
         * Shared by all holders and read from assets at most once, on first use.
         */
        private var htmlAssetForImageUrl: String? = null

        internal fun getHtmlAssetForImageUrl(context: Context): String {
            return htmlAssetForImageUrl
                ?: Assets.readQuietly(context, "pra/imagePage.html")!!.also { htmlAssetForImageUrl = it }
        }

        internal fun createView(root: ViewGroup): View {
            val webView = WebView(root.context)

            // On N and later, returning false keeps link navigation inside this WebView. Earlier
            // versions get no client.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                webView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = false
                }
            }

            webView.settings.javaScriptEnabled = true
            webView.settings.loadWithOverviewMode = true
            webView.settings.useWideViewPort = true
            webView.settings.domStorageEnabled = true
            webView.settings.builtInZoomControls = true
            webView.settings.loadsImagesAutomatically = true
            webView.settings.allowFileAccess = true
            webView.settings.javaScriptCanOpenWindowsAutomatically = true
            webView.settings.pluginState = WebSettings.PluginState.ON
            // Appends the app's agent to the WebView default rather than replacing it.
            webView.settings.userAgentString += " " + App.getUserAgent()
            return webView
        }

        /**
         * A section width of 0 falls back to 320. Integer math truncates, so a parent width of
         * 1080 with sh 250 and sw 300 gives 1080*250/300 = 900. A parent not yet laid out (width
         * 0) gives 0.
         */
        internal fun calcHeightByRatio(parent: ViewGroup, sh: Int, sw: Int): Int {
            val width = if (sw == 0) 320 else sw
            return parent.width * sh / width
        }

        internal fun calcHeightForRemainingSpace(parent: ViewGroup): Int {
            // Returns the MATCH_PARENT constant, not a pixel count, so the result only works as a
            // layout parameter; parent is unused.
            return MATCH_PARENT
        }
    }
}
