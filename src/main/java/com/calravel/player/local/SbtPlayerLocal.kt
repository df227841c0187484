/*
 * Presents two engines as one player: each prepare picks the engine for the item at the start
 * index, and playback calls go to the current engine. On a switch the old engine is stopped and
 * detached from the video container, and the new one gets the container and the old play intent.
 * The media engine makes a new MediaPlayer per URI attempt, falls back through backup URIs, reads
 * ICY metadata for live items and shows video on a SurfaceView.
 */
package com.calravel.player.local

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayerException
import com.calravel.player.base.SbtPlayerBase
import com.calravel.player.stream.icy.IcyReader
import com.calravel.player.util.Youtube
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/** The device's player: YouTube links go to [SbtPlayerYoutube], everything else to `android.media.MediaPlayer`. */
class SbtPlayerLocal(context: Context) : SbtPlayer {
    /**
     * The engine gets this player so its next() runs through prepare here, which can switch
     * engines.
     */
    private val media = MediaEngine(context, this)
    private val youtube = SbtPlayerYoutube()
    private var container: ViewGroup? = null

    /** The concrete player of the current item. */
    var player: SbtPlayerBase = media
        private set

    fun setIcyMetaDataListener(listener: IcyReader.OnMetadataListener) {
        media.icyListener = listener
    }

    fun setVisualOutContainer(container: ViewGroup?) {
        this.container = container
        player.setVisualOutContainer(container)
    }

    override fun prepare(source: SbtMediaSource) = prepare(source, 0)

    override fun prepare(source: SbtMediaSource, startIndex: Int) {
        // Items whose URL Youtube.isYoutubeUrl accepts go to the YouTube engine, all others to the
        // media engine.
        val next = if (Youtube.isYoutubeUrl(source.items[startIndex].originalUri.toString())) youtube else media
        if (next !== player) {
            // The old engine stops and gives up the container before the new one takes it.
            player.stop()
            player.setVisualOutContainer(null)
            next.setVisualOutContainer(container)
            // Carries the play intent over, so a switch mid-playlist keeps playing or paused as
            // before.
            next.setPlayWhenReady(player.isPlayWhenReady)
            player = next
        }
        player.prepare(source, startIndex)
    }

    /**
     * Both engines get each listener, so events keep arriving after a switch.
     */
    override fun addPlayerListener(listener: SbtPlayer.Listener) {
        media.addPlayerListener(listener)
        youtube.addPlayerListener(listener)
    }

    override fun removePlayerListener(listener: SbtPlayer.Listener) {
        media.removePlayerListener(listener)
        youtube.removePlayerListener(listener)
    }

    override fun setUseController(useController: Boolean) {
        media.setUseController(useController)
        youtube.setUseController(useController)
    }

    /**
     * Like the base seekToItem, but it goes through this prepare so moving to another item can
     * switch engines; out-of-range indexes are ignored.
     */
    override fun seekToItem(index: Int) {
        val source = mediaSource ?: return
        if (index in source.items.indices) prepare(source, index)
    }

    override fun next() = seekToItem(currentItemIndex + 1)

    override fun previous() = seekToItem(currentItemIndex - 1)

    override fun isPlayWhenReady() = player.isPlayWhenReady
    override fun setPlayWhenReady(playWhenReady: Boolean) = player.setPlayWhenReady(playWhenReady)
    override fun isStarted() = player.isStarted
    override fun isPlaying() = player.isPlaying
    override fun getPlaybackState(): SbtPlayer.PlaybackState = player.playbackState
    override fun getMediaSource(): SbtMediaSource? = player.mediaSource
    override fun getCurrentItemIndex() = player.currentItemIndex
    override fun stop() = player.stop()
    override fun seekTo(positionMs: Long) = player.seekTo(positionMs)
    override fun getPosition() = player.position
    override fun getDuration() = player.duration
    override fun getTimeToLive() = player.timeToLive
    override fun getBufferDuration() = player.bufferDuration
    override fun getLoadingPercentage() = player.loadingPercentage
}

/**
 * Engine on android.media.MediaPlayer, with one MediaPlayer per URI attempt, released on stop, on
 * fallback to a backup and on the next prepare.
 */
private class MediaEngine(private val context: Context, private val local: SbtPlayerLocal) : SbtPlayerBase() {
    var icyListener: IcyReader.OnMetadataListener? = null
    private var mediaPlayer: MediaPlayer? = null
    private var icy: IcyReader? = null
    private var surface: SurfaceView? = null
    private var controller: MediaController? = null
    /**
     * Pending hook call, disposed on release so a late result cannot start an outdated URI.
     */
    private var hookCall: Disposable? = null
    private var percent = 0

    override fun onItemPrepared(itemIdx: Int, item: SbtMediaItem, playWhenPrepared: Boolean) = open(item, 0)

    // the next item may be a YouTube link: the local player picks its engine
    override fun next() = local.next()

