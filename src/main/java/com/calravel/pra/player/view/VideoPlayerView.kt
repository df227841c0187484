/*
 * Hosts video playback inside a FrameLayout: it inflates a layout with a cover image, a play icon,
 * a video container, a top panel, a progress bar and a share icon, and lends the container to one
 * registered Player at a time. registerPlayer attaches a player, first detaching any previous one,
 * and unregisterPlayer reverses that. A play-icon click reveals the video unless a remote session
 * is enabled, then notifies onPlayIconClickListener. The inner callback toggles the progress bar
 * as playback prepares or becomes ready, and the top panel is hidden whenever the underlying local
 * player is a YouTube one.
 */
package com.calravel.pra.player.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.commons.android.util.Ui
import com.calravel.commons.lang.LangUtils
import com.calravel.player.SbtPlayer
import com.calravel.player.local.SbtPlayerLocal
import com.calravel.player.local.SbtPlayerYoutube
import com.calravel.player.remote.cast.CastHelper
import com.calravel.pra.player.Player

class VideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    var onPlayIconClickListener: (() -> Unit)? = null

    private var player: Player? = null
    private val cover: ImageView
    private val playIcon: ImageView
    private val videoView: FrameLayout
    private val topPanel: View
    private val progressBar: View
    private val shareIcon: ImageView
    private val playerListener: Player.Callback = MyPlayerCallback()

    /**
     * getHandler is null while the view is detached, so the main-looper fallback still lets
     * delayed hides run.
     */
    private fun handler(): Handler = getHandler() ?: Handler(Looper.getMainLooper())

    private fun onVideoViewClick() {
        showTopPanel()
    }

    private fun showTopPanel() {
        Ui.setDisplaying(topPanel, true)
        // Earlier pending hides are not cancelled, so after several quick taps the panel fades
        // 4000 ms after the first one.
        handler().postDelayed({ hideTopPanel() }, 4000)
    }

    private fun hideTopPanel() {
        val anim = AnimationUtils.loadAnimation(topPanel.context, android.R.anim.fade_out)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // A view animation does not change visibility, so the panel would reappear after
                // fading without setting GONE here.
                topPanel.visibility = View.GONE

            }
        })
        topPanel.startAnimation(anim)
    }

    fun setCoverImage(imageUrl: String?) {
        if (LangUtils.isNotEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, cover)
        }
    }

    fun registerPlayer(newPlayer: Player) {
        // Identity check: registering the same player again keeps its container and callback
        // untouched instead of detaching and reattaching them.
        if (player === newPlayer) {
            return
        }

        // The old player must release the container and drop the callback before the new one takes
        // them.
        unregisterPlayer()

        player = newPlayer
        // Runs after the field is assigned, because the YouTube check reads the field.
        ensureTopPanelVisibility()

        newPlayer.setVisualOutContainer(videoView)
        newPlayer.addCallback(playerListener)
    }

    fun unregisterPlayer() {
        player?.apply {
            setVisualOutContainer(null)
            removeCallback(playerListener)
        }
        player = null
    }

    fun hideCoverPanel() {
        cover.visibility = View.GONE
        playIcon.visibility = View.GONE
    }

    fun showCoverPanel() {
        cover.visibility = View.VISIBLE
        playIcon.visibility = View.VISIBLE
    }

    fun hideVideoPanel() {
        videoView.visibility = View.GONE
        progressBar.visibility = View.GONE
    }

    fun showVideo() {
        videoView.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
    }

    fun setDisplayCast(castHelperIsEnabled: Boolean) {
        findViewById<View>(R.id.media_route_button)?.let { Ui.setDisplaying(it, castHelperIsEnabled) }
    }

    fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    /*
     * The top panel is hidden while a YouTube player is registered
     */
    fun ensureTopPanelVisibility() {
        Ui.setDisplaying(topPanel, !isYouTube(player))
    }

    /**
     * A null action hides the icon and clears its listener, so a stale action cannot fire.
     */
    fun setShareIconAction(action: Runnable?) {
        if (action != null) {
            shareIcon.visibility = View.VISIBLE
            shareIcon.setOnClickListener { action.run() }
        } else {
            shareIcon.visibility = View.GONE
            shareIcon.setOnClickListener(null)
        }
    }

    private fun onPlayIconClick() {
        playIcon.visibility = View.GONE

        val p = player
        // With no player registered the video is still shown, while an enabled remote session
        // keeps the cover in place.
        if (p == null || !p.isRemoteSessionEnabled) {
            cover.visibility = View.GONE
            showVideo()
        }
        onPlayIconClickListener?.invoke()
    }


    init {
        inflate(context, R.layout.view_videoplayer, this)

        cover = findViewById(R.id.coverImage)
        playIcon = findViewById(R.id.playIcon)
        videoView = findViewById(R.id.videoView)
        topPanel = findViewById(R.id.topPanel)
        progressBar = findViewById(R.id.progressBar)
        shareIcon = findViewById(R.id.shareIcon)

        playIcon.setOnClickListener { onPlayIconClick() }

        // The container carries its click handler and the top panel as tags under SbtPlayer keys,
        // so code given only the container can reach both.
        videoView.setTag(SbtPlayer.VIEW_TAG_CONTAINER_LISTENER, View.OnClickListener { onVideoViewClick() })
        videoView.setTag(SbtPlayer.VIEW_TAG_TOP_PANEL_VIEW, topPanel)

        // The media route button is wired only when CastHelper.isCastOk returns true; otherwise it
        // keeps its layout defaults.
        if (CastHelper.isCastOk()) {
            val mediaRouteButton = findViewById<MediaRouteButton>(R.id.media_route_button)
            CastButtonFactory.setUpMediaRouteButton(context.applicationContext, mediaRouteButton)
        }

        // The panel starts visible, then fades after the delay in showTopPanel.
        showTopPanel()
    }

    inner class MyPlayerCallback : Player.Callback {
        override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
            // States other than READY and PREPARING leave the progress bar and top panel
            // unchanged.
            if (state === SbtPlayer.PlaybackState.READY) {
                hideProgress()
                ensureTopPanelVisibility()
            } else if (state === SbtPlayer.PlaybackState.PREPARING) {
                progressBar.visibility = View.VISIBLE
                ensureTopPanelVisibility()
            }
        }
    }


    companion object {
        @Deprecated("Don't use. See {@linkplain Player#getUnderlyingLocalPlayer() why}.")
        internal fun isYouTube(player: Player?): Boolean {
            return if (player != null) {
                isYouTube(player.underlyingLocalPlayer)
            } else {
                false
            }
        }

        /**
         * Wrappers are unwrapped recursively: an SbtPlayerLocal holding an SbtPlayerLocal that
         * holds an SbtPlayerYoutube yields true, while any other innermost player yields false.
         */
        private fun isYouTube(player: SbtPlayer): Boolean {
            return if (player is SbtPlayerLocal) {
                isYouTube(player.player)
            } else player is SbtPlayerYoutube
        }
    }
}
