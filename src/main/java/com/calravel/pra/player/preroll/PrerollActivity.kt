/*
 * Reads the preroll that PrerollHandler stored and builds a black full-screen view. The first
 * visual ad whose style starts with "Full" shows as an HTML WebView or an image; with no such ad,
 * an empty container is left for the audio service to draw video into between onStart and onStop.
 * A click opens the ad's click URL, a skip button may sit on top, and a timer closes the screen
 * after displayDuration seconds when that is positive. Clicks and skips are logged with one params
 * object built at creation.
 */
package com.calravel.pra.player.preroll

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.calravel.App
import com.calravel.R
import com.calravel.rbm.data.Underwriting
import com.nostra13.universalimageloader.core.ImageLoader

/** Full-screen preroll: the underwriting's full visual ad, or the video preroll the player plays; skippable per the underwriting. */
class PrerollActivity : Activity() {
    private val handler = Handler(Looper.getMainLooper())
    private var videoContainer: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no stored preroll there is nothing to show, so the activity closes at once; finish
        // returns Unit, which ends onCreate here.
        val shown = PrerollHandler.shown ?: return finish()
        val underwriting = shown.underwriting
        val params = PrerollHandler.metricsParams(underwriting, shown.station)
        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        val ad = underwriting.visualAds.firstOrNull { it.style?.startsWith("Full") == true }
        val content: View = when {
            ad?.rawHtml != null -> WebView(this).apply {
                loadDataWithBaseURL(null, ad.rawHtml, "text/html", "utf-8", null)
                // the page takes the touches: a tap on it is a click on the ad
                setOnTouchListener { v, e -> if (e.action == MotionEvent.ACTION_UP) v.performClick(); false }
            }
            ad != null -> ImageView(this).apply { ImageLoader.getInstance().displayImage(ad.imageUrl, this) }
            else -> FrameLayout(this).also { videoContainer = it }
        }
        ad?.clickUrl?.let { url ->
            content.setOnClickListener {
                App.ctx().metrics().analytics().underwritingClick(params)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
        // Content is added before the skip button so the FrameLayout draws the button above it.
        root.addView(content, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        if (underwriting.isSkippable) {
            val skip = Button(this).apply { setText(R.string.preroll_skip) }
            skip.setOnClickListener {
                App.ctx().metrics().analytics().underwritingSkip(params)
                // Only the video case has a container, and skipping it also tells the audio
                // service to skip to the next item.
                if (videoContainer != null) App.getAudioService().skipToNext()
                finish()
            }
            root.addView(skip, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
        setContentView(root)
        // For example, 15 seconds becomes 15000 ms; zero or negative leaves the screen open until
        // skip or back.
        if (underwriting.displayDuration > 0) handler.postDelayed(::finish, underwriting.displayDuration * 1000L)
    }

    override fun onStart() {
        super.onStart()
        videoContainer?.let(App.getAudioService()::setVisualOutContainer)
    }

    override fun onStop() {
        if (videoContainer != null) App.getAudioService().setVisualOutContainer(null)
        super.onStop()
    }

    override fun onDestroy() {
        // Drops the pending auto-finish, which holds a reference to this activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    class Visual(val visualUrl: String)

    companion object {
        /** The video to play for the underwriting's visual preroll. */
        @JvmStatic
        fun selectProperVisual(underwriting: Underwriting) = Visual(underwriting.prerollUrl)
    }
}
