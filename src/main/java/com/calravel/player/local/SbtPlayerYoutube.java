/*
 * Plays YouTube videos through the YouTube Android Player API within SbtPlayerBase. Attaching adds
 * a container hosting a YouTube player fragment. Preparing an item lazily starts one cached
 * initialization of that fragment; once it yields a player, the item's URI is reduced to a video
 * ID that is loaded or cued. Detach or a player error releases the player and clears
 * initialization, so the next prepare starts over.
 */
package com.calravel.player.local;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.calravel.commons.android.app.Ctx;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.util.Youtube;
import com.calravel.player.base.SbtPlayerBase;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

public class SbtPlayerYoutube extends SbtPlayerBase {

    private static final String TAG = "YoutubeViewAdapter";

    /**
     * Created once per instance and kept across detach and re-attach; the same fragment is
     * initialized again after a reset.
     */
    private final YouTubePlayerSupportFragment youTubePlayerSupportFragment = YouTubePlayerSupportFragment.newInstance();
    /**
     * Null until the first prepare and again after detach, a player error or a failed
     * initialization; while set, later prepares subscribe to the same cached result.
     */
    private Completable initialization;
    private final String devkey = GLOBAL_CONFIG.getYoutubeDevKey();
    /**
     * Set on attach and handed to the initialization listener, so it is null if initialization
     * runs before any attach.
     */
    private Activity context;

    private FrameLayout view;

    YouTubePlayer youTubePlayer;

    @Override
    public long getBufferDuration() {
        return 0;
    }

    @Override
    public int getLoadingPercentage() {
        return 0;
    }

    @Override
    public long getTimeToLive() {
        return 0;
    }

    @Override
    public long getPosition() {
        return youTubePlayer != null ? youTubePlayer.getCurrentTimeMillis() : -1;
    }

    @Override
    public long getDuration() {
        return youTubePlayer != null ? youTubePlayer.getDurationMillis(): -1;
    }

    @Override
    protected void onItemPrepared(int itemIdx, SbtMediaItem mediaItem, boolean playWhenPrepared) {
        // Because initialization is cached, a second prepare before or after it finishes reuses
        // the single initialize call.
        if (initialization == null) {
            initialization = initialization();  // Delayed initialization
        }

        initialization.subscribe(() -> onPlayerInit(mediaItem), e -> {
            // Dropping the failed Completable lets the next prepare retry, since the cached one
            // would replay the same error.
            initialization = null;
            reportError(new SbtPlayerException("YouTube initialization failed: " + e.getMessage(), YtError.UNKNOWN, e));
        });
    }

    @Override
    protected void doPause() {
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
    }

    @Override
    protected void doPlay() {
        if (youTubePlayer != null) {
            youTubePlayer.play();
        }
    }

    @Override
    public void doStop() {
        // Stop only pauses; the player and its initialization are kept, so
        // getPlaybackStateInternal still reports READY.
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
    }

    @Override
    public void seekTo(long pos) {
        if (youTubePlayer != null) {
            // The API takes int milliseconds, so positions above Integer.MAX_VALUE (about 24.8
            // days) wrap when cast.
            youTubePlayer.seekToMillis((int) pos);
        }
    }

