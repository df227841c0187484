/*
 * Exposes the app's audio service to a page as the PmaAndroidPlayer JavaScript object. Between
 * connect and disconnect, player state changes are passed to the page's onPmaPlayerStateChanged
 * when the page defines it. install registers the object on a WebView and returns it so the caller
 * can connect it.
 */
package com.calravel.pma.feature.main.view.live

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.calravel.App
import com.calravel.player.SbtPlayer
import com.calravel.pra.player.Player

// The app player as `window.PmaAndroidPlayer`; while connected, state changes go to the page's `onPmaPlayerStateChanged`
class PmaAndroidPlayerJsInterface private constructor(private val webView: WebView) {
    private var connected = false
    private val callback = object : Player.Callback {
        override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
            webView.evaluateJavascript("window.onPmaPlayerStateChanged && onPmaPlayerStateChanged('$state', $playWhenReady)", null)
        }
    }

    fun connect() {
        // The connected flag keeps the callback from being added twice or removed when it is not
        // there.
        if (connected) return
        App.getAudioService().addCallback(callback)
        connected = true
    }

    fun disconnect() {
        if (!connected) return
        App.getAudioService().removeCallback(callback)
        connected = false
    }

    @JavascriptInterface
    fun play() {
        // JavaScript calls arrive on a background thread, so play and pause are posted to the
        // WebView's main thread.
        webView.post { App.getAudioService().play() }
    }

    @JavascriptInterface
    fun pause() {
        webView.post { App.getAudioService().pause() }
    }

    @JavascriptInterface
    fun isPlaying(): Boolean = App.getAudioService().isPlaying()

    companion object {
        @JvmStatic
        fun install(webView: WebView) =
            PmaAndroidPlayerJsInterface(webView).also { webView.addJavascriptInterface(it, "PmaAndroidPlayer") }
    }
}
