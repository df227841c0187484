/*
 * Hosts an in-app browser page: it reads its launch arguments, configures a WebView, loads the
 * given URI, and offers back, forward, reload, open-in-browser and share actions in the options
 * menu. Page start and finish callbacks from the WebView client call syncMenuItems, which shows or
 * hides the cached back and forward items based on the WebView's history. The binding is kept in
 * vb from onViewCreated until onDestroyView, and every helper that touches the WebView returns
 * early while vb is null. The companion builds launch bundles, opens URLs externally, and holds
 * the shared WebView settings.
 */
package com.calravel.pma.feature.main.view

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.calravel.App
import com.calravel.R
import com.calravel.component.CustomWebViewClient
import com.calravel.databinding.LayoutWebBinding
import com.calravel.pma.app.navigation.NavUtils
import com.calravel.pma.app.navigation.NavigationDatasource
import com.calravel.pma.feature.main.interactor.IsSegmentShareMenuAvailable
import com.calravel.pma.feature.main.presenter.SegmentDetailsViewModel
import com.calravel.pma.feature.player.view.PlayerControlHelper
import com.calravel.pma.feature.share.view.ShareDialogHelper
import com.calravel.pma.launchArgs
import com.calravel.rbm.data.Segment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(com.calravel.app.BaseFragment::class)
class WebFragment : Hilt_WebFragment(R.layout.layout_web) {

    private var menuItemBack: MenuItem? = null
    private var menuItemForward: MenuItem? = null
    private var vb: LayoutWebBinding? = null

    private var uri: Uri? = null
    private var segment: Segment? = null
    private var shareDialogHelper: ShareDialogHelper? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The launch arguments must be a WebActivity.Arguments, because the cast throws otherwise.
        val arguments = launchArgs as WebActivity.Arguments

        val finalTitle = arguments.title ?: "Browser"
        this.uri = arguments.uri

        // The host activity must supply an action bar, because the !! throws when it is missing.
        actionBar!!.apply {
            setTitle(finalTitle)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(false)
        }

        val vb = LayoutWebBinding.bind(view)
        setupWebViewSettings(vb.webView.settings)
        vb.webView.webChromeClient = WebChromeClientWithLocation(requireActivity())
        // Syncing on both page start and page finish lets the back and forward items follow
        // history changes as soon as navigation begins and again once it completes.
        vb.webView.webViewClient = object : CustomWebViewClient(vb.progressBar) {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                syncMenuItems()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                syncMenuItems()
            }
        }
        // The player segment is only enqueued when the player is requested and an audio URL is
        // present. For example, showPlayer = true with a null or empty audioUrl enqueues nothing.
        if (arguments.showPlayer && !arguments.audioUrl.isNullOrEmpty()) {
            val segment = Segment().apply {
                title = finalTitle
                setAudioUrl(arguments.audioUrl)
            }
            PlayerControlHelper.Enqueuer.setEnqueuedSegment(segment)
        }
        // vb must be set before loadUrl, because loadUrl returns early while vb is null and the
        // page would never load.
        this.vb = vb
        loadUrl(uri)
        val _segment = arguments.segment
        if (_segment != null) {
            shareDialogHelper = ShareDialogHelper(context, _segment)
            segment = _segment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding makes syncMenuItems, stopLoading and loadUrl do nothing for
        // callbacks that arrive after the view is gone.
        vb = null
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing the menu first keeps items from any earlier inflation from appearing twice.
        menu.clear()
        inflater.inflate(R.menu.webbrowser_menu, menu)
    }

    @Deprecated("Deprecated in Java")
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.more).apply {
            setIcon(R.drawable.abc_ic_menu_overflow_material)
        }
        // These items are cached so that syncMenuItems can update their visibility later from
        // WebView callbacks.
        menuItemBack = menu.findItem(R.id.menu_back)
        menuItemForward = menu.findItem(R.id.menu_forward)

        // The share icon is only tinted and its visibility only decided when a segment was passed;
        // otherwise the item keeps the state defined in the menu resource.
        menu.findItem(R.id.menu_share)!!.apply {
            segment?.also {
                val color = resources.getColor(R.color.actionbar_icons)
                icon?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
                isVisible = IsSegmentShareMenuAvailable(requireContext()).invoke(it)
            }
        }
        syncMenuItems()
        super.onPrepareOptionsMenu(menu)
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Back and forward only act when the WebView history allows them, so a tap on them
            // without history does nothing.
            R.id.menu_back -> if (vb!!.webView.canGoBack()) {
                vb!!.webView.goBack()
            }

            R.id.menu_forward -> if (vb!!.webView.canGoForward()) {
                vb!!.webView.goForward()
            }

            // Reload loads the launch URI again, not the page currently shown.
            R.id.menu_update -> loadUrl(uri)
            R.id.menu_browser -> startInBrowser(uri?.toString())
            // This branch dereferences segment, so it requires that a segment was passed in the
            // launch arguments.
            R.id.menu_share -> App.ctx()!!.navigation.router.navigate(SegmentDetailsViewModel.userLaunchSegmentSharingUseCase(segment!!))
        }
        // The result always comes from super, whether or not one of the cases above matched.
        return super.onOptionsItemSelected(item)
    }

    internal fun syncMenuItems() {
        val vb = vb ?: return
        // If the back item has not been cached yet, the forward item is not updated either,
        // because the method returns here.
        var item = menuItemBack ?: return
        item.isVisible = vb.webView.canGoBack()
        item = menuItemForward ?: return
        item.isVisible = vb.webView.canGoForward()
    }

    internal fun stopLoading() {
        val vb = vb ?: return
        vb.webView.apply {
            stopLoading()
            // Loading the empty plain-text data URL after stopping, then reloading, leaves the
            // WebView showing a blank page.
            loadUrl(DATA_EMPTY)
            reload()
        }
    }

    private fun loadUrl(uri: Uri?) {
        val vb = vb ?: return
        vb.progressBar.visibility = View.VISIBLE
        // A null URI loads the empty plain-text data URL instead of a site.
        vb.webView.loadUrl(uri?.toString() ?: DATA_EMPTY)
    }

    companion object {
        private const val DATA_EMPTY = "data:text/plain;utf-8,"

        @JvmStatic
        fun bundleOfLaunchArgs(url: String, title: String): Bundle {
            // If fixUrl yields no value, the URI stays null, and the fragment later shows the
            // empty page.
            val uri = NavUtils.fixUrl(url).orElse(null)?.let { Uri.parse(it) }
            return com.calravel.pma.bundleOfLaunchArgs(WebActivity.Arguments(uri, title))
        }

        @JvmStatic
        fun startInBrowser(url: String?) {
            // When no browser request can be built for the URL, for example because it is null,
            // the method returns without navigating.
            val request = NavigationDatasource.createBrowserNavigation(url) ?: return
            App.ctx()!!.navigation.router.navigate(request)
        }

        internal fun setupWebViewSettings(settings: WebSettings) {
            settings.apply {
                setAllowFileAccess(true)
                builtInZoomControls = true
                domStorageEnabled = true
                setGeolocationEnabled(true)
                javaScriptCanOpenWindowsAutomatically = true
                javaScriptEnabled = true
                loadsImagesAutomatically = true
                loadWithOverviewMode = true
                pluginState = WebSettings.PluginState.ON
                useWideViewPort = true
                // The app's user agent is appended to the WebView's default user agent, separated
                // by a single space.
                userAgentString += " " + App.getUserAgent()
            }
            setMixedContentMode(settings)
        }

        private fun setMixedContentMode(settings: WebSettings) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }
}
