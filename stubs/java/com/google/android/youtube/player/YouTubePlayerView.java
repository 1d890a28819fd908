/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView (not served on Maven Central).
 * The real player is a video renderer; this one draws nothing and only reports what its player is
 * asked to do: initialize() hands a player to the listener once the view is laid out in a window,
 * cueVideo(id) reports loading then loaded with that id (an empty id reports an error), and play()
 * reports that the cued video started and is playing. Reports arrive on the main thread after the
 * call, like the real player's.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    /** As wide as the parent allows, 16:9 high. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, width * 9 / 16);
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void cueVideo(String id) {
            post(() -> {
                if (TextUtils.isEmpty(id)) {
                    stateListener.onError(ErrorReason.NOT_PLAYABLE);
                    return;
                }
                videoId = id;
                stateListener.onLoading();
                stateListener.onLoaded(id);
            });
        }

        @Override
        public void play() {
            post(() -> {
                if (videoId == null) {
                    stateListener.onError(ErrorReason.NOT_PLAYABLE);
                    return;
                }
                stateListener.onVideoStarted();
                playbackListener.onPlaying();
            });
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}
