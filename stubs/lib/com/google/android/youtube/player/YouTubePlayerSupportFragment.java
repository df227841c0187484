// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (a Google jar, not on Maven).
// A plain renderer: a black view and a player that keeps its state but plays nothing.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        } else {
            listener.onInitializationSuccess(this, new Renderer(), false);
        }
    }

    private static class Renderer implements YouTubePlayer {
        private PlayerStateChangeListener listener;
        private int position;

        @Override
        public void release() {
            listener = null;
        }

        @Override
        public void loadVideo(String videoId) {
            cueVideo(videoId);
        }

        @Override
        public void cueVideo(String videoId) {
            position = 0;
            if (listener != null) {
                listener.onLoading();
                listener.onLoaded(videoId);
            }
        }

        @Override
        public void play() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void seekToMillis(int millis) {
            position = millis;
        }

        @Override
        public int getCurrentTimeMillis() {
            return position;
        }

        @Override
        public int getDurationMillis() {
            return 0;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }
    }
}
