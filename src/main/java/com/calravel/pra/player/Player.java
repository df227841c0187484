/*
 * Views control the player with play, pause, resume, stop, seek and skip calls and read its state
 * through getters. State changes arrive through Callback, and position or buffer changes through
 * OnTimelineChangeListener. Live and on-demand are the only two modes, because isOnDemandMode is
 * just the negation of isLiveMode. Callback.Composite relays the events it implements to each
 * registered callback in the order they were added.
 */
package com.calravel.pra.player;

import android.view.ViewGroup;

import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.component.OnSegmentChangedListener;
import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.stream.icy.IcyReader;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stream;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;

/** The app's player: live stations, on-demand segments and videos, on the local or a remote player. */
public interface Player {

    /** Media info of preroll items, recognised by identity. */
    SbtMediaInfo AD_INFO = new SbtMediaInfo();

    /**
     * The error's details are ignored; the message only tells having no network, checked at call
     * time, apart from any other failure.
     */
    static String getUiErrorMessage(SbtPlayerException error) {
        return Res.str(Ui.isNotConnectedToNetwork(Ctx.get())
                ? R.string.library_player_noInternetAccess : R.string.library_player_serverError);
    }

    void setLiveDataAndSwitch(Station station);

    void setLiveDataAndSwitchIfPlayableAndLiveModeAndIdle(Station station);

    void playVideo(SbtMediaItem item);

    void playOnDemand(Segment segment, String parentCollectionArt, boolean playWhenReady);

    void playLive();

    void play();

    void pause();

    void resume();

    void stop();

    void seekTo(long posMs);

    /**
     * A negative delta seeks backward; PlayerControlViewModel passes plus or minus 15 000.
     */
    void seekRelative(long deltaMs);

    void skipToNext();

    void skipToPrevious();

    void setUseController(boolean useController);

    /**
     * PlayerControlViewModel combines this with isPlayWhenReady to choose between pause, resume
     * and play.
     */
    boolean isStarted();

    boolean isPlaying();

    boolean isPaused();

    boolean isPlayWhenReady();

    boolean isLiveMode();

    /**
     * There is no third mode: whenever live mode is not set, the player counts as on demand.
     */
    default boolean isOnDemandMode() {
        return !isLiveMode();
    }

    boolean isRemoteSessionEnabled();

    SbtPlayer.PlaybackState getPlaybackState();

    /**
     * In milliseconds, like getDuration; SeekBarViewModel divides both by 1000.
     */
    long getPosition();

    long getDuration();

    long getTimeToLive();

    /**
     * Boxed, so null means no figure is available, in which case SeekBarViewModel falls back to
     * the duration.
     */
    Long getAvailableSeekDuration();

    int getBufferedPercentage();

    Station getStation();

    Station getCurrentlyPlayingStation();

    Stream getStream();

    Segment getSegment();

    /** @deprecated the player behind this facade may be remote; only for the YouTube check of the video view. */
    @Deprecated
    SbtPlayer getUnderlyingLocalPlayer();

    /**
     * SeekBarViewModel pairs this with unregisterOnTimelineChangeListener in startListen and
     * stopListen.
     */
    void registerOnTimelineChangeListener(OnTimelineChangeListener listener);

    void unregisterOnTimelineChangeListener(OnTimelineChangeListener listener);

    /**
     * PlayerControlViewModel adds its callback when the view starts and removes it when the view
     * stops.
     */
    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void addIcyMetadataListener(IcyReader.OnMetadataListener listener);

    void removeIcyMetadataListener(IcyReader.OnMetadataListener listener);

    void setOnSegmentChangeListener(OnSegmentChangedListener listener);

    void setVisualOutContainer(ViewGroup root);

    void disconnectRemote();

    void setSegments(Collection<Segment> segments, String parentCollectionArt);

    boolean wasStationAudioStarted(int stationId);

    void setStationAudioStarted(int stationId);

    /** Time-shift availability (player started, shifted back), or null when the stream has none. */
    Pair<Boolean, Boolean> canSgRewind();

    /**
     * Drives the next button in live mode, while playSgRewindPrev drives the previous button.
     */
    void playSgRewindNext();

    void playSgRewindPrev();

    /** Position, duration or buffer changed; polled while listeners are registered. */
    interface OnTimelineChangeListener {
        void onTimelineChanged();
    }

    /**
     * Adds app-level events to SbtPlayer.Listener, all with empty defaults, so an implementer
     * overrides only the ones it needs.
     */
    interface Callback extends SbtPlayer.Listener {
        default void onSwitchToLive(Station station) {}

        default void onSwitchToOnDemand(Segment segment) {}

        default void onPrerollStarted() {}

        default void onSgRewindShiftChanged(int seconds) {}

        /**
         * CopyOnWriteArrayList lets a callback add or remove callbacks while an event is being
         * relayed; each loop iterates the snapshot taken when it started.
         */
        class Composite implements Callback {
            private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

            /**
             * Duplicates are not filtered, so a callback added twice receives each event twice.
             */
            public void add(Callback callback) {
                callbacks.add(callback);
            }

            /**
             * Removes only the first matching occurrence.
             */
            public void remove(Callback callback) {
                callbacks.remove(callback);
            }

            @Override
            public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
                // Delivery follows the order in which the callbacks were added.
                for (Callback c : callbacks) c.onPlayerStateChanged(state, playWhenReady);
            }

            @Override
            public void onItemTransition(SbtMediaSource source, SbtMediaItem item, int index) {
                for (Callback c : callbacks) c.onItemTransition(source, item, index);
            }

            @Override
            public void onError(SbtPlayerException error) {
                for (Callback c : callbacks) c.onError(error);
            }

            @Override
            public void onAdEvent(SbtPlayer.AdEvent event) {
                for (Callback c : callbacks) c.onAdEvent(event);
            }

            @Override
            public void onSwitchToLive(Station station) {
                for (Callback c : callbacks) c.onSwitchToLive(station);
            }

            @Override
            public void onSwitchToOnDemand(Segment segment) {
                for (Callback c : callbacks) c.onSwitchToOnDemand(segment);
            }

            @Override
            public void onPrerollStarted() {
                for (Callback c : callbacks) c.onPrerollStarted();
            }

            @Override
            public void onSgRewindShiftChanged(int seconds) {
                for (Callback c : callbacks) c.onSgRewindShiftChanged(seconds);
            }
        }
    }
}
