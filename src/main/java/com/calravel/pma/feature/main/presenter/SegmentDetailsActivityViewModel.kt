/*
 * Drives a segment details screen by resolving a segment, publishing page, ad and loading state
 * through LiveData, and then playing or enqueuing its audio. load resolves the segment on the io
 * scheduler, either from the arguments or from the program's recent on-demand list. It delivers
 * the result on the main thread. onStart re-runs the same rendering for the cached segment each
 * time the lifecycle starts. The player's segment-change listener is registered in init and
 * removed in onCleared, and it swaps the cached segment so the next start renders what the player
 * moved to.
 */
package com.calravel.pma.feature.main.presenter

import android.os.Handler
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.lang.LangUtils
import com.calravel.component.OnSegmentChangedListener
import com.calravel.pma.feature.main.view.MenuFragment
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.pma.feature.player.view.PlayerControlHelper
import com.calravel.pra.player.Player
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Underwriting

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import javax.inject.Inject

import org.joda.time.DateTime

@dagger.hilt.android.lifecycle.HiltViewModel
class SegmentDetailsActivityViewModel @Inject constructor(
    internal val player: Player
) : ViewModel(), DefaultLifecycleObserver {
    /**
     * Starts true and is only ever set false, in initPage; nothing sets it back to true.
     */
    val loadingIndicator = MutableLiveData(true)
    val showPage = MutableLiveData<Page>()
    val segmentChanged = MutableLiveData<Segment>()
    val ad = MutableLiveData<Underwriting?>()
    val error = MutableLiveData<Throwable>()
    private var segment: Segment? = null
    private var loadRequest: Disposable? = null
    private val hacks = object {
        val doNotAutoplayEndedPlaylistOnReenterScreen = DoNotAutoplayEndedPlaylistOnReenterScreen(this@SegmentDetailsActivityViewModel)
    }
    /**
     * Besides updating LiveData, this marks the segment as changed on the helper that playSegment
     * consults before autoplaying.
     */
    private val onSegmentChangedListener = OnSegmentChangedListener { segment ->
        this@SegmentDetailsActivityViewModel.segment = segment
        segmentChanged.setValue(segment)
        hacks.doNotAutoplayEndedPlaylistOnReenterScreen.setSegmentWasChanged(true)
    }

    init {
        player.setOnSegmentChangeListener(onSegmentChangedListener)
    }

    override fun onCleared() {
        loadRequest?.dispose()
        player.setOnSegmentChangeListener(null)
    }

    fun load(arguments: SegmentDetailsActivity.Arguments) {
        // Single.fromCallable turns thrown exceptions into errors, so a programId of 0
        // (IllegalStateException) or an empty lookup (NullPointerException from !!) both end up in
        // the error LiveData.
        loadRequest = Single.fromCallable<Segment> {
            arguments.segment ?: run {
                val programId = arguments.programId
                check(programId != 0) { "Can't find segment" }
                requestLastSegmentForProgram(programId)!!
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ segment ->
                this@SegmentDetailsActivityViewModel.segment = segment
                if (segment == null) {
                    Log.w(SegmentDetailsActivity.TAG, "Segment is null - skip initialization")
                    return@subscribe
                }
                initView(segment)
                // Metrics are recorded only here, so re-rendering from onStart does not log
                // another open.
                App.ctx()!!.metrics().openSegment(segment, arguments.parentName)
            }, error::setValue)
    }

    override fun onStart(owner: LifecycleOwner) {
        // Nothing happens until load has stored a segment; after that, every start repeats page,
        // ad and audio setup.
        segment?.let(::initView)
    }

    override fun onPause(owner: LifecycleOwner) {
        // Clears the enqueued segment; if autoplay is off, initAudio enqueues it again on the next
        // start.
        PlayerControlHelper.Enqueuer.setEnqueuedSegment(null)
    }

    private fun requestLastSegmentForProgram(programId: Int): Segment? {
        // The window is one month back from now, e.g. a call on 15 May asks for segments from 15
        // April to 15 May.
        val program = App.ctx()!!.stationCacheService().getOnDemandProgramSegments(
            programId, DateTime.now().minusMonths(1).toDate(), DateTime.now().toDate()
        )
        return if (program != null && LangUtils.isNotEmpty(program.segments)) {
            // Returns the first segment in the order the service gives, or null if the program is
            // missing or has no segments.
            program.segments[0]
        } else null
    }

    private fun initView(segment: Segment) {
        initPage(segment)
        initAd(segment)
        initAudio(segment)
    }

    private fun initPage(segment: Segment) {
        loadingIndicator.setValue(false)
        // Only IN_NEWS_RIVER_LINK gets the RSS page; every other display method, including null,
        // falls to the WebView page.
        if (segment.displayMethod == DisplayMethod.IN_NEWS_RIVER_LINK) {
            showPage.setValue(Page.RssFeed(segment))
        } else {
            showPage.setValue(Page.WebView(segment))
        }
    }

    private fun initAd(segment: Segment) {
        val loadAdd = Res.bool(R.bool.showNewsUnderwritingAd)
        val ad = App.ctx()!!.underwritingManager.segmentBannerUnderwriting
        // All three conditions must hold; otherwise ad is left as it was rather than cleared.
        if (segment.isNewsFeed && loadAdd && ad != null) {
            this.ad.setValue(ad)
        }
    }

    private fun initAudio(segment: Segment) {
        val hasAudio = segment.hasAudio()
        PlayerControlHelper.forceOnDemandVisibility(hasAudio)
        // News segments and other segments read separate autoplay flags; without audio, neither
        // flag matters.
        val playAfterLoad = Res.bool(
            if (segment.isNewsFeed) R.bool.startNewsAudioAutomatically else R.bool.startOnDemandAudioAutomatically
        )
        if (hasAudio) {
            if (playAfterLoad) {
                playSegment(segment)
            } else {
                PlayerControlHelper.Enqueuer.setEnqueuedSegment(segment)
            }
        }
    }

    private fun playSegment(segment: Segment) {
        // When the helper vetoes playback, the menu update below is also skipped.
        if (hacks.doNotAutoplayEndedPlaylistOnReenterScreen.shouldNotPlaySegment()) {
            return
        }

        player.playOnDemand(segment, null, true)
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // on every path here, and the menu update runs one second after playback is requested.
        Handler().postDelayed({ MenuFragment.updateNowPlayingOnDemand(segment) }, 1000)
    }

    sealed class Page {
        class RssFeed(val segment: Segment) : Page()
        class WebView(val segment: Segment) : Page()
    }
}
