// Stand-in for the YouTube Android Player API's YouTubePlayer (a Google jar, not on Maven)
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void release();

    void loadVideo(String videoId);

    void cueVideo(String videoId);

    void play();

    void pause();

    void seekToMillis(int millis);

    int getCurrentTimeMillis();

    int getDurationMillis();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * Only NOT_PLAYABLE exists here, whereas the real YouTube player API's ErrorReason defines
     * many more reasons.
     */
    enum ErrorReason { NOT_PLAYABLE }
}
