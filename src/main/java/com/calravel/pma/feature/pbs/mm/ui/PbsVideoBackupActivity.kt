/*
 * Shows a full-screen WebView that renders the player code passed as an intent extra inside a
 * black, margin-free HTML body. JavaScript is enabled and media may start without a tap, so the
 * embedded player can begin playing on its own. Callers launch it through start, and the WebView
 * is destroyed with the activity.
 */
package com.calravel.pma.feature.pbs.mm.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.calravel.app.BaseActivity

/** Plays an asset through the PBS embed player code when the asset has no direct video URL */
class PbsVideoBackupActivity : BaseActivity() {
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            val code = intent.getStringExtra(EXTRA_PLAYER_CODE)
            loadDataWithBaseURL(null, "<html><body style='margin:0;background:#000'>$code</body></html>", "text/html", "utf-8", null)
        }
        setContentView(webView)
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_PLAYER_CODE = "playerCode"

        fun start(context: Context, playerCode: String) {
            context.startActivity(Intent(context, PbsVideoBackupActivity::class.java).putExtra(EXTRA_PLAYER_CODE, playerCode))
        }
    }
}
