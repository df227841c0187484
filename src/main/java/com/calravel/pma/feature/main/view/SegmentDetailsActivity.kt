/*
 * Shows one segment's details in a content fragment, either as an RSS feed or as a web view, as
 * the view model decides. onCreate builds the binding and registers the view model as a lifecycle
 * observer. It then wires the view model's LiveData (loading, page, segment change, ad, error) to
 * this activity's handlers and only after that calls load with the launch Arguments read from the
 * intent. The companion's start overloads fill a Parcelable Arguments, wrap it in an intent and
 * launch it. The content fragment is removed before instance state is saved.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.extension.android.content.start
import com.calravel.databinding.MainActivitySegmentDetailsBinding
import com.calravel.model.StationLayouts.nameForAnalytic
import com.calravel.pma.app.navigation.AppNavigator
import com.calravel.pma.feature.main.presenter.SegmentDetailsActivityViewModel
import com.calravel.pma.feature.main.presenter.SegmentDetailsActivityViewModel.Page.RssFeed
import com.calravel.pma.feature.main.presenter.SegmentDetailsActivityViewModel.Page.WebView
import com.calravel.pma.BUNDLE_KEY_LAUNCH_ARGS
import com.calravel.pma.pmaIntent
import com.calravel.rbm.data.Bookmark
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.impl.DisplayMethodConverter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.parcelize.Parcelize

@AndroidEntryPoint(com.calravel.app.BaseActivity::class)
class SegmentDetailsActivity : Hilt_SegmentDetailsActivity() {
    private lateinit var vb: MainActivitySegmentDetailsBinding
    private val vm by viewModels<SegmentDetailsActivityViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When super.onCreate has already finished the activity, the rest of setup is skipped, so
        // vb stays unassigned.
        if (isFinishing) return

        vb = MainActivitySegmentDetailsBinding.inflate(layoutInflater)
        setContentView(vb.root)
        setNavigator(AppNavigator(this, 0))
        lifecycle.addObserver(vm)
        // Loading state goes straight into the progress bar's visibility setter through a property
        // reference.
        vm.loadingIndicator.observe(this, vb.progressBar::isVisible::set)
        vm.showPage.observe(this, ::switchContentPage)
        vm.segmentChanged.observe(this, ::onSegmentChanged)
        vm.ad.observe(this, ::onAd)
        vm.error.observe(this, ::onError)

        // Observers are attached before this call, so values posted while loading reach the
        // handlers; reading arguments throws IllegalStateException if the intent has no launch
        // arguments.
        vm.load(arguments)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Drop the content fragment so it is not part of the saved state.
        removeContentFragmentBeforeSavingState()
        super.onSaveInstanceState(outState)
    }

    private fun removeContentFragmentBeforeSavingState() {
        val fm = supportFragmentManager
        fm.findFragmentById(vb.contentRoot.id)?.let {
            // The removal runs synchronously, so the fragment is gone before super saves state;
            // allowing state loss avoids an exception if state was already saved.
            fm.beginTransaction().remove(it).commitNowAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        (fm.findFragmentById(vb.contentRoot.id) as? SegmentDetailsFragment)?.stopWebViewAudio()
        super.onBackPressed()
    }

    fun onAd(ad: Underwriting?) {
        with(vb) {
            // A null ad hides the container; a non-null ad shows it and is bound with the
            // fixed-bottom placement.
            adContainerView.isGone = ad == null
            ad?.let {
                underwritingAdView.setUnderwriting(it, "Fixed_Bottom", false)
            }
        }
    }

    fun switchContentPage(page: SegmentDetailsActivityViewModel.Page) {
        // Each page replaces whatever fragment currently occupies contentRoot.
        when (page) {
            is RssFeed -> initPageAsRssFeedView(page.segment)
            is WebView -> initPageAsWebView(page.segment)
        }
    }

    fun onSegmentChanged(segment: Segment) {
        // update fragment
        supportFragmentManager.findFragmentById(vb.contentRoot.id)?.let { fragment ->
            if (fragment is SegmentDetailsFragment)
                fragment.onSegmentChanged(segment)
        }
    }

    fun onError(ex: Throwable): Unit {
        // Any error, whatever its type, shows the same toast and closes the activity.
        Toast.makeText(
            this,
            getString(R.string.segment_details_activity_cannot_load_data),
            Toast.LENGTH_SHORT
        ).show()
        finish()
    }

    private fun initPageAsRssFeedView(segment: Segment) {
        supportFragmentManager.beginTransaction().replace(
            vb.contentRoot.id,
            SegmentDetailsRssFragment(segment, progressBar = vb.progressBar)
        ).commit()
    }

    private fun initPageAsWebView(segment: Segment) {
        supportFragmentManager.beginTransaction().replace(
            vb.contentRoot.id,
            SegmentDetailsFragment.newInstance(segment, arguments)
        ).commit()
    }

    class Result(val bookmark: Bookmark, val exception: Exception)

    companion object {
        internal val TAG = "SegmentDetailsActivity"

        /**
         * On API 33 and above the typed getParcelable is used, older versions use the untyped
         * call; missing extras or a missing key both end in error().
         */
        @JvmStatic
        val SegmentDetailsActivity.arguments: Arguments
            get() = intent.extras?.let { extras ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    extras.getParcelable(BUNDLE_KEY_LAUNCH_ARGS, Arguments::class.java)
                else
                    extras.getParcelable(BUNDLE_KEY_LAUNCH_ARGS)
            } ?: error(
                "Activity doesn't have any launching arguments"
            )

        /**
         * The lambda configures a fresh Arguments; the caller still has to call start on the
         * result.
         */
        fun buildLauncher(builderAction: Arguments.() -> Unit): Arguments {
            return Arguments().apply(builderAction)
        }

        fun Arguments.start(context: Context) {
            toIntent().start(context)
        }

        @JvmStatic
        fun start(context: Context, segment: Segment?) {
            val arguments = Arguments().apply { this.segment = segment }
            arguments.start(context)
        }

        @JvmStatic
        fun start(
            context: Context,
            segment: Segment,
            layout: StationLayout,
            station: Station?,
        ) {
            // Only news-feed segments can open in the HTML template. The first
            // select-display-method overlay wins. Without forceOverride, the segment's own method
            // is used if it has one, else the overlay value is deserialized. For example, a
            // segment with IN_APP_DESCRIPTION and a forcing overlay whose value yields another
            // method gives false.
            val openInWeb = if (segment.isNewsFeed) {
                layout.elementOverlays.firstOrNull { it.isTypeSelectDisplayMethod }
                    ?.let { overlay ->
                        val overlayDisplayMethod =
                            segment.displayMethod.takeUnless { overlay.forceOverride }
                                ?: DisplayMethodConverter().deserialize(overlay.value)

                        when {
                            overlayDisplayMethod != null ->
                                DisplayMethod.IN_APP_DESCRIPTION == overlayDisplayMethod
                            // Reached only when the overlay forces an override whose value
                            // deserializes to null, so the segment's method decides.
                            segment.displayMethod != null ->
                                DisplayMethod.IN_APP_DESCRIPTION == segment.displayMethod
                            else -> context.resources.getBoolean(R.bool.useNewsWebDetailScreen)
                        }
                    }
                    ?: run {
                        // With no matching overlay, the segment's method decides, and the resource
                        // flag is used only when the segment has none.
                        segment.displayMethod?.let { DisplayMethod.IN_APP_DESCRIPTION == it }
                            ?: context.resources.getBoolean(R.bool.useNewsWebDetailScreen)
                    }
            } else false

            val headerTitle = layout.headerTitle

            // Opening in the browser is enabled if any of the primary station, the given station
            // or the resource flag says so; App.ctx() must not be null here.
            val openInBrowser = (App.ctx()!!.model().primaryStation?.openClickInBrowser ?: false) ||
                    (station?.openClickInBrowser ?: false) ||
                    Res.bool(R.bool.newsWebLinkOpenBrowser)

            val arguments = Arguments(
                openInBrowser = openInBrowser
            ).apply {
                this.segment = segment
                // A null or empty header title falls back to the segment's title.
                this.title = if (headerTitle.isNullOrEmpty()) segment.title else headerTitle
                this.parentName = layout.nameForAnalytic
                this.useHtmlTemplate = openInWeb
            }

            arguments.start(context)
        }

        /**
         * Opens by program id without a segment; the title may be null if the layout has no header
         * title.
         */
        @JvmStatic
        fun start(context: Context, programId: Int, layout: StationLayout) {
            val arguments = Arguments().apply {
                this.title = layout.headerTitle
                this.programId = programId
                this.parentName = layout.nameForAnalytic
            }

            val intent = arguments.toIntent()
            // reuse an existing instance, clearing activities above it
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            intent.start(context)
        }
    }

    @Parcelize
    class Arguments(
        var segment: Segment? = null,
        var title: String? = null,
        var programId: Int = 0,
        var parentName: String? = null,
        var useHtmlTemplate: Boolean = false,
        val openInBrowser: Boolean = false,
    ) : Parcelable {
        /**
         * Builds an intent aimed at this activity that carries this object.
         */
        fun toIntent() = pmaIntent(SegmentDetailsActivity::class, this)
    }
}
