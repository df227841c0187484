/*
 * Plays one video described by intent extras, full screen in landscape and with title and
 * description details below it in portrait. Arguments wraps the launch bundle in typed properties:
 * callers fill it in, may run startWithPassportCheck, and then start the activity. onCreate first
 * hands YouTube links to an external viewer when there is no dev key or Google API. It then
 * inflates the layout, either plays at once or waits for a tap on the play icon, and logs an
 * analytics open event. The injected player is bound to the view and callback between onStart and
 * onStop, and ScrOnOffManager pauses playback when the screen turns off.
 */
package com.calravel.pma.feature.main.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import com.google.common.base.Strings
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.util.Ui
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.extension.android.content.start
import com.calravel.commons.extension.android.os.delegate
import com.calravel.commons.lang.LangUtils
import com.calravel.messaging.GoogleServices
import com.calravel.player.SbtMediaInfo
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayerException
import com.calravel.player.local.YtError
import com.calravel.player.util.Youtube
import com.calravel.pma.ForegroundService
import com.calravel.pma.toPmaIntent
import com.calravel.pma._refactoring.Dependencies
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.pma.feature.pbs.passport.LoginActivity
import com.calravel.pma.feature.pbs.passport.MvaultException
import com.calravel.pma.feature.pbs.passport.PassportException
import com.calravel.pma.feature.pbs.passport.PbsPassportManager
import com.calravel.pma.feature.pbs.passport.PbsPassportUtils
import com.calravel.pma.feature.share.view.ShareDialogHelper
import com.calravel.pra.metrics.google.OpenOnDemandItemParams
import com.calravel.pra.metrics.google.OpenSectionItemParams
import com.calravel.pra.player.cast.CastHelper
import com.calravel.pra.player.view.VideoPlayerView
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Segment
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.inject.Inject

@AndroidEntryPoint(com.calravel.app.BaseActivity::class)
class VideoPlayerActivity : Hilt_VideoPlayerActivity() {

    companion object {
        private const val TAG = "VideoPlayerActivity"

        private const val DEMO_VMAP_URL =
            "https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/ad_rule_samples&ciu_szs=300x250&ad_rule=1&impl=s&gdfp_req=1&env=vp&output=vmap&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ar%3Dpremidpost&cmsid=496&vid=short_onecue&correlator="

        /**
         * Builds a Program and Segment from the arguments only so that ShareDialogHelper has
         * something to share. The helper is created once here, and its dialog is shown each time
         * the view's share icon is tapped. The segment title falls back to an empty string when no
         * video title was passed.
         */
        internal fun setupShare(videoPlayerView: VideoPlayerView, arguments: Arguments) {
            val program = Program().apply {
                title = arguments.parentName
            }
            val segment = Segment().apply {
                imageUrl = arguments.imageUrl
                newsFeed = false
                this.program = program
                title = arguments.videoTitle.orEmpty()
                videoUrl = arguments.videoPath
                url = arguments.shareUrl
            }

            val helper = ShareDialogHelper(videoPlayerView.context, segment)
            videoPlayerView.setShareIconAction {
                helper.showShareDialog()
            }
        }

        /**
         * Offers three choices: cancel does nothing, the neutral button opens the passport
         * learn-more page, and the positive button opens LoginActivity.
         */
        fun showLoginAlertDialog(context: Context) {
            AlertDialog.Builder(context)
                    .setMessage(R.string.pbs_passport_required)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setNeutralButton(R.string.pbs__passport_learn_more) { _, _ ->
                        PbsPassportUtils.startLearnMore(context)
                    }
                    .setPositiveButton(R.string.login) { _, _ ->
                        LoginActivity.start(context)
                    }
                    .show()
        }

        fun showMvaultAlertDialog(context: Context) {
            AlertDialog.Builder(context)
                    .setMessage(R.string.pbs_mvault_check_failed)
                    .setNegativeButton(android.R.string.ok, null)
                    .show()
        }
    }

    @Inject lateinit var pbsPassportManager: PbsPassportManager
    @Inject lateinit var player: com.calravel.pra.player.Player
    private lateinit var vb: com.calravel.databinding.ActivityVideoPlayerBinding

    /**
     * Read from the intent on first access; it throws if the activity was started without extras,
     * so launches are expected to go through Arguments.toIntent or start.
     */
    val arguments: Arguments by lazy {
        val extras = intent.extras ?: throw IllegalStateException("Activity launched incorrectly")
        return@lazy Arguments(extras)
    }

