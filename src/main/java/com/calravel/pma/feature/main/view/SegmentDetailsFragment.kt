/*
 * Shows one segment in a toolbar and a WebView, either as an HTML page built from the segment or
 * by loading the segment's URL directly. newInstance hands the segment to the per-fragment
 * SegmentDetailsViewModel through ArgumentsProvider before the fragment is shown. onViewCreated
 * then gets that view model, wires the toolbar and share item to it, and configures and loads the
 * WebView. Afterwards, onSegmentChanged swaps the held segment and reloads the page in place, and
 * stopWebViewAudio clears the page. The companion also builds video player arguments from a
 * segment.
 */
package com.calravel.pma.feature.main.view

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.annimon.stream.Objects
import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.view.accessibilityFocus
import com.calravel.commons.extension.androidx.viewbinding.viewBinding
import com.calravel.commons.lang.LangUtils
import com.calravel.component.CustomWebViewClient
import com.calravel.databinding.MainFragmentSegmentDetailsBinding
import com.calravel.pma.feature.main.presenter.ArgumentsProvider
import com.calravel.pma.feature.main.presenter.SegmentDetailsActivityViewModel
import com.calravel.pma.feature.main.presenter.SegmentDetailsViewModel
import com.calravel.pma.feature.main.view.ondemand.UrlLoadingOverrider
import com.calravel.rbm.data.Segment
import com.calravel.rbm.impl.TimeUtils
import com.calravel.utils.LogUtils
import dagger.hilt.android.AndroidEntryPoint
import java.net.MalformedURLException
import java.net.URL

