/*
 * Drives live-stream and on-demand playback, sending every command to the connected remote player
 * when there is one and to the local player otherwise. The selected station and stream feed the
 * live path, while mSegment, mSegments and onDemandPlaylist feed the on-demand path; mOnDemandMode
 * chooses between them and mMediaUri records the URL last handed to a player. Player events return
 * through the composite mCallbacks, which is attached to the local player and to each remote
 * player on connect. Inner callbacks turn those events into segment changes, now-playing requests,
 * Triton sessions and PBS ad analytics. Position, duration and seeking ask sgRewind first and fall
 * back to the player. Broadcast receivers and a call-state listener registered in init stop, pause
 * or refresh playback from system events.
 */
package com.calravel.pra.player

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.util.SparseBooleanArray
import android.view.ViewGroup
import androidx.annotation.Nullable
import com.annimon.stream.Optional
import com.google.common.base.Objects
import com.google.common.base.Strings
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.Ctx
import com.calravel.commons.extension.kotlin.isNeitherNullNorEmpty
import com.calravel.commons.func.Function
import com.calravel.commons.funx.Funx
import com.calravel.commons.lang.LangUtils
import com.calravel.component.OnSegmentChangedListener
import com.calravel.component.UnderwritingManager
import com.calravel.messaging.GoogleServices
import com.calravel.player.SbtMediaInfo
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtMediaSource.ContentType.ITEM_LIVE
import com.calravel.player.SbtMediaSource.ContentType.ITEM_ON_DEMAND
import com.calravel.player.SbtMediaSource.ContentType.ITEM_VIDEO
import com.calravel.player.SbtMediaSources
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayer.AdEvent
import com.calravel.player.SbtPlayer.PlaybackState
import com.calravel.player.SbtPlayerException
import com.calravel.player.SbtPlayers
import com.calravel.player.local.SbtPlayerLocal
import com.calravel.player.local.YtError
import com.calravel.player.remote.SbtPlayerRemoteContext
import com.calravel.player.stream.icy.IcyReader
import com.calravel.player.util.MediaType
import com.calravel.pma.ForegroundService
import com.calravel.pma.StationService
import com.calravel.pma._refactoring.Dependencies
import com.calravel.pma.common.uid.AppUidProvider
import com.calravel.pma.feature.main.view.MenuFragment
import com.calravel.pma.feature.nowplaying.data.getPlaylistThumbnailElementOverlayOptional
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.pma.feature.pbs.mm.presenters.Util
import com.calravel.pma.feature.triton.data.TritonHelper
import com.calravel.pma.feature.triton.entity.Triton
import com.calravel.pra.metrics.google.UnderwritingOpParams
import com.calravel.pra.player.preroll.PrerollActivity
import com.calravel.pra.player.preroll.PrerollHandler
import com.calravel.pra.player.service.AudioFocusHelper
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Stream
import com.calravel.rbm.data.Underwriting
import com.calravel.service.StationsCacheService
import java.text.MessageFormat
import java.util.ArrayList
import java.util.Arrays

/**
 * Also serves as the OnAdWizzFoundListener for the IcyAdWizzListener that init adds when AdWizz
 * metadata is enabled; init dereferences stationsCacheService with !!, so a null argument makes
 * construction throw.
 */