    /**
     * Each delegated property reads and writes a key in bundle, so setting properties on a new
     * Arguments and then calling start carries them into the activity. Defaults apply when a key
     * is absent: for example, childSecurity reads as true and displayPassportIcon as false.
     */
    class Arguments(
            val bundle: Bundle = Bundle()
    ) {

        companion object {
            @JvmStatic
            fun from(intent: Intent): Arguments {
                // Unlike the lazy arguments property, this builds a new wrapper around the current
                // intent's extras on each call, and requireNotNull throws IllegalArgumentException
                // when they are missing.
                return Arguments(requireNotNull(intent.extras))
            }
        }

        fun toIntent(): Intent {
            return bundle.toPmaIntent(VideoPlayerActivity::class)
        }

        fun start(context: Context) {
            toIntent().start(context)
        }

        var videoTitle: String? by bundle.delegate(null)
        var videoPath: String? by bundle.delegate(null)
        var childSecurity: Boolean by bundle.delegate(true)
        var description: CharSequence? by bundle.delegate(null)
        var displayPassportIcon: Boolean by bundle.delegate(false)
        var imageUrl: String? by bundle.delegate(null)
        var parentName: String? by bundle.delegate(null)
        var parentType: String? by bundle.delegate(null)
        var videoCollection: String? by bundle.delegate(null)
        var videoSubtitle: String? by bundle.delegate(null)
        var segment: Segment? by bundle.delegate(null)
        var adTagUri: Uri? by bundle.delegate(null)
        var chapters: LongArray? by bundle.delegate(null)
        var shareUrl: String? by bundle.delegate(null)
        var metrics: ShowActivity.MetricsBundle? by ShowActivity.MetricsBundle.delegate(bundle)

        @SuppressLint("CheckResult")
        fun startWithPassportCheck(ctx: Context, needPassport: Boolean) {
            val pbsPassportManager = Dependencies.get().pbsPassportManager()
            val onSuccess: (Boolean) -> Unit = { result ->
                if (result) {
                    start(ctx)
                } else if (needPassport) {
                    showLoginAlertDialog(ctx)
                } else {
                    start(ctx)
                }
            }
            // The branch order decides the outcome. An mvault failure shows its own dialog. Any
            // other passport error except no-network signs the user out, and only a no-passport
            // error then asks the user to log in. Everything else, including a passport no-network
            // error, ends in a toast chosen by whether the device is offline.
            val onError: (Throwable) -> Unit = { t ->
                Log.e(TAG, "Error on validating user passport", t)
                if (t is MvaultException) {
                    showMvaultAlertDialog(ctx)
                } else if (t is PassportException && t.errorCode != PassportException.ERROR_NO_NETWORK) {
                    PbsPassportManager.signOut()
                    if (t.errorCode == PassportException.ERROR_NO_PASSPORT) {
                        showLoginAlertDialog(ctx)
                    }
                } else if (Ui.isNotConnectedToNetwork(ctx)) {
                    App.toast(R.string.library_player_noInternetAccess)
                } else {
                    App.toast(R.string.library_player_serverError)
                }
            }

            Single.fromCallable { pbsPassportManager.resolvePassportAccess(needPassport) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onSuccess, onError)
        }

        var metadata: Map<String, String?>? by bundle.delegate(null)

    }

