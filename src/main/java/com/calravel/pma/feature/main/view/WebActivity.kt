/*
 * Hosts a WebFragment that displays a web page and passes it the Parcelable launch arguments from
 * the starting intent. Arguments describes what to show and builds the launching intent. onCreate
 * reads the arguments back under BUNDLE_KEY_LAUNCH_ARGS and hands them to the fragment. When the
 * user goes back, the fragment stops loading before normal back handling runs.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.calravel.R
import com.calravel.commons.extension.android.content.start
import com.calravel.databinding.MainWebActivityBinding
import com.calravel.pma.app.navigation.AppNavigator
import com.calravel.pma.BUNDLE_KEY_LAUNCH_ARGS
import com.calravel.pma.pmaIntent
import com.calravel.pma.launchArgs
import com.calravel.rbm.data.Segment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.parcelize.Parcelize

/**
 * Class that shows web page in WebView
 */
@AndroidEntryPoint(com.calravel.app.BaseActivity::class)
class WebActivity : Hilt_WebActivity() {

    private lateinit var webFragment: WebFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup is skipped when the activity is already finishing after super.onCreate.
        if (isFinishing) return
        val binding = MainWebActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        webFragment = binding.content.getFragment<WebFragment>()
        val extras = intent.extras
        // From Android 13 (TIRAMISU) onward the typed getParcelable overload is used, and older
        // versions use the untyped one. If the extras or the value are missing, the activity stops
        // with an error instead of showing an empty page.
        val args: Parcelable = (if (extras != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras.getParcelable(BUNDLE_KEY_LAUNCH_ARGS, Parcelable::class.java)
            } else {
                extras.getParcelable(BUNDLE_KEY_LAUNCH_ARGS)
            }
        } else null)
            ?: error("Activity doesn't have any launching arguments")
        webFragment.launchArgs = args
        supportActionBar?.setHomeActionContentDescription(R.string.ab_navigation_back_cd)
        setNavigator(AppNavigator(this, -1))
    }

    /**
     * The fragment's page load is stopped before the default back handling closes or pops the
     * screen.
     */
    override fun onBackPressed() {
        webFragment.stopLoading()
        super.onBackPressed()
    }

    @Parcelize
    data class Arguments(
        val uri: Uri? = null,
        val title: String? = null,
        val showPlayer: Boolean = false,
        val audioUrl: String? = null,
        val segment: Segment? = null
    ) : Parcelable {

        /**
         * Builds the intent that starts WebActivity carrying these arguments.
         */
        fun launcher(): Intent = pmaIntent(WebActivity::class, this)
    }

    companion object {

        @Deprecated(
            message = "Remove when all calling sites will be converted to Kotlin",
            replaceWith = ReplaceWith(
                "WebActivity.Arguments(uri = uri, title = title).launcher()" +
                        ".startActivityFrom(activity)",
                "com.calravel.commons.extension.android.content.startActivityFrom"
            )
        )
        /**
         * JvmStatic lets Java callers reach this as a plain static method. It fills only uri and
         * title, so showPlayer stays false and there is no audio or segment.
         */
        @JvmStatic
        fun startActivity(context: Context, uri: Uri, title: String) {
            Arguments(uri, title).launcher().start(context)
        }
    }
}