    @Override
    protected void doInternalViewAttach(Context appcontext, ViewGroup viewGroup) {
        this.context = Ctx.activity(appcontext);

        if (view != null) {
            viewGroup.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // The container needs an ID so the fragment transaction can place the fragment into
            // it; appcontext must be a FragmentActivity for the cast below.
            view = newFrameLayoutWithId(appcontext);
            ((FragmentActivity)  appcontext)

                    .getSupportFragmentManager()

                    .beginTransaction()

                    .add(view.getId(), unsafeTypeConversion(youTubePlayerSupportFragment))
                    .commit();

            // Index 0 draws the player beneath any other children of viewGroup, filling it in both
            // directions.
            viewGroup.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void doInternalViewDetach(ViewGroup viewGroup) {
        // Releasing the player and clearing initialization means the next prepare initializes the
        // fragment again; the container is kept for a later attach.
        setYouTubePlayer(null);
        initialization = null;
        viewGroup.removeView(view);
    }

    private Completable initialization() {
        // Single.create runs initializeYouTube on the main thread. A success stores the player
        // with its error listener, and a failure releases any player held. cache subscribes
        // upstream once and replays the outcome to every later subscriber.
        return Single.create(this::initializeYouTube)

                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())

                .doOnSuccess(this::setYouTubePlayer)
                .doOnError(throwable -> setYouTubePlayer(null))

                .ignoreElement()
                .cache();
    }

    private void onPlayerInit(SbtMediaItem mediaItem) {
        String origin = mediaItem.getOriginalUri().toString();
        String videoId = Youtube.findYoutubeId(origin);
        // A URI from which Youtube.findYoutubeId extracts no ID, or a player released before this
        // runs, falls through to the error report.
        if (videoId != null) {

            if (youTubePlayer != null) {

                // loadVideo starts playback once loaded, while cueVideo only prepares the video
                // without playing it.
                if (isPlayWhenReady()) {
                    youTubePlayer.loadVideo(videoId);
                } else {
                    youTubePlayer.cueVideo(videoId);
                }
                reportReady();
                return;
            }
        }
        reportError(new SbtPlayerException("No YouTube video cued from " + origin, YtError.UNKNOWN, null));
    }

    @NonNull
    private static FrameLayout newFrameLayoutWithId(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(ViewCompat.generateViewId());
        return frameLayout;
    }

    /**
     * Derived from shared fields: a held player means READY, a pending or cached initialization
     * without a player means PREPARING, and neither means IDLE.
     */
    public SbtPlayer.PlaybackState getPlaybackStateInternal() {
        if (youTubePlayer != null) {
            return SbtPlayer.PlaybackState.READY;
        } else if (initialization != null) {
            return SbtPlayer.PlaybackState.PREPARING;
        } else {
            return SbtPlayer.PlaybackState.IDLE;
        }
    }

    private void setYouTubePlayer(YouTubePlayer youTubePlayer) {
        // Passing null releases the current player after removing its listener; with nothing held,
        // it does nothing.
        if (youTubePlayer == null && this.youTubePlayer != null) {
            this.youTubePlayer.setPlayerStateChangeListener(null);
            this.youTubePlayer.release();
        }

        if (youTubePlayer != null) {
            youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onLoaded(String s) {

                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onVideoStarted() {

                }

                @Override
                public void onVideoEnded() {

                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    // Reports the converted error, releases the player, clears initialization and
                    // removes the container from its parent, so the next attach re-adds it and the
                    // next prepare re-initializes.
                    Log.w(TAG, "onError(" + "errorReason = [" + errorReason + "])");
                    reportError(com.calravel.player.local.YtErrorKt.convertToSbt(errorReason));
                    setYouTubePlayer(null);
                    initialization = null;
                    if (view != null) {
                        final ViewGroup parent = (ViewGroup) view.getParent();
                        parent.removeView(view);
                    }
                }
            });
        }
        this.youTubePlayer = youTubePlayer;
    }

    private void initializeYouTube(SingleEmitter<YouTubePlayer> emitter) {
        // The listener completes or fails the emitter, bridging the callback API into the Single.
        youTubePlayerSupportFragment.initialize(devkey, new RxOnInitializedListener(emitter, context));
    }

    private static class RxOnInitializedListener implements YouTubePlayer.OnInitializedListener {

        private final SingleEmitter<? super YouTubePlayer> emitter;
        private final Activity activity;

        RxOnInitializedListener(SingleEmitter<? super YouTubePlayer> emitter, Activity activity) {
            this.emitter = emitter;
            this.activity = activity;
        }

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
            emitter.onSuccess(youTubePlayer);
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
            Log.w(TAG, "onInitializationFailure: " + result);
            // Failure surfaces as a YouTubeInitializationException carrying the result, which
            // onItemPrepared wraps in an SbtPlayerException.
            emitter.onError(new YouTubeInitializationException(result));
        }

        private void showErrorDialog(YouTubeInitializationResult result) {
            if (activity != null) {
                result.getErrorDialog(activity, 0 /* no request */).show();
            } else {
                Log.d(TAG, "#showErrorDialog: can't display error dialog, context is null");
            }
        }
    }

    // Unchecked cast to whatever type the caller expects.
    private static <T> T unsafeTypeConversion(Object o) {
        return (T) o;
    }

    /**
     * Wraps an initialization result as a Throwable whose message is the result's enum name.
     */
    public static class YouTubeInitializationException extends Throwable {
        private final YouTubeInitializationResult youTubeInitializationResult;

        YouTubeInitializationException(YouTubeInitializationResult result) {
            super(result.name());
            this.youTubeInitializationResult = result;
        }

        public YouTubeInitializationResult getYouTubeInitializationResult() {
            return youTubeInitializationResult;
        }
    }
}