    /**
     * Pauses playback whenever the screen goes off. The screen-on receiver is registered only
     * after a screen-off event and unregisters itself on the next screen-on. unregisterAll, called
     * from onDestroy, drops both receivers.
     */
    inner class ScrOnOffManager {
        val scrOff: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (player.isPlaying) {
                    player.pause()
                }
                registerReceiver(scrOn, IntentFilter(Intent.ACTION_SCREEN_ON))
            }
        }
        val scrOn: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                unregisterReceiverSafe(scrOn)
            }
        }

        fun registerScrOff() {
            registerReceiver(scrOff, IntentFilter(Intent.ACTION_SCREEN_OFF))
        }

        fun unregisterAll() {
            unregisterReceiverSafe(scrOn)
            unregisterReceiverSafe(scrOff)
        }
    }


    private val scrOnOffManager = ScrOnOffManager()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate may already have finished the activity; returning here keeps vb, the
        // player and the receivers untouched in that case.
        if(isFinishing){
            return
        }
        // YT video without a dev key or Google API is opened externally
        if (checkAndResolveYoutubePlayer(arguments.videoPath)) {
            finish()
            return
        }

        // Child security defaults to on when the caller did not set it; a later violation pauses
        // the player through onViolateChildSecurity.
        setChildSecurityCheckEnabled(arguments.childSecurity)
        // Lets the video show over the lock screen and hides the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_FULLSCREEN)

        vb = com.calravel.databinding.ActivityVideoPlayerBinding.inflate(layoutInflater)
        setContentView(vb.root)

        Ui.setDisplaying(vb.covePassportIcon, arguments.displayPassportIcon)
        vb.videoTitle.text = arguments.videoTitle
        vb.videoDescription.text = arguments.description
        // emptyToNull turns an empty string into null, so the view is hidden rather than shown
        // blank.
        Ui.setTextOrGone(vb.videoCollection, Strings.emptyToNull(arguments.videoCollection))
        Ui.setTextOrGone(vb.videoSubtitle, Strings.emptyToNull(arguments.videoSubtitle))

        setupShare(vb.videoPlayerView, arguments)

        vb.videoPlayerView.setDisplayCast(CastHelper.isEnabled(this))

        vb.videoPlayerView.setCoverImage(arguments.imageUrl)
        // Autoplay happens only when the resource flag is set and no remote session is active.
        // Otherwise the cover stays visible, and a tap on the play icon makes the same play call.
        if (Res.bool(R.bool.startVideosAutomatically) && !player.isRemoteSessionEnabled) {
            vb.videoPlayerView.hideCoverPanel()
            play(arguments)
        } else {
            vb.videoPlayerView.hideVideoPanel()
            vb.videoPlayerView.onPlayIconClickListener = { play(arguments) }
        }

        val conf = resources.configuration
        // Applies the portrait or landscape layout once at creation; onConfigurationChanged
        // repeats this on rotation.
        updateLayoutParams(conf)

        // Stops playback when the foreground service broadcasts its close action. The receiver
        // unregisters itself on the first broadcast, so later close broadcasts do not reach this
        // activity.
        registerLocalReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                unregisterLocalReceiver(this)
                if (player.isPlaying) {
                    player.stop()
                }
            }
        }, IntentFilter(ForegroundService.ACTION_CLOSE))

        scrOnOffManager.registerScrOff()

        val audioService = App.getAudioService()
        val currentStation = audioService.station

        val eventMetric = arguments.metrics

        // Station fields default to the station currently in the audio service. When the launcher
        // attached a metrics bundle, its station id wins, and its name wins unless it is null. For
        // example, metrics with id 12 and a null name give "12" plus the current station's name.
        var stationId : String? = currentStation?.id?.toString()
        var stationName : String? = currentStation?.name
        if(eventMetric != null) {
            stationId = eventMetric.stationId.toString()
            stationName = eventMetric.stationName ?: currentStation?.name
        }

        // Launches from LiveFragment log a section-item event; every other parent type, including
        // null, logs an on-demand event.
        if(arguments.parentType == "LiveFragment") {
            App.ctx().metrics().analytics().openSectionItem(OpenSectionItemParams(
                    stationId,
                    stationName,
                    arguments.parentName,
                    arguments.videoTitle,
                    null,
                    "video"
            ))
        } else {
            App.ctx().metrics().analytics().openOnDemandItem(OpenOnDemandItemParams(
                    stationId,
                    stationName,
                    arguments.parentName,
                    arguments.videoTitle,
                    null,
                    "video"
            ))
        }
    }

    /**
     * A non-empty video path is required even when a segment is present. With a segment, the
     * player's on-demand path is used and the other arguments are not read. Otherwise an item is
     * built from the path, the display fields, the chapters as ad group markers, the optional ad
     * tag and the metadata.
     */
    private fun play(arguments: Arguments) {
        if (LangUtils.isNotEmpty(arguments.videoPath)) {
            val segment = arguments.segment
            if(segment != null){
                player.playOnDemand(segment,  null, true)
            } else {
                val adUri = arguments.adTagUri

                val mediaItemBuilder = SbtMediaItem.builder()
                        .setUri(Uri.parse(arguments.videoPath))
                        .setContentType(SbtMediaSource.ContentType.ITEM_VIDEO)
                        .setMediaInfo(
                                SbtMediaInfo()
                                        .description(arguments.description)
                                        .imageUrl(arguments.imageUrl)
                                        .subtitle(Strings.nullToEmpty(arguments.videoSubtitle))
                                        .title(arguments.videoTitle)
                                        .setAdGroupMarkers(arguments.chapters)
                        )
                        .setAdTagUri(adUri)
                        .addMetadata(arguments.metadata)

                player.playVideo(mediaItemBuilder.build())
            }
        } else {
            App.toast(getString(R.string.video_player_activity_no_video_to_play))
        }
    }

    override fun onStart() {
        super.onStart()
        // The player is bound to the view, with the error callback attached, only while the
        // activity is visible; onStop undoes both, so each onStart is paired with an onStop.
        vb.videoPlayerView.registerPlayer(this.player)
        player.addCallback(playerCallback)
        player.setUseController(true)
    }

    override fun onStop() {
        super.onStop()
        vb.videoPlayerView.unregisterPlayer()
        player.removeCallback(playerCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        scrOnOffManager.unregisterAll()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutParams(newConfig)
    }


    override fun onBackPressed() {
        // super.onBackPressed runs first. Then, unless a remote session is active, playback stops
        // and the player's current station is passed to setLiveDataAndSwitch.
        super.onBackPressed()

        if ( !player.isRemoteSessionEnabled ) {
            player.stop()
            player.setLiveDataAndSwitch(player.station)
        }
    }

    override fun onViolateChildSecurity() {
        super.onViolateChildSecurity()

        player.pause()
    }

    private val playerCallback = object : com.calravel.pra.player.Player.Callback {
        // An error whose details are NOT_PLAYABLE (compared by identity) keeps the activity open
        // and shows a cover that redirects to an external viewer; any other error closes the
        // activity.
        override fun onError(error: SbtPlayerException) {
            Log.w(TAG, "Error loading video.", error)
            if (error.details === YtError.NOT_PLAYABLE) {
                setupRedirectToYoutubeExternal()
            } else {
                finish()
            }
        }
    }

    /**
     * In portrait the details panel is shown, the holder wraps its content and the player view
     * gets zero width and height. In landscape the details are hidden and both the holder and the
     * player fill the parent. requestLayout on the holder makes the new sizes take effect.
     */
    private fun updateLayoutParams(config: Configuration) {
        val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT

        Ui.setDisplaying(vb.videoDetails, isPortrait)

        vb.videoViewHolder.layoutParams.height = if (isPortrait) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        vb.videoPlayerView.layoutParams.height = if (isPortrait) 0 else ViewGroup.LayoutParams.MATCH_PARENT
        vb.videoPlayerView.layoutParams.width = if (isPortrait) 0 else ViewGroup.LayoutParams.MATCH_PARENT
        vb.videoViewHolder.requestLayout()
    }

    // YT video without a dev key or Google API is opened in an external app
    private fun checkAndResolveYoutubePlayer(videoPath: String?): Boolean {
        val isYoutubeUrl: Boolean = Youtube.isYoutubeUrl(videoPath) /* youtube url check */
        if (isYoutubeUrl) {
            if (!LangUtils.isNotEmpty(SbtPlayer.GLOBAL_CONFIG.getYoutubeDevKey())
                    || !GoogleServices.isApiAvailable(this)) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(videoPath)
                startActivity(intent)

                return true
            }
        }
        return false
    }


    /**
     * Resets the cover image and routes the next tap on the play icon to the external redirect
     * instead of play.
     */
    internal fun setupRedirectToYoutubeExternal() {
        vb.videoPlayerView.setCoverImage(Arguments.from(intent).imageUrl)
        vb.videoPlayerView.onPlayIconClickListener = { redirectToYoutubeExternal() }
        vb.videoPlayerView.showCoverPanel()
    }

    /**
     * Opens the link in WebActivity with the video title. It then leaves the cover shown and the
     * video panel hidden, so returning to this screen offers the redirect again.
     */
    fun redirectToYoutubeExternal() {
        val arguments = Arguments.from(intent)
        val videoUri = Uri.parse(arguments.videoPath)

        WebActivity.Arguments(videoUri, arguments.videoTitle).launcher().start(this)

        vb.videoPlayerView.showCoverPanel()
        vb.videoPlayerView.hideVideoPanel()
    }

    /**
     * Rotation is allowed so that updateLayoutParams can switch to the landscape layout.
     */
    override fun isAllowedToRotate(): Boolean {
        return true
    }
}