internal class PlayerImpl(private val app: App, private val appUidProvider: AppUidProvider,
                          stationsCacheService: StationsCacheService?)

  : Player, IcyAdWizzListener.OnAdWizzFoundListener {

  /**
   * Kept in the same order as the items of onDemandPlaylist, because onItemTransition indexes this
   * list with a playlist index; setSegments and playOnDemand always rebuild both together.
   */
  private val mSegments: MutableList<Segment> = ArrayList()

  /**
   * Also the segment that playOnDemand(null, ...) replays, which is how play() and the call-state
   * listener resume on-demand audio.
   */
  @Nullable // segment's played right now
  private var mSegment: Segment? = null

  /**
   * Selected station, which can differ from mCurrentlyPlayingStation; stop() uses that difference
   * to announce the selected station as the live target.
   */
  @Nullable
  private var mStation: Station? = null

  /**
   * Set by playLive and cleared by stop; onAdWizzFound drops ads while it is null.
   */
  @Nullable // station whose live stream is currently playing
  private var mCurrentlyPlayingStation: Station? = null

  @Nullable
  private var mStream: Stream? = null

  /**
   * URL last prepared, either a live stream URL or a segment URL; it is compared with the live URL
   * to skip a needless restart or to force a stop.
   */
  private var mMediaUri: String? = null

  private val mTimelineScanner = TimelineScanner(this)

  /**
   * Null until the first on-demand play or setSegments; items are looked up by original URI to map
   * playback back to mSegments.
   */
  private var onDemandPlaylist: SbtMediaSource? = null

  /**
   * Fans player events out to every registered callback; this class also calls it directly to
   * announce switches between live and on-demand.
   */
  val mCallbacks = Player.Callback.Composite()

  private val mCloseApplicationReceiver: BroadcastReceiver = CloseApplicationReceiver()
  private val mBluetoothConnReceiver: BroadcastReceiver = BluetoothConnReceiver()
  private val mCallStateListener: PhoneStateListener = CallStateListener()

  /**
   * Read by play(), CallStateListener and the remote hand-over to pick a branch; isLiveMode
   * returns its negation.
   */
  private var mOnDemandMode = false

  @Nullable
  private var mOnSegmentChangedListener: OnSegmentChangedListener? = null

  private val mPreroll = PrerollHandler()

  private val icyMetadataListeners = IcyReader.OnMetadataListener.Composite()
  /**
   * Keyed by station id; lookups of unknown ids return false and entries are never removed here.
   */
  private val alreadyStartedStations = SparseBooleanArray()

  /**
   * Id returned by nowPlayingLiveData().checkAndSwitch, passed back on the next call and to stop;
   * it stays -1 until the first READY event in live mode.
   */
  private var npSrvReqId = -1

  private val sgRewind: SgRewind
  private val enabledAdsWizz: Boolean

  val playerLocal: SbtPlayerLocal
  private val playerRemoteContext: SbtPlayerRemoteContext

  private val afHelper: AudioFocusHelper
  /**
   * Triton's URL preparator when Triton is configured, otherwise identity; attached as the
   * on-prepare hook of non-HLS live items.
   */
  private val additionalUrlPreparator: Function<Uri?, Uri?>

  init {
    sgRewind = SgRewind(this, stationsCacheService!!)
    enabledAdsWizz = app.resources.getBoolean(R.bool.streamMetadataAdWizz)

    playerLocal = SbtPlayers.create(app)
    playerRemoteContext = SbtPlayers.castOrEmpty(app)

    afHelper = AudioFocusHelper(app)

    // First internal callback; TritonCallback and PbsAdsCallback are added after it further down.
    addCallback(CommonPurposeListener())

    playerLocal.addPlayerListener(mCallbacks)
    playerLocal.setIcyMetaDataListener(icyMetadataListeners)
    app.registerLocalReceiver(mCloseApplicationReceiver, IntentFilter(ForegroundService.ACTION_CLOSE))
    app.registerReceiver(mBluetoothConnReceiver, IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED))
    // Without READ_PHONE_STATE the call-state listener is never registered, so phone calls do not
    // pause playback.
    if (app.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
      (app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    app.nowPlaying().onAudioServiceCreated(this)

    if (enabledAdsWizz) {
      icyMetadataListeners.add(IcyAdWizzListener(this))
    }

    // On connect, playback is handed to the remote player; on disconnect it returns to the local
    // player, paused.
    playerRemoteContext.setOnConnected { playerRemote: SbtPlayer -> onRemoteConnected(playerRemote) }
    playerRemoteContext.setOnDisconnected { playerRemote: SbtPlayer, code: Int -> onRemoteDisconnected(playerRemote, code) }

    // Triton integration
    val triton = app.model().triton
    // A Triton ad shows a preroll and records an impression only while a station is selected, the
    // ad converts to an underwriting and the app is in the foreground.
    triton.flatMap { it.sessionManager() }.ifPresent { sessionManager ->
      sessionManager.setSessionListener { metadata, adHtml ->
        val station = mStation ?: return@setSessionListener
        val optional = TritonHelper.createUnderwriting(metadata, adHtml, station)
        if (optional.isPresent && app.isForeground()) {
          mPreroll.showPreroll(station, optional.get())
          PrerollHandler.sendImpressionEvent(optional.get(), station)
        }
      }
      addCallback(TritonCallback(sessionManager))
    }
    additionalUrlPreparator = triton.map { it.urlPreparator }.orElse(Function.identity())!!

    // PBS integration
    addCallback(PbsAdsCallback())
  }

  /**
   * Always takes the station and its default stream and leaves on-demand mode; the transition runs
   * only when leaving on-demand or when the station changes. Example: the same station while live
   * does nothing, while the same station during on-demand playback switches to its live stream.
   */
  override fun setLiveDataAndSwitch(station: Station?) {
    val sameStation = mStation != null && Objects.equal(mStation, station)
    mStation = station
    mStream = station?.defaultStream

    val wasOnDemandMode = mOnDemandMode
    mOnDemandMode = false
    if (wasOnDemandMode || !sameStation) {
      transitToLive(station)
    }
  }

  /**
   * While something is started and the new station cannot be played, only mStation changes,
   * leaving mStream and playback alone. Otherwise it behaves like setLiveDataAndSwitch but stays
   * in on-demand mode, moving to live only when already live and the station differs.
   */
  override fun setLiveDataAndSwitchIfPlayableAndLiveModeAndIdle(station: Station?) {
    if (station != null && !StationService.isStationPlayable(station) && isStarted) {
      mStation = station
      return
    }

    val sameStation = mStation != null && Objects.equal(mStation, station)
    mStation = station
    mStream = station?.defaultStream
    if (!mOnDemandMode && !sameStation) {
      transitToLive(station)
    }
  }

  /**
   * Callbacks hear of the switch first. A playing player restarts on the new stream, or stops when
   * there is none; a player that is not playing is stopped only if its prepared URL differs from
   * the new live URL, so a paused player on the same stream keeps its state.
   */
  private fun transitToLive(station: Station?) {
    mCallbacks.onSwitchToLive(station)

    if (isPlaying) {
      if (mStream == null) {
        stop()
      } else {
        play()
      }
    } else {
      val liveUri = if (mStream == null) null else mStream!!.url
      if (!Objects.equal(mMediaUri, liveUri)) {
        stop()
      }
    }
  }

  /**
   * Builds a Segment around the item, converting duration from milliseconds to whole seconds
   * (125500 ms gives 125), and attaches the item so createOnDemandMediaSourceItem reuses it;
   * playback always starts and has no collection art.
   */
  override fun playVideo(item: SbtMediaItem) {
    val segment = Segment()
    segment.videoUrl = item.originalUri.toString()
    val info = item.sbtMediaInfo

    segment.originalLength = (LangUtils.longValue(info.duration()) / 1000).toInt()
    segment.title = Strings.nullToEmpty(info.title())
    segment.imageUrl = if (info.imageUri() != null) info.imageUri().toString() else ""
    segment.addAuthor(Strings.nullToEmpty(info.subtitle()))
    segment.sbtMediaItem = item
    playOnDemand(segment, null, true)
  }

  /**
   * A null segment reuses mSegment; segmentIsNew is true only when a different segment is
   * supplied.
   */
  @Synchronized
  override fun playOnDemand(@Nullable segment: Segment?, @Nullable parentCollectionArt: String?, playWhenReady: Boolean) {
    Log.d(TAG, "playOnDemand() called")
    var segmentIsNew = false

    if (segment != null) {
      segmentIsNew = !Objects.equal(mSegment, segment)
      mSegment = segment
    }

    val segmentToPlay = mSegment
    if (segmentToPlay == null) {
      Log.i(TAG, "Nothing to play")
      return
    }

    val mediaUrl = getOnDemandMediaUrl(segmentToPlay)

    if (LangUtils.isEmpty(mediaUrl)) {
      Log.i(TAG, "Nothing to play")
      return
    }

    // The same segment already started in on-demand mode is not prepared again; it is only resumed
    // when asked to play.
    if (mOnDemandMode && isStarted && !segmentIsNew) {
      // Seems like we already played this segment
      Log.i(TAG, "Seems like we already started onDemand media")
      if (playWhenReady) resume() // it may be paused
      return
    }

    // A URL already in the current playlist (for example one built by setSegments) keeps that
    // playlist and uses its index: segment three of a three-item playlist gives index 2. Any other
    // URL replaces the playlist and mSegments with a one-item list at index 0.
    var mediaSourceIndex = SbtMediaSources.getIndexByOriginalUri(onDemandPlaylist, Uri.parse(getOnDemandMediaUrl(segmentToPlay)))
    val mediaSourceNotChanged = mediaSourceIndex != -1

    if (!mediaSourceNotChanged) {
      onDemandPlaylist = createPlaylist(listOf(segmentToPlay), parentCollectionArt)

      mSegments.clear()
      mSegments.add(segmentToPlay)
    }

    if (!mediaSourceNotChanged) mediaSourceIndex = 0
    mMediaUri = mediaUrl

    val player = playerLocalOrRemote
    // When the player already holds this playlist, compared by original URIs, only the item
    // changes. Otherwise stop() runs before mOnDemandMode is set, so stop still sees the previous
    // mode when deciding whether to announce live.
    if (player.isStarted && mOnDemandMode && equalsByOriginalUris(player.mediaSource, onDemandPlaylist)) {
      Log.i(TAG, "Seems like we already started onDemand media")
      player.seekToItem(mediaSourceIndex)
    } else {
      stop()
      mOnDemandMode = true
      mCallbacks.onSwitchToOnDemand(mSegment)
      player.prepare(onDemandPlaylist, mediaSourceIndex)
    }
    player.setPlayWhenReady(playWhenReady)


    // A failure to start the foreground service is reported but does not stop playback.
    ensureServiceIsRunningForeground()
    afHelper.request()
  }

  /**
   * The notification image comes from the media item's own image URI, which may be null, rather
   * than from the segment.
   */
  private fun onStartPlayingSegment(segment: Segment, item: SbtMediaItem) {
    val imageUri = item.sbtMediaInfo.imageUri()
    val imageUrl = Optional.ofNullable(imageUri)
            .map { it.toString() }
            .orElse(null)

    app.notification().update(segment.title, mediaMetadataSubtitle(segment), imageUrl, true)
  }

  override fun playLive() {
    Log.d(TAG, "playLive() called.")
    if (mStation == null || mStream == null) {
      Log.i(TAG, "Nothing to play")
      return
    }

    // Live mode is announced only when leaving on-demand mode.
    if (mOnDemandMode) {
      mCallbacks.onSwitchToLive(mStation)
    }
    mOnDemandMode = false

    if (isPlaying && Objects.equal(mMediaUri, mStream!!.url)) {
      // Already played
      return
    }

    // The previous playback is stopped before the new playlist is prepared.
    stop()

    // The ad check may show preroll UI and yields an underwriting only for an audio or video
    // preroll, which becomes the first playlist item. Example: an audio ad gives [ad, live], no ad
    // gives [live].
    val ad = ensureAdvertisementUseAudio()
    val mediaSourceAdd = ad.map(::createAdMediaSourceItem)

    val items = com.annimon.stream.Stream.of(mediaSourceAdd, Optional.of(createLiveMediaSourceItem(mStation!!, mStream!!)))
            .filter { it.isPresent }
            .map { it.get() }

    val mediaSource = SbtMediaSources.of(items.toList())
    playerLocalOrRemote.prepare(mediaSource)
    playerLocalOrRemote.setPlayWhenReady(true)

    ensureServiceIsRunningForeground()

    mMediaUri = mStream!!.url
    mCurrentlyPlayingStation = mStation

    // Stations with a playlist show the current song in the notification, and others show the
    // station name, program name and thumbnail overlay; a missing song leaves all three fields
    // empty.
    if (LangUtils.isNotEmpty(PlaylistDatasource.getPlaylist(mStation!!.id))) {
      val songInfoOptional = NowPlayingService.playingSong

      val title = if (songInfoOptional.isPresent) songInfoOptional.get()!!.trackName else ""
      val subTitle = if (songInfoOptional.isPresent) songInfoOptional.get()!!.conductor else ""
      val imageUrl = if (songInfoOptional.isPresent) songInfoOptional.get()!!.thumbnailUrl else ""

      app.notification().update(title, subTitle, imageUrl, true)
    } else {
      val title = mStation!!.name
      val subTitle = LangUtils.check(app.nowPlaying().programName.value, "")
      val overlay = mStation!!.getPlaylistThumbnailElementOverlayOptional()

      val imageUrl = if (overlay != null) Strings.nullToEmpty(overlay.value) else ""
      app.notification().update(title, subTitle, imageUrl, true)
    }
    afHelper.request()

    sgRewind.onPlayerPlayLive()
  }

  /**
   * Resumes whichever mode is active; in on-demand mode it replays mSegment.
   */
  override fun play() {
    if (mOnDemandMode) {
      playOnDemand(null, null, true)
    } else {
      playLive()
    }
  }

  /**
   * Keeps the media prepared and only releases audio focus; resume reverses both.
   */
  override fun pause() {
    Log.d(TAG, "pause() called")
    playerLocalOrRemote.setPlayWhenReady(false)
    afHelper.cancel()
  }

  override fun resume() {
    Log.d(TAG, "resume() called")
    playerLocalOrRemote.setPlayWhenReady(true)
    afHelper.request()
  }

  /**
   * Stops the player only when it is READY or PREPARING. In live mode, if the station playing is
   * not the selected one (for example A is playing after B was selected), callbacks are told the
   * selected station is the live target.
   */
  @Synchronized
  override fun stop() {
    Log.v(TAG, "stop() called")

    MenuFragment.updateNowPlayingNone()

    val player = playerLocalOrRemote
    if (player.isStarted) {
      player.stop()
    }

    if (isLiveMode && mCurrentlyPlayingStation !== mStation) {
      mCallbacks.onSwitchToLive(mStation)
    }

    mCurrentlyPlayingStation = null
    afHelper.cancel()

    sgRewind.onPlayerStop()
  }

  @Synchronized
  override fun seekTo(posMs: Long) {
    // A true result means sgRewind handled the seek and the player is left untouched.
    if (sgRewind.seek(posMs)) {
      return
    }

    playerLocalOrRemote.seekTo(posMs)
  }

  @Synchronized
  override fun seekRelative(deltaMs: Long) {
    if (sgRewind.seekRelative(deltaMs)) {
      return
    }

    // getPosition may itself come from sgRewind. Example: position 30000 ms with delta -10000
    // gives seekTo(20000), which asks sgRewind again.
    seekTo(position + deltaMs)
  }

  override fun isStarted() = isStarted(playerLocalOrRemote)
  override fun isPlaying() =  playerLocalOrRemote.isPlaying
  override fun isPaused() =   isPaused(playerLocalOrRemote)

  override fun getPlaybackState(): PlaybackState {
    return playerLocalOrRemote.playbackState
  }

  override fun isPlayWhenReady(): Boolean {
    return playerLocalOrRemote.isPlayWhenReady
  }

  override fun getPosition(): Long {
    // A non-null sgRewind value takes priority over the player's position; getDuration follows the
    // same rule.
    return sgRewind.position ?: playerLocalOrRemote.position
  }

  override fun getDuration(): Long {
    return sgRewind.duration ?: playerLocalOrRemote.duration
  }

  override fun getTimeToLive(): Long {
    // Throws IllegalStateException in on-demand mode, so callers must check isLiveMode first.
    check(!isOnDemandMode) { "On Demand doesn't have live edge" }

    // Never report a negative distance to the live edge
    return Math.max(0L, playerLocalOrRemote.timeToLive)
  }

  /**
   * Null whenever sgRewind has no buffer; unlike getBufferDuration there is no player fallback.
   */
  override fun getAvailableSeekDuration(): Long? {
    return sgRewind.bufferDuration
  }

  override fun registerOnTimelineChangeListener(l: Player.OnTimelineChangeListener) {
    // Registering the same listener twice keeps one entry; the scanner state is re-evaluated after
    // every change.
    with (mTimelineScanner.listeners) {
      if (!contains(l)) {
        add(l)
      }
    }
    mTimelineScanner.ensureWorkingState()
  }

  override fun unregisterOnTimelineChangeListener(l: Player.OnTimelineChangeListener) {
    mTimelineScanner.listeners.remove(l)
    mTimelineScanner.ensureWorkingState()
  }

  override fun addCallback(callback: Player.Callback) {
    mCallbacks.add(callback)
  }

  override fun removeCallback(callback: Player.Callback) {
    mCallbacks.remove(callback)
  }

  override fun getStation(): Station? {
    return mStation
  }

  override fun getCurrentlyPlayingStation(): Station? {
    return mCurrentlyPlayingStation
  }

  override fun isRemoteSessionEnabled(): Boolean {
    return playerRemoteContext.isConnected
  }

  override fun disconnectRemote() {
    playerRemoteContext.disconnect()
  }

  override fun setVisualOutContainer(root: ViewGroup?) {
    playerLocal.setVisualOutContainer(root)
  }

  override fun getBufferedPercentage(): Int {
    return playerLocalOrRemote.loadingPercentage
  }

  override fun getUnderlyingLocalPlayer(): SbtPlayer {
    return playerLocal
  }

  override fun skipToNext() {
    playerLocalOrRemote.next()
  }

  override fun skipToPrevious() {
    playerLocalOrRemote.previous()
  }

  override fun setUseController(useController: Boolean) {
    playerLocalOrRemote.setUseController(useController)
  }

  override fun canSgRewind(): Pair<Boolean, Boolean>? {
    return sgRewind.onPlayerCanSgRewind()
  }

  override fun playSgRewindNext() {
    sgRewind.onPlayerPlaySgRewindNext()
  }

  override fun playSgRewindPrev() {
    sgRewind.onPlayerPlaySgRewindPrev()
  }

  override fun getStream(): Stream? {
    return mStream
  }

  override fun getSegment(): Segment? {
    return mSegment
  }

  override fun wasStationAudioStarted(stationId: Int): Boolean {
    return alreadyStartedStations.get(stationId)
  }

  override fun setStationAudioStarted(stationId: Int) {
    alreadyStartedStations.put(stationId, true)
  }

  /**
   * Uses the station actually playing, not the selected one; the underwriting is always stored,
   * but the preroll is shown only when the manager says it must replay.
   */
  override fun onAdWizzFound(duration: Int, context: String) {
    val station = mCurrentlyPlayingStation
    if (station == null) {
      Log.w(TAG, "AdWizz for null station received")
      return
    }

    val uuid = appUidProvider.getSessionUid()
    val underwriting = UnderwritingManager.createAdWizzUnderwriting(duration, context, station, Ctx.res(), uuid)
    app.underwritingManager.setAdwizzUnderwriting(station, underwriting)

    if (UnderwritingManager.isNeedToReplayUnderwriting(station)) {
      mPreroll.showPreroll(station, underwriting)
    }
  }

  /**
   * Re-evaluated on every access, so a remote player connected between two calls receives the
   * second one.
   */
  private val playerLocalOrRemote: SbtPlayer
    get() = playerRemoteContext.getPlayer().orElse(playerLocal)

  /**
   * Requires a selected station. A full-visual-only ad shows its preroll but is not returned, so
   * it never enters the audio playlist; audio or video prerolls are both shown and returned.
   */
  private fun ensureAdvertisementUseAudio(): Optional<Underwriting> {
    LangUtils.assertion(mStation != null, "Station can't be null at this moment")

    var result = Optional.empty<Underwriting>()

    // Check for Audio underwriting
    val underwriting = UnderwritingManager.getNextPrerollUnderwriting(mStation)
    if (underwriting != null && UnderwritingManager.isNeedToReplayUnderwriting(mStation)) {
      val hasAudioAd = underwriting.hasAudioPreroll()
      val hasVisualAd = underwriting.hasVideoPreroll()
      val hasFullVisualAd = underwriting.hasFullVisualAd()

      if (hasAudioAd || hasFullVisualAd || hasVisualAd) {
        mPreroll.showPreroll(mStation, underwriting)
      }

      if (hasAudioAd || hasVisualAd) {
        result = Optional.of(underwriting)
      }
    }

    return result
  }

  override fun setOnSegmentChangeListener(@Nullable listener: OnSegmentChangedListener?) {
    mOnSegmentChangedListener = listener
  }

  /**
   * Replaces the list and the playlist together (null gives an empty playlist) without touching
   * mode or playback; a later playOnDemand of one of these segments jumps within this playlist.
   */
  override fun setSegments(segments: Collection<Segment>?,
                           @Nullable parentCollectionArt: String?) {
    mSegments.clear()
    if (segments != null) {
      mSegments.addAll(segments)
    }
    onDemandPlaylist = createPlaylist(mSegments, parentCollectionArt)
  }

  override fun isLiveMode(): Boolean {
    return !mOnDemandMode
  }

  /**
   * Unlike getAvailableSeekDuration, falls back to the player's buffer when sgRewind has none.
   */
  fun getBufferDuration(): Long {
    return sgRewind.bufferDuration ?: playerLocalOrRemote.bufferDuration
  }

  override fun addIcyMetadataListener(listener: IcyReader.OnMetadataListener) {
    icyMetadataListeners.add(listener)
  }

  override fun removeIcyMetadataListener(listener: IcyReader.OnMetadataListener) {
    icyMetadataListeners.remove(listener)
  }

  /**
   * A Triton session starts on READY with play requested and stops on ENDED; a pause (READY
   * without play) leaves the session running.
   */
  private class TritonCallback(private val sessionManager: Triton.SessionManager) : Player.Callback {
    override fun onPlayerStateChanged(state: PlaybackState, playWhenReady: Boolean) {
      if (state === PlaybackState.READY && playWhenReady) {
        sessionManager.startSession()
      } else if (state === PlaybackState.ENDED) {
        sessionManager.stopSession()
      }
    }
  }

  /**
   * Callbacks are attached even when nothing transfers. If the local player is idle the hand-over
   * ends there; otherwise the remote player receives play-when-ready, media source and item index,
   * plus the position in on-demand mode (live starts at the edge), before the local player stops.
   */
  private fun onRemoteConnected(playerRemote: SbtPlayer) {
    playerRemote.addPlayerListener(mCallbacks)

    val playbackState = playerLocal.playbackState

    if (playbackState == PlaybackState.IDLE) {
      return
    }
    val currentIndex = playerLocal.currentItemIndex
    playerRemote.setPlayWhenReady(playerLocal.isPlayWhenReady)
    val mediaSource = playerLocal.mediaSource

    if (mediaSource != null) {
      playerRemote.prepare(mediaSource, currentIndex)
      if (isOnDemandMode) {
        playerRemote.seekTo(playerLocal.position)
      }
    }

    playerLocal.stop()
  }

  /**
   * Leaves the local player paused and sends callbacks a synthetic ENDED, which stops the Triton
   * session and, in live mode, the now-playing requests; on-demand mode restores the remote
   * position locally.
   */
  private fun onRemoteDisconnected(playerRemote: SbtPlayer, code: Int) {
    playerRemote.removePlayerListener(mCallbacks)
    playerLocal.setPlayWhenReady(false)
    mCallbacks.onPlayerStateChanged(PlaybackState.ENDED, false)
    if (isOnDemandMode) {
      playerLocal.seekTo(playerRemote.position)
      mCallbacks.onSwitchToOnDemand(mSegment)
    } else {
      mCallbacks.onSwitchToLive(mStation)
    }
  }

  /**
   * Exceptions are reported through GoogleServices.reportCrash and swallowed.
   */
  private fun ensureServiceIsRunningForeground() {
    try {
      ForegroundService.startForeground(app)
    } catch (e: Exception) {
      GoogleServices.reportCrash(e)
    }
  }

  private fun createLiveMediaSourceItem(station: Station, stream: Stream): SbtMediaItem {
    // Backups are the station's other streams of the same type with a different URL, sorted by
    // ascending priority. Example: primary A (mp3), B (mp3, priority 1), C (aac) gives [B].
    val backupUrls = com.annimon.stream.Stream.of(station.streams)
            .filter { it.type == stream.type }
            .filterNot { it.url == stream.url }
            .sortBy { it.priority }
            .map { it.url }
            .map { Uri.parse(it) }
            .map(::ensureAdsWizzListenerId)
            .toList()

    val info = SbtMediaInfo()
            .title(station.name)
            .subtitle(app.nowPlaying().programName.value)
            .imageUrl(getLogoForChromeCast(station))

    val uri = ensureAdsWizzListenerId(Uri.parse(stream.url))
    val item: SbtMediaItem

    // HLS streams are marked on-demand and get no Triton hook; every other stream is marked live
    // and goes through the URL preparator when prepared.
    if (MediaType.inferFrom(uri) === MediaType.M3U8) {
      item = SbtMediaItem.builder().setUri(uri).setMediaInfo(info)
          .setContentType(ITEM_ON_DEMAND)
          .setBackupUrls(backupUrls).build()
    } else {
      item = SbtMediaItem.builder().setUri(uri).setMediaInfo(info)
          .setContentType(ITEM_LIVE)
          .setOnPrepareHook(tritonUrlPreparator())
          .setBackupUrls(backupUrls).build()
    }

    return item
  }

  /**
   * Only with AdWizz enabled is a listenerid query parameter carrying the session uid appended;
   * otherwise the URI is returned unchanged.
   */
  private fun ensureAdsWizzListenerId(uri: Uri): Uri {
    var uri = uri
    if (enabledAdsWizz) {
      uri = uri.buildUpon()
        .appendQueryParameter("listenerid", appUidProvider.getSessionUid())
        .build()
    }
    return uri
  }

  /**
   * An audio preroll wins over a visual one; both carry AD_INFO so CommonPurposeListener
   * recognises them, and null means the underwriting has neither.
   */
  private fun createAdMediaSourceItem(underwriting: Underwriting): SbtMediaItem? {
    val hasAudioAd = underwriting.hasAudioPreroll()
    val hasVisualAd = underwriting.hasVideoPreroll()

    val item: SbtMediaItem?
    if (hasAudioAd) {
      // Audio
      item = SbtMediaItem.builder()
          .setUri(Uri.parse(underwriting.prerollUrl))
          .setContentType(ITEM_ON_DEMAND)
          .setMediaInfo(Player.AD_INFO)
          .addMetadata("feature.underwriting.METADATA_KEY_UNDERWRITING", underwriting)
          .build()
    } else if (hasVisualAd) {
      // Visual
      item = SbtMediaItem.builder()
          .setUri(Uri.parse(PrerollActivity.selectProperVisual(underwriting).visualUrl))
          .setContentType(ITEM_VIDEO)
          .setMediaInfo(Player.AD_INFO)
          .addMetadata("feature.underwriting.METADATA_KEY_UNDERWRITING", underwriting)
          .build()
    } else {
      item = null
    }
    return item
  }

  private fun tritonUrlPreparator(): Function<Uri?, Uri?> {
    return additionalUrlPreparator
  }



  /** Common player listener, that resolves `onSegmentChanged`  */
  inner class CommonPurposeListener : Player.Callback {

    /**
     * In live mode only: READY asks now-playing data for the selected station and stores the
     * returned id, while ENDED or IDLE stops that request.
     */
    override fun onPlayerStateChanged(state: PlaybackState, playWhenReady: Boolean) {
      if (isLiveMode) {
        if (state === PlaybackState.READY) {
          npSrvReqId = app.nowPlayingLiveData().checkAndSwitch(station, npSrvReqId)
        } else if (state === PlaybackState.ENDED || state === PlaybackState.IDLE) {
          app.nowPlayingLiveData().stop( npSrvReqId)
        }

      }
    }

    override fun onItemTransition(src: SbtMediaSource,
                                  currentlyPlayingItem: SbtMediaItem, position: Int) {
      // Analytics run for every item, ads and content alike.
      Dependencies.get().useCaseSendAnalyticOnPrerollUseCase()(currentlyPlayingItem)

      // Ads are recognised by identity with the shared AD_INFO instance and only raise
      // onPrerollStarted.
      if (currentlyPlayingItem.sbtMediaInfo === Player.AD_INFO) {
        mCallbacks.onPrerollStarted()
        return
      }

      // On-demand content
      val index = SbtMediaSources.getIndexByOriginalUri(
              onDemandPlaylist, currentlyPlayingItem.originalUri)

      // A live item is not in the on-demand playlist and yields -1, so nothing changes; otherwise
      // the playlist index selects the matching entry of mSegments.
      if (index != -1) {
        val segment = mSegments[index]
        mSegment = segment
        mMediaUri = getOnDemandMediaUrl(segment)
        mCallbacks.onSwitchToOnDemand(segment)
        if (mOnSegmentChangedListener != null) {
          mOnSegmentChangedListener!!.onSegmentChanged(segment)
        }
        onStartPlayingSegment(segment, currentlyPlayingItem)
      }
    }

    override fun onError(error: SbtPlayerException) {
      // Every error except YtError.NOT_PLAYABLE, compared by identity, is shown as a toast.
      if (error.details !== YtError.NOT_PLAYABLE) {
        App.toast(Player.getUiErrorMessage(error))
      }
    }

  }

  private inner class PbsAdsCallback : Player.Callback {

    /**
     * A START event is also recorded through Util.recordAdsStart before analytics are sent.
     */
    override fun onAdEvent(adEvent: AdEvent) {
      if (adEvent.eventType == AdEvent.EventType.START) {
        Util.recordAdsStart()
      }

      // Reads the local player's current item even during a remote session; !! throws if there is
      // no media source or no item at the current index.
      val item = Funx.optional(playerLocal.mediaSource)
              .flatMap { source -> Funx.optional(source.items.getOrNull(playerLocal.currentItemIndex)) }
              .orNull()!!

      val metadata = item.metadata
      val station = getStation()

      // MessageFormat renders missing metadata values as the text null.
      val assetUrl = MessageFormat.format("PBS: {0} {1}",
              metadata["METADATA_KEY_PBS_SHOW_TITLE"],
              metadata["METADATA_KEY_PBS_ASSET_TITLE"])
      val giId = MessageFormat.format("PBS: {0} {1}",
              metadata["METADATA_KEY_PBS_SHOW_SLUG"],
              metadata["METADATA_KEY_PBS_ASSET_SLUG"])

      val stationName = station?.name
      val stationId = station?.id?.toString()
      val pubDate: String

      // PRE and MID map to their own labels; any other ad type is reported as a post-roll.
      if (adEvent.adType === AdEvent.AdType.PRE) {
        pubDate = "Video_Pre"
      } else if (adEvent.adType === AdEvent.AdType.MID) {
        pubDate = "Video_Mid"
      } else {
        pubDate = "Video_Post"
      }


      val adLayout = metadata["METADATA_KEY_AD_LAYOUT"] as String?
      val adIndex = metadata["METADATA_KEY_AD_INDEX"] as String?

      var adLength = "400x300"
      val mediaType = "On_Demand"

      val params: UnderwritingOpParams = UnderwritingOpParams(
              stationId,
              stationName,
              giId,
              assetUrl,
              pubDate,
              adLength, mediaType, adLayout, adIndex)

      // Only START, SKIP and CLICK send analytics; other events only reach the START check above.
      when (adEvent.eventType) {
        AdEvent.EventType.START -> app.metrics().analytics().underwritingImpression(params)

        AdEvent.EventType.SKIP -> app.metrics().analytics().underwritingSkip(params)

        AdEvent.EventType.CLICK -> app.metrics().analytics().underwritingClick(params)
      }
    }

  }

  /**
   * Catches Close Application event and closes player.
   */
  inner class CloseApplicationReceiver : BroadcastReceiver() {

    /**
     * Stops playback before disconnecting the remote session; a ClassCastException from either
     * call is logged and ignored.
     */
    override fun onReceive(context: Context, intent: Intent) {
      try {
        stop()
        disconnectRemote()
      } catch (e: ClassCastException) {
        Log.w(TAG, "Ignored exception during app close", e)
      }

    }

  }

  inner class CallStateListener : PhoneStateListener() {

    /**
     * Set only when this listener paused playback, so only that playback resumes after the call.
     * Example: RINGING pauses and sets it, OFFHOOK then sees nothing playing and leaves it set,
     * and IDLE resumes.
     */
    private var mCallPause = false

    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
      when (state) {
        TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK -> if (isPlaying) {
          // On-demand playback is paused, releasing audio focus; live playback only clears
          // play-when-ready on the local player.
          if (isOnDemandMode) {
            pause()
          } else {
            playerLocal.setPlayWhenReady(false)
          }
          mCallPause = true
        }

        TelephonyManager.CALL_STATE_IDLE ->
          if (mCallPause) {
            mCallPause = false
            if (isOnDemandMode) {
              playOnDemand(null, null, true)
            } else {
              playerLocal.setPlayWhenReady(true)
            }
          }
        else -> Log.i(TAG, "Unexpected call state:$state")
      }
    }

  }

  inner class BluetoothConnReceiver : BroadcastReceiver() {

    /**
     * The notification is refreshed with all values null, and only while playing.
     */
    override fun onReceive(ctx: Context, intent: Intent) {
      // If I'm playing when connected to BT, update notification UI - force refresh
      if (isPlaying) {
        app.notification().update(null, null, null, null)
      }
    }

  }

  companion object {

    private const val TAG = "PlayerImpl"

    /**
     * Returns the first non-empty value among the station's Chromecast logo, the primary station's
     * Chromecast logo and its full large logo, or an empty string; the app context and primary
     * station must be non-null.
     */
    private fun getLogoForChromeCast(station: Station): String {
      val ctx = App.ctx()!!
      val baseStation = ctx.model().primaryStation!!
      val items = listOf(
              station.logoChromecastUrl,
              baseStation.logoChromecastUrl,
              baseStation.fullLargeLogoUrl)
      return items.find(::isNeitherNullNorEmpty) ?: ""
    }

    /**
     * PREPARING counts as started but neither playing nor paused, since those two require READY.
     */
    fun isStarted(player: SbtPlayer): Boolean {
      val state = player.playbackState
      return state === PlaybackState.READY || state === PlaybackState.PREPARING
    }

    fun isPaused(player: SbtPlayer): Boolean {
      return player.playbackState === PlaybackState.READY && !player.isPlayWhenReady
    }

    fun isPlaying(player:SbtPlayer): Boolean {
      return player.playbackState === PlaybackState.READY && player.isPlayWhenReady
    }

    /**
     * One item per segment, in iteration order, which keeps indexes aligned with mSegments.
     */
    internal fun createPlaylist(segments: Iterable<Segment>, parentCollectionArt: String?): SbtMediaSource {
      val items = com.annimon.stream.Stream.of(segments)
              .map { segment -> createOnDemandMediaSourceItem(segment, parentCollectionArt) }
      return SbtMediaSources.of(items.toList())
    }

    private fun getImageUrl(segment: Segment, @Nullable parentCollectionArt: String?): String? {
      // Segment art wins over the collection art, which is used only when the segment's image URL
      // is empty.
      return if (LangUtils.isNotEmpty(segment.imageUrl)) segment.imageUrl else parentCollectionArt
    }

    @Nullable
    private fun getOnDemandMediaUrl(segment: Segment): String? {
      // A video URL wins over an audio URL; null when the segment has neither.
      return if (isVideo(segment)) segment.videoUrl else if (isAudio(segment)) segment.audioUrl else null
    }

    private fun isAudio(segment: Segment) = LangUtils.isNotEmpty(segment.audioUrl)

    private fun isVideo(segment: Segment) = LangUtils.isNotEmpty(segment.videoUrl)


    private fun createOnDemandMediaSourceItem(segment: Segment, parentCollectionArt: String?): SbtMediaItem {
      // An item prebuilt by playVideo is reused as is, ignoring parentCollectionArt.
      return segment.sbtMediaItem ?: createSbtMediaItem(segment, parentCollectionArt)
    }

    private fun createSbtMediaItem(segment: Segment, parentCollectionArt: String?): SbtMediaItem {
      val uri = Uri.parse(getOnDemandMediaUrl(segment))
      // Video segments are typed as video, and every other segment as on-demand audio.
      val type = if (isVideo(segment)) ITEM_VIDEO else ITEM_ON_DEMAND
      val info = SbtMediaInfo().title(segment.title)
              .subtitle(mediaMetadataSubtitle(segment))
              .imageUrl(getImageUrl(segment, parentCollectionArt))
      return SbtMediaItem.builder().setUri(uri).setContentType(type).setMediaInfo(info).build()
    }

    /**
     * True only when both sources exist and list the same original URIs in the same order.
     */
    private fun equalsByOriginalUris(mediaSource1: SbtMediaSource?, mediaSource2: SbtMediaSource?)
            = mediaSource1 != null && mediaSource2 != null &&
            Arrays.equals(getUris(mediaSource1), getUris(mediaSource2))

    private fun getUris(source: SbtMediaSource): Array<Uri> {
      return source.items
              .map { it.originalUri }
              .toTypedArray()
    }

    /**
     * Uses the formatted authors, falling back to the program title, and finally to an empty
     * string when both are empty.
     */
    private fun mediaMetadataSubtitle(segment: Segment) =
            Optional.ofNullable(segment.formatAuthors())
                    .filterNot { LangUtils.isEmpty(it) }
                    .or {
                      Optional.ofNullable(segment.program)
                              .map { it.title }
                              .filterNot { LangUtils.isEmpty(it) }
                    }
                    .orElse("")
  }
}
