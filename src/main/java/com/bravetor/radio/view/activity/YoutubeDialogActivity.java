/*
 * Activity that plays one YouTube video under a themed close bar and shows a banner ad below the
 * player. onCreate picks a theme from the session and reads the video id from the intent or saved
 * state into the static VIDEO_ID. It then builds the close button, player view and an empty ad
 * frame in code, and starts player initialization with itself as listener. On success the video is
 * cued and started once loaded, and only then is the banner requested into the frame. The banner
 * follows the activity's pause, resume and destroy, and a failed ad load removes it again.
 */
package com.bravetor.radio.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravetor.radio.R;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubeDialogActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    /**
     * Request code handed to the recoverable-error dialog shown in onInitializationFailure.
     */
    private static final int RQS_ErrorDialog = 1;
    private YouTubePlayerView youTubePlayerView;

    /**
     * Static, so every instance of this activity shares it; onCreate overwrites it from the
     * intent, restoreState from saved state, and the player callback reads it later.
     */
    public static String VIDEO_ID = "En76ZXi1CDw";

    /**
     * Maps the session's stored "theme" string to a dialog style; a missing session and any
     * unrecognised name both give the sunset style, so "PINK" gives the pink style while any other
     * unlisted name falls to the default.
     */
    private int getTheme(Session session) {
        if (session == null)
            return R.style.YoutubeDialog_sunset;
        String theme = session.getString("theme");
        switch (theme) {
            case "LIGHT":
                return R.style.YoutubeDialog_light;
            case "DARK":
                return R.style.YoutubeDialog_dark;
            case "BLUE":
                return R.style.YoutubeDialog_blue;
            case "PINK":
                return R.style.YoutubeDialog_pink;
            case "COSMOS":
                return R.style.YoutubeDialog_cosmos;
            case "SUNSET":
                return R.style.YoutubeDialog_sunset;
            default:
                return R.style.YoutubeDialog_sunset;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so the window and every view created
        // afterwards pick it up.
        setTheme(getTheme(Session.getSession(YoutubeDialogActivity.this)));
        super.onCreate(savedInstanceState);
        // The intent extra is read first; restoreState then replaces it when the activity is
        // recreated, so a saved id wins over the intent's.
        VIDEO_ID = getIntent().getStringExtra("videoId");
        restoreState(savedInstanceState);

        // When Utils.isEmpty reports the id empty there is nothing to play, so the activity takes
        // the back path.
        if (Utils.isEmpty(VIDEO_ID))
            onBackPressed();

        RelativeLayout.LayoutParams mainFrameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout mainFrame = new RelativeLayout(this);
        mainFrame.setLayoutParams(mainFrameParams);

        // Height scales from a 1080-pixel-wide reference: on a 720-pixel-wide screen it is 120 *
        // 720 / 1080 = 80 px.
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 120 * Utils.getWidthPixels(this) / 1080);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        Button close_button = new Button(this);
        // The resource id lets the player's BELOW rule refer to this button.
        close_button.setId(R.id.youtube_close);
        close_button.setLayoutParams(closeBtnParams);
        close_button.setBackgroundResource(android.R.color.transparent);
        close_button.setTextColor(Color.WHITE);
        // Raw-pixel size of 0.3 times Utils.getUnitSize, since 4 / 8 * 0.6 = 0.3.
        close_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4.f * Utils.getUnitSize(this) / 8.f * 0.6f);
        close_button.setTypeface(Utils.getBoldFont(this));
        close_button.setText(getString(R.string.CLOSE));
        // Closing uses onBackPressed, the same path taken when no video id is present.
        close_button.setOnClickListener((view)-> onBackPressed());

        mainFrame.addView(close_button);

        RelativeLayout.LayoutParams youtubeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        youtubeParams.addRule(RelativeLayout.BELOW, close_button.getId());

        youTubePlayerView = new YouTubePlayerView(this);
        youTubePlayerView.setContentDescription("Youtube Playing");
        youTubePlayerView.setId(R.id.youtube_player);
        youTubePlayerView.setLayoutParams(youtubeParams);
        youTubePlayerView.setBackgroundColor(Color.BLACK);
        mainFrame.addView(youTubePlayerView);

        setContentView(mainFrame);
        // The outcome arrives in this activity's onInitializationSuccess or
        // onInitializationFailure.
        youTubePlayerView.initialize(getString(R.string.youtube_api_key), this);

        int sWidth = Utils.getWidthPixels(this);
        // Same 1080-based scaling: a 720-pixel-wide screen gives 20 * 720 / 1080 = 13 px after
        // integer division.
        int margin = 20 * sWidth / 1080;

        RelativeLayout.LayoutParams adaptiveBannerAdFrameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adaptiveBannerAdFrameParams.topMargin = margin;
        adaptiveBannerAdFrameParams.addRule(RelativeLayout.BELOW, youTubePlayerView.getId());
        adaptiveBannerAdFrameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Created empty here; loadGoogleAdaptiveBannerAd fills it later and
        // destroyAdaptiveBannerAd empties it, and both dereference it without a null check.
        adaptiveBannerAdFrame = new FrameLayout(this);
        adaptiveBannerAdFrame.setId(R.id.discover_adaptiveBannerAd);
        adaptiveBannerAdFrame.setLayoutParams(adaptiveBannerAdFrameParams);
        mainFrame.addView(adaptiveBannerAdFrame);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that restoreState reads back on recreation.
        outState.putString("videoId", VIDEO_ID);
        super.onSaveInstanceState(outState);
    }

    /**
     * With no saved state the id taken from the intent is kept.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;
        VIDEO_ID = savedInstanceState.getString("videoId");
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Only user-recoverable errors get a dialog; any other failure leaves the screen without a
        // player and shows nothing.
        if (result.isUserRecoverableError())
            result.getErrorDialog(YoutubeDialogActivity.this, RQS_ErrorDialog).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        // cueVideo loads the video without starting it and is skipped when the player restored its
        // own state; playback is started from onLoaded below.
        if (!wasRestored)
            player.cueVideo(VIDEO_ID);
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onAdStarted() {
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason reason) {
            }

            @Override
            public void onLoaded(String videoId) {
                // Starting here makes the cued video play as soon as it has loaded.
                player.play();
            }
            @Override
            public void onLoading() {
            }

            @Override
            public void onVideoEnded() {
            }

            @Override
            public void onVideoStarted() {
            }
        });
        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onBuffering(boolean isBuffering) {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onPlaying() {
            }

            @Override
            public void onSeekTo(int newPositionMillis) {
            }

            @Override
            public void onStopped() {
            }
        });

        // The banner is requested only once the player is ready, and its size is derived from the
        // player view's width at this moment.
        loadGoogleAdaptiveBannerAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner resumes after the activity does and, in onPause, pauses before it, so it runs
        // only while the activity is in the foreground.
        resumeAdaptiveBannerAd();
    }

    @Override
    protected void onPause() {
        pauseAdaptiveBannerAd();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Tears the banner down and empties its frame before the activity itself is destroyed.
        destroyAdaptiveBannerAd();
        super.onDestroy();
    }

    /**
     * Both are null until onCreate sets the frame and a banner load creates the view; the view
     * reference is still held after destroyAdaptiveBannerAd runs.
     */
    private FrameLayout adaptiveBannerAdFrame = null;
    private AdView adaptiveBannerAdView = null;

    private void resumeAdaptiveBannerAd() {
        if (adaptiveBannerAdView != null)
            adaptiveBannerAdView.resume();
    }

    private void pauseAdaptiveBannerAd() {
        if (adaptiveBannerAdView != null)
            adaptiveBannerAdView.pause();
    }

    private void destroyAdaptiveBannerAd() {
        if (adaptiveBannerAdView != null)
            adaptiveBannerAdView.destroy();
        // Emptying the frame brings getChildCount() back to 0, which lets a later
        // loadGoogleAdaptiveBannerAd add a new banner.
        adaptiveBannerAdFrame.removeAllViews();
    }

    private void loadGoogleAdaptiveBannerAd() {
        // Skipped for ad-free subscribers, and also when the frame already holds a banner, so a
        // repeated initialization success does not stack a second one.
        if (!MainActivity.adFreeSubscribedUser && adaptiveBannerAdFrame.getChildCount() == 0) {
            FrameLayout.LayoutParams  adaptiveBannerAdParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adaptiveBannerAdParams.gravity = Gravity.CENTER_HORIZONTAL;

            adaptiveBannerAdView = new AdView(YoutubeDialogActivity.this);
            // Utils derives the adaptive banner size from the player view's width in pixels.
            AdSize adSize = Utils.getGoogleAdaptiveBannerAdSize(this, youTubePlayerView.getWidth());
            adaptiveBannerAdView.setAdSize(adSize);
            adaptiveBannerAdView.setLayoutParams(adaptiveBannerAdParams);
            adaptiveBannerAdView.setAdUnitId(getString(R.string.ADMOB_APP_DISCOVER_ADAPTIVE_BANNER_ID));

            adaptiveBannerAdFrame.addView(adaptiveBannerAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            // The request is sent before the listener below is attached.
            adaptiveBannerAdView.loadAd(adRequest);

            // A listener is attached only when the view does not already have one.
            if (adaptiveBannerAdView.getAdListener() == null) {
                adaptiveBannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // A failed load destroys the view and clears the frame, leaving the space
                        // below the player empty.
                        destroyAdaptiveBannerAd();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
            }
        }
    }

}
