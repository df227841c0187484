/*
 * Renders a player control panel made of a collapsed prompt bar and an expanded panel that slides
 * in and out with translate animations. onViewCreated caches the binding roots, applies the first
 * tints and enabled states, subscribes each view model LiveData to a setter here, and sends every
 * button click back to the view model, so the view model decides state and this class only draws
 * it. The two animation fields are shared with one listener that clears them when an animation
 * ends. Buffer progress comes from a timed Rx sequence or from a main-thread Handler that polls
 * the audio service, and both are torn down in onDestroyView. The companion finds an instance in
 * nearby fragment managers and decides whether a player or station may be shown.
 */
package com.calravel.pma.feature.player.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.util.Ui
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.extension.androidx.viewbinding.viewBinding
import com.calravel.databinding.LayoutPlayerCollapsedPromptBinding
import com.calravel.databinding.LayoutPlayerExpandedBinding
import com.calravel.databinding.PlayerFragmentPlayerControlBinding
import com.calravel.pma.feature.nowplaying.view.NowPlayingSmallView
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel
import com.calravel.pra.player.cast.CastHelper
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Stations
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@AndroidEntryPoint(androidx.fragment.app.Fragment::class)
class PlayerControlFragment : Hilt_PlayerControlFragment(R.layout.player_fragment_player_control) {