    /** Opens the item's URL number [attempt] (then its backup URLs), rewritten by the item's prepare hook. */
    private fun open(item: SbtMediaItem, attempt: Int) {
        // Attempt 0 is the primary URI and later attempts are the backups in order: a primary and
        // two backups give attempts 0, 1 and 2.
        val uri = item.uris[attempt]
        val hook = item.onPrepareHook
        if (hook == null) {
            start(item, uri, attempt)
        } else {
            // The hook runs on an IO thread and its result returns on the main thread. A null
            // result keeps the original URI, and an exception counts as a failed attempt.
            hookCall = Single.fromCallable { hook.apply(uri) ?: uri }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ start(item, it, attempt) }, { fail(item, attempt, SbtPlayerException(it.message, null, it)) })
        }
    }

    private fun start(item: SbtMediaItem, uri: Uri, attempt: Int) {
        release()
        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnPreparedListener {
            if (item.contentType == SbtMediaSource.ContentType.ITEM_LIVE) {
                // A live item gets an ICY reader only when a metadata listener is set; the reader
                // starts before READY is reported.
                icy = icyListener?.let { IcyReader(uri.toString(), it).apply { start() } }
            }
            reportReady()
        }
        // The base class then prepares the next item through the local player, or reports ENDED
        // after the last one.
        player.setOnCompletionListener { reportItemEnded() }
        player.setOnBufferingUpdateListener { _, p -> percent = p }
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener; what becomes the exception's details.
        player.setOnErrorListener { _, what, extra ->
            fail(item, attempt, SbtPlayerException("Playback error $what/$extra", what))
            true
        }
        try {
            player.setDataSource(context, uri)
            surface?.holder?.takeIf { it.surface?.isValid == true }?.let(player::setDisplay)
            player.prepareAsync()
        } catch (e: Exception) {
            fail(item, attempt, SbtPlayerException(e.message, null, e))
        }
    }

    private fun fail(item: SbtMediaItem, attempt: Int, error: SbtPlayerException) {
        // With two backups, failures at attempts 0 and 1 try the next URI; at attempt 2, 3 < 3
        // fails and the error is reported.
        if (attempt + 1 < item.uris.size) {
            setState(SbtPlayer.PlaybackState.PREPARING) // the backup URL is not prepared yet
            open(item, attempt + 1)
        } else reportError(error)
    }

    private fun release() {
        hookCall?.dispose()
        icy?.stop()
        icy = null
        mediaPlayer?.release()
        mediaPlayer = null
        percent = 0
    }

    /**
     * MediaPlayer is queried only in READY; before that, position and duration read as 0 and seeks
     * are dropped.
     */
    private fun ready() = mediaPlayer?.takeIf { playbackState == SbtPlayer.PlaybackState.READY }

    override fun doPlay() {
        mediaPlayer?.start()
    }

    override fun doPause() {
        mediaPlayer?.pause()
    }

    override fun doStop() = release()

    override fun seekTo(positionMs: Long) {
        ready()?.seekTo(positionMs.toInt())
    }

    override fun getPosition() = ready()?.currentPosition?.toLong() ?: 0L

    /**
     * MediaPlayer gives -1 when no duration is known, as for live streams; that becomes 0.
     */
    override fun getDuration() = ready()?.duration?.coerceAtLeast(0)?.toLong() ?: 0L

    /** MediaPlayer always plays a live stream at its live edge. */
    override fun getTimeToLive() = 0L

    /**
     * A 200000 ms item at 25% buffered gives 50000 ms; an unknown duration gives 0.
     */
    override fun getBufferDuration() = getDuration() * percent / 100

    override fun getLoadingPercentage() = percent

    override fun doInternalViewAttach(context: Context, viewGroup: ViewGroup) {
        val view = SurfaceView(context)
        view.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                mediaPlayer?.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                mediaPlayer?.setDisplay(null)
            }
        })
        viewGroup.addView(view, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        surface = view
        bindController(viewGroup)
    }

    override fun setUseController(useController: Boolean) {
        super.setUseController(useController)
        (surface?.parent as ViewGroup?)?.let(::bindController)
    }

    /** With the controller on, a tap on the video shows the transport controls and runs the container's listener. */
    private fun bindController(viewGroup: ViewGroup) {
        controller?.hide()
        // The controller is anchored to the surface and drives this engine through control, so its
        // buttons change the play intent like any other caller.
        controller = if (isControllerUsed) MediaController(viewGroup.context).apply { setMediaPlayer(control); setAnchorView(surface) } else null
        // The container's tagged click listener runs only with a controller; with the controller
        // off, the surface gets no click listener at all.
        val listener = viewGroup.getTag(SbtPlayer.VIEW_TAG_CONTAINER_LISTENER) as View.OnClickListener?
        surface?.setOnClickListener(controller?.let { c -> View.OnClickListener { c.show(); listener?.onClick(it) } })
    }

    /** The transport controls' view of this player. */
    private val control = object : MediaController.MediaPlayerControl {
        override fun start() = setPlayWhenReady(true)
        override fun pause() = setPlayWhenReady(false)
        // These read 0 until READY, so the controls show no progress while preparing.
        override fun getDuration() = this@MediaEngine.duration.toInt()
        override fun getCurrentPosition() = position.toInt()
        override fun seekTo(pos: Int) = this@MediaEngine.seekTo(pos.toLong())
        override fun isPlaying() = this@MediaEngine.isPlaying
        override fun getBufferPercentage() = percent
        override fun canPause() = true
        override fun canSeekBackward() = true
        override fun canSeekForward() = true
        override fun getAudioSessionId() = mediaPlayer?.audioSessionId ?: 0
    }

    override fun doInternalViewDetach(viewGroup: ViewGroup) {
        controller?.hide()
        controller = null
        mediaPlayer?.setDisplay(null)
        viewGroup.removeView(surface)
        surface = null
    }
}
