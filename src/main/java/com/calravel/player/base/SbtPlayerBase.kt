/*
 * prepare stops the current media, records the playlist and index, enters PREPARING, announces the
 * item transition, then hands the item to onItemPrepared. The subclass answers with reportReady,
 * reportError or reportItemEnded. reportReady starts playback if play was requested, and
 * reportItemEnded moves on through next(). Every state change reaches listeners together with the
 * play intent.
 */
package com.calravel.player.base

import android.content.Context
import android.view.ViewGroup
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayer.PlaybackState
import com.calravel.player.SbtPlayerException
import java.util.concurrent.CopyOnWriteArrayList

/** Playlist, play intent, state and listeners of a player; subclasses drive the actual media. */
abstract class SbtPlayerBase : SbtPlayer {
    /**
     * Copy-on-write so listeners may add or remove themselves during a callback; addIfAbsent keeps
     * each listener once.
     */
    private val listeners = CopyOnWriteArrayList<SbtPlayer.Listener>()
    private var source: SbtMediaSource? = null
    private var index = 0
    private var playWhenReady = false
    private var state = PlaybackState.IDLE
    private var container: ViewGroup? = null
    protected var isControllerUsed = false
        private set

    protected abstract fun onItemPrepared(itemIdx: Int, item: SbtMediaItem, playWhenPrepared: Boolean)
    protected abstract fun doPlay()
    protected abstract fun doPause()
    protected abstract fun doStop()
    protected abstract fun doInternalViewAttach(context: Context, viewGroup: ViewGroup)
    protected abstract fun doInternalViewDetach(viewGroup: ViewGroup)

    /**
     * All public state queries go through this, so a subclass may report state from its own
     * source.
     */
    protected open fun getPlaybackStateInternal(): PlaybackState = state

    override fun addPlayerListener(listener: SbtPlayer.Listener) {
        listeners.addIfAbsent(listener)
    }

    override fun removePlayerListener(listener: SbtPlayer.Listener) {
        listeners.remove(listener)
    }

    override fun prepare(source: SbtMediaSource) = prepare(source, 0)

    override fun prepare(source: SbtMediaSource, startIndex: Int) {
        doStop()
        this.source = source
        index = startIndex
        state = PlaybackState.PREPARING
        val item = source.items[startIndex]
        listeners.forEach { it.onItemTransition(source, item, startIndex) }
        // The play intent is read here, but one set later during preparation is still applied by
        // reportReady.
        onItemPrepared(startIndex, item, playWhenReady)
        notifyState()
    }

    override fun isPlayWhenReady() = playWhenReady

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        this.playWhenReady = playWhenReady
        // Outside READY only the intent is stored; reportReady applies it later.
        if (getPlaybackState() == PlaybackState.READY) {
            if (playWhenReady) doPlay() else doPause()
        }
        notifyState()
    }

    override fun isStarted() = getPlaybackState().let { it == PlaybackState.READY || it == PlaybackState.PREPARING }

    override fun isPlaying() = getPlaybackState() == PlaybackState.READY && playWhenReady

    override fun getPlaybackState() = getPlaybackStateInternal()

    override fun getMediaSource() = source

    override fun getCurrentItemIndex() = index

    override fun stop() {
        doStop()
        setState(PlaybackState.IDLE)
    }

    override fun seekToItem(index: Int) {
        val s = source ?: return
        // Out-of-range indexes are ignored, so next() on the last item and previous() on the first
        // do nothing.
        if (index in s.items.indices) prepare(s, index)
    }

    override fun next() = seekToItem(index + 1)

    override fun previous() = seekToItem(index - 1)

    override fun setUseController(useController: Boolean) {
        isControllerUsed = useController
    }

    fun setVisualOutContainer(container: ViewGroup?) {
        // The old container's view is detached before the new one is attached; null only detaches.
        this.container?.let(::doInternalViewDetach)
        this.container = container
        container?.let { doInternalViewAttach(it.context, it) }
    }

    protected fun reportReady() {
        // doPlay runs before READY is announced, so listeners see READY with playback already
        // started.
        if (playWhenReady) doPlay()
        setState(PlaybackState.READY)
    }

    protected fun reportError(error: SbtPlayerException) {
        doStop()
        listeners.forEach { it.onError(error) }
        setState(PlaybackState.IDLE)
    }

    /** The current item played to its end: the next one starts, or the playlist ends. */
    protected fun reportItemEnded() {
        val s = source
        // With three items, the end of index 1 prepares index 2. At the end of index 2, 3 < 3
        // fails and the state becomes ENDED.
        if (s != null && index + 1 < s.items.size) next() else setState(PlaybackState.ENDED)
    }

    protected fun setState(state: PlaybackState) {
        this.state = state
        notifyState()
    }

    private fun notifyState() {
        val s = getPlaybackState()
        listeners.forEach { it.onPlayerStateChanged(s, playWhenReady) }
    }
}