    /**
     * Assigned in onViewCreated; expand, collapse and every setter read it, so they must not run
     * before the view exists.
     */
    internal lateinit var expanded: LayoutPlayerExpandedBinding
    internal lateinit var promptBinding: LayoutPlayerCollapsedPromptBinding
    /**
     * Non-null only while an expand slide is in flight; the listener tells the two animations
     * apart by identity against these fields.
     */
    private var expandAnimation: Animation? = null
    private var collapseAnimation: Animation? = null
    /**
     * Scoped to the activity, so other fragments of the same activity see the same player state.
     */
    private val vm: PlayerControlViewModel by activityViewModels()
    private val vb: PlayerFragmentPlayerControlBinding by viewBinding(PlayerFragmentPlayerControlBinding::bind)
    /**
     * Shared by both animations. A collapse has no fillAfter, so when it ends the panel would jump
     * back into place; setting it GONE at that moment prevents that.
     */
    private val animationListener: Animation.AnimationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            // Detached first, so a finished animation object cannot call back into this fragment
            // again.
            animation.setAnimationListener(null)
            if (animation === collapseAnimation) {
                collapseAnimation = null
                expanded.root.visibility = View.GONE
            } else if (animation === expandAnimation) {
                expandAnimation = null
            }
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }
    /**
     * Bound to the main looper, so posted polls touch views on the UI thread;
     * removeCallbacksAndMessages(null) clears every pending post at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var bufferProgress: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        expanded = vb.expanded
        promptBinding = vb.collapsedPrompt
        expanded.closePanelIcon.setOnClickListener {
            collapse(animated = true)
        }
        Ui.setTint(expanded.switchToLive, R.color.return_to_live_text_color)
        // Sets the seek bar from a resource default before the view model emits its own value.
        displaySeekBarPanel(Res.bool(R.bool.displayProgressBar))
        setPlayerControlsTints()
        setPlayerButtonEnabled(expanded.playPause, true)
        setPlayerButtonEnabled(expanded.next, true)
        setPlayerButtonEnabled(expanded.prev, true)
        setPlayerButtonEnabled(expanded.stop, true)
        // The prompt title is hidden while it has no text and shown once it has some.
        val ready = promptBinding.promptTitle.text.toString().isNotEmpty()
        Ui.setDisplaying(promptBinding.promptTitle, ready)
        Ui.setTint(promptBinding.promptPlayButton, R.color.compressed_play_pause_button_color)
        Ui.setDisplaying(expanded.mediaRouteButton, CastHelper.isEnabled(context))
        vm.displaying.observe(viewLifecycleOwner, ::setDisplaying)
        vm.showBufferProgressAnimated.observe(viewLifecycleOwner, ::showBufferProgressAnimated)
        vm.showLoadingIndicator.observe(viewLifecycleOwner, ::showLoadingIndicator)
        vm.showLoadingIndeterminate.observe(viewLifecycleOwner, ::showLoadingIndeterminate)
        vm.promptPanel.observe(viewLifecycleOwner, ::setPromptType)
        val promptPlayButton = promptBinding.promptPlayButton
        vm.promptPlayBtnColor.observe(viewLifecycleOwner) { color -> Ui.setTint(promptPlayButton, color) }
        promptBinding.cancel.setOnClickListener { vm.onUserClickPromptPanelClose() }
        vm.expandedPlaybackCtrlDisplaying.observe(viewLifecycleOwner, ::displayExpandedPlaybackControls)
        vm.expandedSeekBackwardBtnEnabled.observe(viewLifecycleOwner, ::setSeekBackwardButtonEnabled)
        vm.expandedStopBtnEnabled.observe(viewLifecycleOwner, ::setExpandedStopButtonEnabled)

        // Either field may be null, and a null field leaves that aspect of the button unchanged.
        vm.expandedPlayPauseBtnState.observe(viewLifecycleOwner) { state: PlayerControlViewModel.PlayPauseBtnState ->
            state.enabled?.let { setExpandedPlayPauseButtonEnabled(it) }
            state.playing?.let { setExpandedPlayPauseButtonPlaying(it) }
        }

        vm.prevBtnDisplaying.observe(viewLifecycleOwner, ::updatePrevButton)
        vm.nextBtnDisplaying.observe(viewLifecycleOwner, ::updateNextButton)

        vm.expandedSeekForwardBtnEnabled.observe(viewLifecycleOwner, ::setSeekForwardButtonEnabled)
        vm.expandedSwitchToLiveDisplaying.observe(viewLifecycleOwner, ::setExpandedSwitchToLiveDisplaying)

        expanded.playPause.setOnClickListener { vm.onUserClickExpandedPlayPause() }
        expanded.stop.setOnClickListener { vm.onUserClickExpandedStop() }
        expanded.next.setOnClickListener { vm.onUserClickExpandedForward() }
        expanded.prev.setOnClickListener { vm.onUserClickExpandedBackward() }
        expanded.nextBtn.setOnClickListener { vm.onUserClickExpandedNext() }
        expanded.prevBtn.setOnClickListener { vm.onUserClickExpandedPrevious() }
        expanded.switchToLive.setOnClickListener { vm.onUserClickExpandedSwitchToLive() }

        // Uses the setter of the share panel's isVisible property as the observer.
        vm.displaySharePanel.observe(viewLifecycleOwner, vb.expanded.sharePanel::isVisible::set)

        vm.seekBarPanelDisplaying.observe(viewLifecycleOwner, ::displaySeekBarPanel)
    }

    /**
     * The cast button is wired on every start, and only when casting is enabled, matching the
     * visibility set in onViewCreated.
     */
    override fun onStart() {
        super.onStart()
        vm.onViewLifecycleStart()
        if (CastHelper.isEnabled(context)) {
            val mediaRouteButton = expanded.root.findViewById<MediaRouteButton>(R.id.media_route_button)
            CastButtonFactory.setUpMediaRouteButton(requireContext(), mediaRouteButton)
        }
    }

    override fun onStop() {
        super.onStop()
        vm.onViewLifecycleStop()
    }

    /**
     * Drops pending loading polls and the buffer animation so neither touches the binding after
     * the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        bufferProgress?.dispose()
    }

    /**
     * Slides the panel from one panel height below its place up to its place, and fillAfter keeps
     * it at the end position. If the root has not been laid out, its height is 0 and no slide is
     * visible.
     */
    fun expand() {
        expanded.root.visibility = View.VISIBLE
        val expandAnimation = TranslateAnimation(
            0.0f,
            0.0f,
            expanded.root.height.toFloat(),
            0.0f
        )
        expandAnimation.duration = 600
        expandAnimation.fillAfter = true
        expandAnimation.setAnimationListener(animationListener)
        collapseAnimation = null // a running collapse is replaced, its end never comes
        this.expandAnimation = expandAnimation
        expanded.root.startAnimation(this.expandAnimation)
    }

    /**
     * Generates a no-argument overload so Java callers can call collapse() and get the animated
     * variant.
     */
    @JvmOverloads
    fun collapse(animated: Boolean = true) {
        if (animated) {
            // An animated collapse starts only from a visible panel with no collapse already
            // running, so repeated calls do not restart the slide.
            if (expanded.root.visibility == View.VISIBLE && collapseAnimation == null) {
                val collapseAnimation = TranslateAnimation(
                    0f,
                    0f,
                    0f,
                    expanded.root.height.toFloat()
                )
                collapseAnimation.duration = 600
                collapseAnimation.setAnimationListener(animationListener)
                this.collapseAnimation = collapseAnimation
                expanded.root.startAnimation(this.collapseAnimation)
            }
        } else {
            // The non-animated path stops any pending collapse and hides the panel at once.
            if (collapseAnimation != null) {
                collapseAnimation!!.cancel()
            }
            expanded.root.visibility = View.GONE
        }
    }

    private fun setDisplaying(displaying: Boolean) {
        setDisplayingThis(displaying)
    }

    /**
     * Hiding the player also hides the hosting container and the strut beside it, so no empty
     * space is left in the parent layout.
     */
    private fun setDisplayingThis(displaying: Boolean) {
        Ui.setDisplaying(view, displaying)
        updatePlayerControlStrutVisibility(displaying)
    }

    /**
     * Plays 30 frames 35 ms apart, about 1.05 s in total. Forward, the counter goes 1..30, giving
     * progress 1/30 up to 1.0. Reverse starts at 30 and steps down 29..0, giving 29/30 down to 0.
     * The ring is shown on subscribe and made INVISIBLE when the sequence ends.
     */
    fun showBufferProgressAnimated(reverse: Boolean) {
        val frames = 30
        val startAt = if (reverse) frames else 0
        val step = if (reverse) -1 else 1
        val current = AtomicInteger(startAt)
        bufferProgress = Observable.interval(
            35L,
            TimeUnit.MILLISECONDS
        )
            .observeOn(AndroidSchedulers.mainThread())
            .take(frames.toLong())
            .doOnSubscribe { expanded.holoCircularBufferProgress.visibility = View.VISIBLE }
            .doOnTerminate { expanded.holoCircularBufferProgress.visibility = View.INVISIBLE }
            .forEach {
                // addAndGet runs before the value is read, so the first forward frame already
                // shows 1/30 and not 0.
                expanded.holoCircularBufferProgress.setProgress(current.addAndGet(step).toFloat() / frames)
            }
    }

    /**
     * Turns the audio service's buffered percentage into a 0..1 fraction. For example, 45 gives
     * 0.45, which is drawn, and another check is scheduled 100 ms later. At 100 or more the ring
     * is filled, hidden after 400 ms, and no new poll is scheduled. At 0 the ring's visibility is
     * left as it was, but polling continues.
     */
    fun showLoadingIndicator(show: Boolean) {
        handler.removeCallbacksAndMessages(null) // one polling chain at a time
        if (show) {
            val delayMillis = 100
            val percentage = App.getAudioService().bufferedPercentage
            var progress = percentage.toFloat() / 100
            // A later call clears the handler first, which also cancels this pending 400 ms hide.
            if (progress >= 1.0f) {
                expanded.holoCircularBufferProgress.setProgress(1.0f)
                handler.postDelayed(
                    { expanded.holoCircularBufferProgress.visibility = View.INVISIBLE },
                    (delayMillis * 4).toLong()
                )
            } else {
                if (percentage != 0) {
                    expanded.holoCircularBufferProgress.visibility = View.VISIBLE
                    expanded.holoCircularBufferProgress.setProgress(progress)
                }
                // Poll again while the player is still buffering.
                handler.postDelayed({
                    val s = App.getAudioService()
                    // Keeps polling while the service has started but is neither playing nor
                    // paused. Once that is false, the false branch resets and hides the ring,
                    // which ends the chain.
                    showLoadingIndicator(s.isStarted && !s.isPlaying && !s.isPaused)
                }, delayMillis.toLong())
            }
        } else {
            expanded.holoCircularBufferProgress.setProgress(0.0f)
            expanded.holoCircularBufferProgress.visibility = View.INVISIBLE
        }
    }

    fun displayExpandedPlaybackControls(display: Boolean) {
        Ui.setDisplaying(expanded.playerControls, display)
    }

    fun setSeekBackwardButtonEnabled(enabled: Boolean) {
        setPlayerButtonEnabled(expanded.prev, enabled)
    }

    fun setExpandedStopButtonEnabled(enabled: Boolean) {
        setPlayerButtonEnabled(expanded.stop, enabled)
    }

    /**
     * Only the enabled flag changes here; unlike setPlayerButtonEnabled, the tint is left alone.
     */
    fun setExpandedPlayPauseButtonEnabled(enabled: Boolean) {
        expanded.playPause.setEnabled(enabled)
    }

    /**
     * Swaps the icon and the spoken description together, so accessibility text always matches the
     * shown action. The normal tint is applied last, after the new drawable is in place.
     */
    fun setExpandedPlayPauseButtonPlaying(playing: Boolean) {
        val drawableRes =
            if (playing) R.drawable.ic_action_pause else R.drawable.ic_action_play
        val contentDescriptionRes = if (playing) R.string.player_control_pause else R.string.player_control_play
        val mutableDrawable = Ui.getMutableDrawable(resources, drawableRes)
        expanded.playPause.setImageDrawable(mutableDrawable)
        val contentDescription = getString(contentDescriptionRes)
        expanded.playPause.setContentDescription(contentDescription)
        Ui.setTint(expanded.playPause, R.color.player_control_normal)
    }

    /**
     * Three states: null hides the button, true shows it enabled, and false shows it disabled with
     * the disabled tint.
     */
    private fun updateNextButton(displaying: Boolean?) {
        val shown = displaying != null
        if (shown) {
            setPlayerButtonEnabled(expanded.nextBtn, displaying == true)
        }
        expanded.nextBtn.visibility = if (shown) View.VISIBLE else View.GONE
    }

    private fun updatePrevButton(displaying: Boolean?) {
        val shown = displaying != null
        if (shown) {
            setPlayerButtonEnabled(expanded.prevBtn, displaying == true)
        }
        expanded.prevBtn.visibility = if (shown) View.VISIBLE else View.GONE
    }

    fun setSeekForwardButtonEnabled(enabled: Boolean) {
        setPlayerButtonEnabled(expanded.next, enabled)
    }

    fun setExpandedSwitchToLiveDisplaying(displaying: Boolean) {
        Ui.setDisplaying(expanded.switchToLive, displaying)
    }

    /**
     * Show runs only when display is true and the fragment is hidden, and hide only in the
     * opposite case, so no empty transaction is committed. The separator follows display directly.
     */
    fun displaySeekBarPanel(display: Boolean) {
        val seekBarFragment = vb.expanded.seekBar.getFragment<SeekBarFragment>()
        // Only touch the fragment when its hidden state has to change.
        if (display == seekBarFragment.isHidden) {
            val transaction = childFragmentManager.beginTransaction()
            if (display) {
                transaction.show(seekBarFragment)
            } else {
                transaction.hide(seekBarFragment)
            }
            transaction.commit()
        }
        vb.expanded.seekBarSeparator.root.isVisible = display
    }

    /**
     * Returns false so the touch is not consumed and the click listeners still fire; down gives
     * the pressed tint and up gives the normal tint.
     */
    private fun setPlayerControlsTints() {
        // The cast to ImageView holds because this listener is attached only to the four image
        // buttons below.
        val l = View.OnTouchListener { v: View?, event: MotionEvent ->
            val iv = v as ImageView
            when (event.action) {
                MotionEvent.ACTION_DOWN -> Ui.setTint(iv, R.color.player_control_pressed)
                MotionEvent.ACTION_UP -> Ui.setTint(iv, R.color.player_control_normal)
            }
            false
        }
        expanded.playPause.setOnTouchListener(l)
        expanded.stop.setOnTouchListener(l)
        expanded.next.setOnTouchListener(l)
        expanded.prev.setOnTouchListener(l)
    }

    private fun setPlayerButtonEnabled(imageView: ImageView, enabled: Boolean) {
        imageView.isEnabled = enabled
        Ui.setTint(imageView, if (enabled) R.color.player_control_normal else R.color.player_control_disabled)
    }

    /**
     * NONE and ON_DEMAND are compared by equality, while LIVE is matched by type because it
     * carries a channel name. A null type matches no branch and leaves the panel as it is.
     */
    fun setPromptType(type: PlayerControlViewModel.PromptType?) {
        if (type == PlayerControlViewModel.PromptType.NONE) {
            promptBinding.promptPanel.visibility = View.GONE
        } else if (type is PlayerControlViewModel.PromptType.LIVE) {
            showCollapsedPanelWithPromptForLive(type.channelName)
        } else if (type == PlayerControlViewModel.PromptType.ON_DEMAND) {
            showCollapsedPanelWithPromptForOnDemand()
        }
    }

    /**
     * The play click is rebound every time this prompt is shown. It starts the enqueued on-demand
     * segment, then hides the panel.
     */
    private fun showCollapsedPanelWithPromptForOnDemand() {
        promptBinding.promptPlayButton.setOnClickListener {
            App.getAudioService().playOnDemand(
                PlayerControlHelper.Enqueuer.getEnqueuedSegment(),
                null, true
            )
            promptBinding.promptPanel.visibility = View.GONE
        }
        promptBinding.promptMessage.setText(R.string.press_play_to_start_on_demand)
        promptBinding.promptTitle.setText(R.string.nowplaying_ondemand_title)
        promptBinding.promptPanel.visibility = View.VISIBLE
    }

    /**
     * The message puts the channel name into the string resource, and the title is taken from the
     * now-playing on-air title.
     */
    private fun showCollapsedPanelWithPromptForLive(channelName: String) {
        promptBinding.promptPlayButton.setOnClickListener {
            PlayerControlHelper.playStationForQueue()
            promptBinding.promptPanel.visibility = View.GONE
        }
        val startLiveManually = resources.getString(R.string.press_play_to_start_live, channelName)
        promptBinding.promptMessage.text = startLiveManually
        promptBinding.promptTitle.text = NowPlayingSmallView.getOnAirTitle()
        promptBinding.promptPanel.visibility = View.VISIBLE
    }

    /**
     * Inserts a container at child index 1 of the expanded root. A generated id is needed because
     * the transaction finds its target container by id.
     */
    private fun setupExperimentalUi() {
        val containerId = View.generateViewId()
        val context = requireContext()
        val fragmentContainerView = FragmentContainerView(context)
        fragmentContainerView.id = containerId
        expanded.root.addView(
            fragmentContainerView, 1
        )
        childFragmentManager.beginTransaction()
            .add(
                containerId,
                ExperimentalFragment::class.java,
                null,
                null
            )
            .commit()
    }

    /**
     * Both lookups are null-safe, so when no container or strut is found only the views that were
     * found change.
     */
    private fun updatePlayerControlStrutVisibility(show: Boolean) {
        dedicatedFragmentContainerView()?.visibility = if (show) View.VISIBLE else View.GONE
        findPlayerControlStrut()?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Returns the parent only when this view is hosted in a FragmentContainerView, and null
     * otherwise.
     */
    private fun dedicatedFragmentContainerView() =
        view?.parent?.let {
            it as? FragmentContainerView
        }

    /**
     * Looks for the strut among the views of the container's parent.
     */
    private fun findPlayerControlStrut() =
        dedicatedFragmentContainerView()?.parent?.let {
            it as? ViewGroup
        }?.findViewById<View>(R.id.player_control_strut)

    // Intentionally shows nothing.
    private fun showLoadingIndeterminate(unit: Unit) {}

    companion object {
        const val TAG = "PlayerControlFragment"

        /**
         * Checks this fragment's children first and then its siblings, and returns the first
         * PlayerControlFragment found in either.
         */
        @JvmStatic
        fun find(fragment: Fragment): PlayerControlFragment? {
            return findInside(fragment) ?: findOutside(fragment)
        }

        private fun findInside(fragment: Fragment) =
            fragment.childFragmentManager.fragments
                .filterIsInstance<PlayerControlFragment>()
                .firstOrNull()

        private fun findOutside(fragment: Fragment) =
            fragment.parentFragmentManager.fragments
                .filterIsInstance<PlayerControlFragment>()
                .firstOrNull()

        /**
         * A started audio service is enough on its own, even for a null station.
         */
        fun isPlayerCanBeShown(station: Station?) =
            App.getAudioService().isStarted || isStationCanBeShown(station)

        /**
         * A station qualifies when access is allowed and it has streams or a live schedule. For
         * example, an unauthorized user and a station with authenticated live content give false
         * whatever its streams are. A null station always gives false.
         */
        fun isStationCanBeShown(station: Station?) =
            if (station == null) false
            else {
                val auth = App.ctx()!!.run {
                    model().isUserAuthorized() || !station.isAuthenticatedLiveContent
                }
                val hasLiveSchedule = Stations.hasSchedule(station)
                val hasStreams = station.streams.isNotEmpty()
                auth && (hasStreams || hasLiveSchedule)
            }
    }
}