@AndroidEntryPoint(com.calravel.app.BaseFragment::class)
class SegmentDetailsFragment private constructor(
    segment: Segment,
    val arguments: SegmentDetailsActivity.Arguments
) : Hilt_SegmentDetailsFragment(R.layout.main_fragment_segment_details) {

    /**
     * Mutable so onSegmentChanged can replace it; the toolbar title and loadHtmlTemplate read
     * whichever segment is current.
     */
    var segment: Segment = segment
    private val sharedVm by activityViewModels<SegmentDetailsActivityViewModel>()
    private val viewBinding by viewBinding(MainFragmentSegmentDetailsBinding::bind)
    /**
     * Set at the start of onViewCreated; the share menu setup and onMenuItemSelected dereference
     * it with !!, so they depend on onViewCreated having run first.
     */
    private var viewModel: SegmentDetailsViewModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(SegmentDetailsViewModel::class.java)
        viewModel?.navigation?.observe(viewLifecycleOwner, onNavigationRequest)

        val toolbar = viewBinding.toolbar
        toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        val menu = toolbar.menu
        val filterColor = resources.getColor(R.color.actionbar_icons)
        // Tints every toolbar icon with the action bar color; the safe call skips items that have
        // no icon.
        for (i in 0 until menu.size()) {
            val drawable = menu.getItem(i).icon
            drawable?.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY)
        }
        // Share is both hidden and disabled when the view model reports it unavailable, so neither
        // state lets it be triggered.
        menu.findItem(R.id.menu_share).apply {
            val shareMenuAvailable = viewModel!!.isShareMenuAvailable
            isVisible = shareMenuAvailable
            isEnabled = shareMenuAvailable
        }
        toolbar.setOnMenuItemClickListener(::onMenuItemSelected)

        // The title from the launch arguments takes priority; the segment title is used only when
        // that one is empty. Both are parsed as HTML.
        val toolbarTitle = arguments.title
        if (LangUtils.isNotEmpty(toolbarTitle)) {
            toolbar.title = Html.fromHtml(toolbarTitle)
        } else if (segment != null) {
            toolbar.title = Html.fromHtml(segment.title)
        }
        // The spoken description joins the argument title and the segment title, even when the
        // visible title shows only one of them.
        toolbar.contentDescription = toolbarTitle + " " + (if (segment != null) Html.fromHtml(
            segment.title
        ) else "")
        // Accessibility focus is requested 300 ms after view creation rather than immediately.
        Handler(Looper.getMainLooper()).postDelayed({
            toolbar.accessibilityFocus()
        }, 300)

        val webView = viewBinding.contentWebView
        webView.webChromeClient = WebChromeClientWithFullscreen(activity!!)
        with(webView.settings) {
            allowFileAccess = false
            builtInZoomControls = true
            displayZoomControls = false
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            pluginState = WebSettings.PluginState.ON

            //Append user agent info
            userAgentString = "$userAgentString ${App.getUserAgent()}"
        }
        // In template mode the content is generated HTML, so the progress bar is hidden at once
        // and link clicks go through UrlLoadingOverrider. Otherwise the remote page is fitted to
        // the screen width, CustomWebViewClient drives the progress bar, and a timer hides the bar
        // regardless.
        if (arguments.useHtmlTemplate) {
            webView.webViewClient =
                UrlLoadingOverrider(requireActivity(), segment, arguments.openInBrowser)
            loadHtmlTemplate(webView)
            viewBinding.progressBar.visibility = View.GONE
        } else {
            LogUtils.i(TAG, "segment url: " + segment.url)
            with(webView.settings) {
                loadWithOverviewMode = true
                useWideViewPort = true
            }
            webView.webViewClient = CustomWebViewClient(viewBinding.progressBar)
            // A null URL loads an empty page instead of failing.
            webView.loadUrl(segment.url ?: "about:blank")
            closeForciblyProgressBar(viewBinding.progressBar)
        }
    }

    /**
     * Ignores a segment equal to the current one so the page is not reloaded. Otherwise it updates
     * the title and loads the new URL, always as a remote page and never through the template. It
     * then reports the opening to metrics with the parent name.
     */
    internal fun onSegmentChanged(segment: Segment) {
        if (Objects.equals(segment, this.segment)) {
            return
        }
        this.segment = segment
        viewBinding.toolbar.title = Html.fromHtml(segment.title)
        viewBinding.contentWebView.loadUrl(segment.url ?: "about:blank")
        App.ctx().metrics().openSegment(segment, arguments.parentName)
    }

    /**
     * Stops loading and replaces the page with an empty HTML document, so media from the old page
     * stops playing.
     */
    fun stopWebViewAudio() {
        with(viewBinding.contentWebView) {
            stopLoading()
            loadData("", "text/html", "utf-8")
            reload()
        }
    }

    /**
     * Returns true only for the share item, which tells the toolbar that the click was handled.
     */
    private fun onMenuItemSelected(item: MenuItem) = when {
        item.itemId == R.id.menu_share -> {
            viewModel!!.onUserClickShare()
            true
        }
        else -> false
    }

    private fun loadHtmlTemplate(webView: WebView) {
        val html = SegmentDetailsHtml.createHtmlPage(requireContext(), segment)
        // Falls back to the local assets when the segment URL can't be parsed
        var baseUrl = "file:///android_asset/"
        try {
            val url = URL(segment.url)
            baseUrl = url.protocol + "://" + url.host
        } catch (e: MalformedURLException) {
        }
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
    }

    companion object {
        private const val TAG = "SegmentDetailsFragment"
        /**
         * Upper bound on how long the progress bar can stay visible if the page never reports that
         * it has finished.
         */
        private val BROWSER_PROGRESS_MAX_INTERVAL_MILLIS = TimeUtils.seconds(25)

        /**
         * The view model arguments are registered before the fragment is returned, so
         * SegmentDetailsViewModel can read the segment when onViewCreated creates it.
         */
        fun newInstance(
            segment: Segment,
            arguments: SegmentDetailsActivity.Arguments
        ) : SegmentDetailsFragment =
            SegmentDetailsFragment(segment, arguments).also { fragment ->
                ArgumentsProvider.putViewModelArguments(
                    fragment,
                    SegmentDetailsViewModel.Arguments(segment)
                )
            }

        /**
         * Hides the bar after BROWSER_PROGRESS_MAX_INTERVAL_MILLIS whether or not loading has
         * finished; hiding a bar that is already gone has no visible effect.
         */
        private fun closeForciblyProgressBar(progressBar: ProgressBar?) {
            Handler(Looper.getMainLooper()).postDelayed(
                { progressBar?.visibility = View.GONE },
                BROWSER_PROGRESS_MAX_INTERVAL_MILLIS
            )
        }

        /**
         * Maps a segment onto video player arguments. The title becomes plain text, while the
         * description keeps its HTML spans and has the segment's link block appended.
         */
        fun segmentVideoLauncher(segment: Segment): VideoPlayerActivity.Arguments =
            VideoPlayerActivity.Arguments().also { args ->
                args.segment = segment
                args.imageUrl = segment.imageUrl
                args.videoPath = segment.videoUrl
                args.videoTitle = Html.fromHtml(segment.title).toString()
                args.description = Html.fromHtml(
                    segment.segmentDescription +
                            SegmentDetailsHtml.linkBlockOrEmpty(segment.url)
                )
                args.videoSubtitle = segment.formatAuthors()
                args.shareUrl = segment.url
                // Null when the segment has no program.
                args.videoCollection = segment.program?.title
            }
    }
}
