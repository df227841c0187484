/*
 * Contract shared by the app's players: listeners, playlist preparation, play intent, state,
 * seeking within and across items, and timing figures. Every listener callback has an empty
 * default, so a listener overrides only the events it needs.
 */
package com.calravel.player;

import com.calravel.R;

public interface SbtPlayer {

    /**
     * View tag keys; the local media engine reads the container-listener tag as a click listener
     * to run when the video is tapped.
     */
    int VIEW_TAG_CONTAINER_LISTENER = R.id.sbt_player_container_listener;
    int VIEW_TAG_TOP_PANEL_VIEW = R.id.sbt_player_top_panel_view;

    Config GLOBAL_CONFIG = new Config();

    void addPlayerListener(Listener listener);

    void removePlayerListener(Listener listener);

    void prepare(SbtMediaSource source);

    /**
     * startIndex must be a valid item index; the base player indexes the list directly.
     */
    void prepare(SbtMediaSource source, int startIndex);

    boolean isPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    boolean isStarted();

    boolean isPlaying();

    PlaybackState getPlaybackState();

    SbtMediaSource getMediaSource();

    int getCurrentItemIndex();

    void stop();

    void seekTo(long positionMs);

    void seekToItem(int index);

    void next();

    void previous();

    void setUseController(boolean useController);

    long getPosition();

    long getDuration();

    long getTimeToLive();

    long getBufferDuration();

    int getLoadingPercentage();

    /**
     * In the base player: IDLE before preparing and after stop or error, PREPARING while loading,
     * READY when playable, ENDED after the last item.
     */
    enum PlaybackState { IDLE, PREPARING, READY, ENDED }

    interface Listener {
        default void onPlayerStateChanged(PlaybackState state, boolean playWhenReady) {}

        default void onItemTransition(SbtMediaSource source, SbtMediaItem item, int index) {}

        default void onError(SbtPlayerException error) {}

        default void onAdEvent(AdEvent event) {}
    }

    class AdEvent {
        public enum AdType { PRE, MID, POST }

        public enum EventType { START, SKIP, CLICK }

        private final EventType eventType;
        private final AdType adType;

        public AdEvent(EventType eventType, AdType adType) {
            this.eventType = eventType;
            this.adType = adType;
        }

        public EventType getEventType() {
            return eventType;
        }

        public AdType getAdType() {
            return adType;
        }
    }

    class Config {
        // no YouTube developer key here
        public String getYoutubeDevKey() {
            return null;
        }
    }
}
