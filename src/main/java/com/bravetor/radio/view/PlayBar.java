/*
 * Builds and drives the now-playing panel entirely in code. It has a mini bar shown while the
 * sliding panel is collapsed, and an expanded view with a header, artwork, song text, transport
 * buttons, a volume bar, a sleep countdown and recording controls. The constructor measures the
 * screen, then render() creates the views in a fixed order. Later callbacks from the activity
 * (metadata, play state, volume, panel slide, favorite and sleep changes) update those views in
 * place. Shared state is the current media description and metadata, the play-state code and the
 * attach flag, which gates image loads and timer updates. Missing album art is looked up on a
 * background executor and pushed back to the playback service on the UI thread.
 */
package com.bravetor.radio.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravetor.radio.R;
import com.bravetor.radio.api.APIServiceProvider;
import com.bravetor.radio.api.APIServiceProviderImpl;
import com.bravetor.radio.business.JSONDataParserImpl;
import com.bravetor.radio.business.record.Recorder;
import com.bravetor.radio.business.remote.AdMob;
import com.bravetor.radio.business.service.OpenRadioService;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.net.HTTPDownloaderImpl;
import com.bravetor.radio.net.UrlBuilder;
import com.bravetor.radio.utils.AppUtils;
import com.bravetor.radio.utils.Constants;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.adapters.GlideApp;
import com.bravetor.radio.view.fragment.DiscoverFragment;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RelativeLayout that fills its parent and must be built with a MainActivity context, because
 * the constructor and onAttachedToWindow cast the context to it.
 */
public class PlayBar extends RelativeLayout {

    /**
     * Pixel sizes set once in initialization(), where width may be narrowed on wide screens. Most
     * child sizes are written as width * n / 1080, so a layout drawn for 1080 px scales to the
     * measured width: with width 864, 120 * 864 / 1080 = 96 px.
     */
    int playBarHeight, actionBarHeight, actionHeight, statusBarHeight, width, height;
    FrameLayout playBarFrame;
    ImageView playBarImage;
    TextView channelNameTv, playingMusicTv, songNameTv,
            timeTv, radioNameTv;
    FrameLayout actionBarView;
    RelativeLayout container;
    FrameLayout playImageFrame;
    FrameLayout playFrame;
    FrameLayout countDownFrame;
    ImageButton playBarIcon;
    ImageView playIcon;
    AVLoadingIndicatorView bigLoadingView;
    AVLoadingIndicatorView smallLoadingView;
    AVLoadingIndicatorView recordAnimationView;
    AVLoadingIndicatorView smallRecordAnimationView;
    ImageButton likeIcon;
    ImageButton recordIcon;
    ImageButton moreIcon;
    /**
     * Last code passed to renderPlayPause. -1 shows play, 1 shows stop (or keeps the record
     * animation), and any other value shows the loading indicators. startRecord proceeds only when
     * it is 1.
     */
    int mPlayMediaState = -1;
    /**
     * isFirst stays true until the first metadata arrives or a transport button replays the saved
     * list. isActive says whether there is anything to show. mIsOnAttach gates image loads and
     * countdown updates while the view is detached.
     */
    boolean isFirst = true, isLiked = false, isActive = false, mIsExpanded = false,
            mIsOnAttach = false;
    Typeface boldFont, regularFont, semiBoldFont;
    Session mSession;
    MainActivity mActivity;
    PlayBarArtView playBarArtView;
    /**
     * Sleep countdown. renderSleepMode cancels any earlier instance before starting a new one, so
     * only one ticks at a time.
     */
    private CountDownTimer countDownTimer = null;
    MediaMetadataCompat metadata;
    MediaDescriptionCompat description;
    SlidingUpPanelLayout.PanelState panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
    TextView lyricseaTv;
    /**
     * Last song entry saved to history. It is replaced before each art lookup and captured by the
     * background task that fills its albumArtUrl.
     */
    JSONObject song = new JSONObject();
    /**
     * Subtitle of the last art lookup, compared in handleMetadataChanged so the same song is not
     * looked up twice.
     */
    String iTunesImageRequest = "";
    /**
     * Media id that was current when an art lookup started. It is cleared once the result has been
     * sent to the service, and stays empty otherwise.
     */
    String songMediaId = "";
    IndicatorSeekBar volumeSeekBar;
    /**
     * Created on first use in popupMenu() and reused afterwards.
     */
    PopupMenu popup;

    /**
     * Sizes must be measured before render() builds any view, so the two calls keep this order.
     */
    public PlayBar(Context context) {
        super(context);
        mActivity = (MainActivity) context;
        initialization();
        render();
    }

    /**
     * Reads screen, bar and status-bar sizes plus the session and fonts. Every render method
     * depends on these values.
     */
    private void initialization() {
        width = Utils.getWidthPixels(mActivity);
        height = Utils.getHeightPixels(mActivity);
        // Narrows the layout width only when the screen is wider than 9:16, so scaled sizes are
        // not too large on wide screens. For 1080x1600, 1080/0.5625 = 1920, so deltaHeight = 320
        // and width = 1080 - 216 = 864.
        if (9f / 16f != width / (float) height && 9f / 16f < width / (float) height) {
            int deltaHeight = Math.abs((int) (width / (9f / 16f)) - height);
            width = Math.abs(width - (int) (width * ((float) deltaHeight / (float) height)));
        }
        statusBarHeight = Utils.getStatusBarHeight(mActivity);
        actionHeight = (int) Utils.getActionHeight(mActivity);
        playBarHeight = Utils.getPlayBarHeight(mActivity);
        // Where the expanded content starts. When the mini bar is pushed up by playBarHeight, the
        // action bar sits at statusBarHeight and ends at statusBarHeight + playBarHeight, which is
        // the container's top margin.
        actionBarHeight = playBarHeight + statusBarHeight;
        mSession = Session.getSession(mActivity);
        boldFont = Utils.getBoldFont(mActivity);
        regularFont = Utils.getRegularFont(mActivity);
        semiBoldFont = Utils.getSemiBoldFont(mActivity);
    }


    /**
     * Restores the last played station, if any, so the bar shows its title, art and liked flag
     * before any playback metadata arrives. With an empty history, isActive is false and
     * description stays null.
     */
    public void render() {

        List<MediaBrowserCompat.MediaItem> list = MediaItemHelper.getLastPlayedMediaItems(mActivity);
        isActive = list.size() != 0;
        if (isActive) {
            description = list.get(0).getDescription();
            mActivity.setActiveMediaId(description.getMediaId());
            // The liked flag comes from the "liked" extra and defaults to false.
            isLiked = description.getExtras().getBoolean("liked", false);
        }

        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setEnabled(false);
        setFocusable(true);
        setFocusableInTouchMode(false);
        setBackgroundResource(Utils.getThemeDrawableId(mActivity,R.attr.playBarBackground));
        // Order matters. The indicators must exist before renderPlayPause can swap them in,
        // renderActionBar positions itself below playBarFrame by id, and renderContainer creates
        // the playBarArtView used just below.
        createAVLoadingIndicatorView();
        renderPlayBar();
        renderActionBar();
        renderContainer();
        // Both views move while the panel slides, and hardware layers let them be redrawn from a
        // cached texture.
        playBarArtView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        actionBarView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Creates the buffering and recording indicators without attaching them; renderPlayPause and
     * startRecordAnimation add and remove them later. Each pair has a large centered version for
     * the expanded play button and a playBarHeight-square version pinned to the end of the mini
     * bar. The two pairs use the theme's min and max buffer colours in opposite ways.
     */
    private void createAVLoadingIndicatorView() {
        FrameLayout.LayoutParams bigLoadingParams = new FrameLayout.LayoutParams(width * 120 /
                1080, width * 120 / 1080);
        bigLoadingParams.gravity = Gravity.CENTER;
        bigLoadingView = new AVLoadingIndicatorView(getContext());
        bigLoadingView.setLayoutParams(bigLoadingParams);
        bigLoadingView.setIndicator("LineScalePulseOutIndicator");
        // This object indicator replaces the named indicator set on the previous line.
        bigLoadingView.setIndicator(new MyLineScaleIndicator());
        bigLoadingView.setIndicatorColor(Utils.getThemeColor(mActivity, R.attr.playBar_maxBufferColor));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(playBarHeight,
                playBarHeight);
        params.gravity = Gravity.END;
        smallLoadingView = new AVLoadingIndicatorView(getContext());
        smallLoadingView.setLayoutParams(params);
        smallLoadingView.setBackgroundColor(Color.TRANSPARENT);
        // Padding of 43/1080 of the width shrinks the drawn indicator to match the mini play
        // button, which uses the same padding.
        smallLoadingView.setPadding(width * 43 / 1080, width * 43 / 1080, width * 43 / 1080, width * 43 / 1080);
        smallLoadingView.setIndicator(new MyLineScaleIndicator());
        smallLoadingView.setIndicatorColor(Utils.getThemeColor(mActivity, R.attr.playBar_minBufferColor));


        FrameLayout.LayoutParams recordAnimationParams = new FrameLayout.LayoutParams(width * 120 /
                1080, width * 120 / 1080);
        recordAnimationParams.gravity = Gravity.CENTER;
        recordAnimationView = new AVLoadingIndicatorView(getContext());
        recordAnimationView.setLayoutParams(recordAnimationParams);
        recordAnimationView.setIndicator("BallClipRotatePulseIndicator");
        recordAnimationView.setIndicatorColor(Utils.getThemeColor(mActivity, R.attr.playBar_minBufferColor));
        recordAnimationView.setContentDescription("todo");

        FrameLayout.LayoutParams smallRecordAnimationParams = new FrameLayout.LayoutParams(playBarHeight,
                playBarHeight);
        smallRecordAnimationParams.gravity = Gravity.END;
        smallRecordAnimationView = new AVLoadingIndicatorView(getContext());
        smallRecordAnimationView.setBackgroundColor(Color.TRANSPARENT);
        smallRecordAnimationView.setLayoutParams(smallRecordAnimationParams);
        smallRecordAnimationView.setPadding(width * 43 / 1080, width * 43 / 1080, width * 43 / 1080, width * 43 / 1080);
        smallRecordAnimationView.setIndicator("BallClipRotatePulseIndicator");
        smallRecordAnimationView.setIndicatorColor(Utils.getThemeColor(mActivity, R.attr.playBar_maxBufferColor));
        smallRecordAnimationView.setContentDescription("todo");
    }


    /**
     * Builds the collapsed mini bar pinned to the top: an artwork square on the left, the station
     * title and a scrolling song line beside it, and the play/stop button on the right. Tapping
     * the bar outside the button expands the panel.
     */
    public void renderPlayBar() {
        // PlayBarFrame
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , playBarHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        playBarFrame = new FrameLayout(mActivity);
        playBarFrame.setId(R.id.playbar_frame);
        playBarFrame.setLayoutParams(params);
        playBarFrame.setBackgroundColor(Utils.getThemeColor(mActivity, R.attr.playBar_minColor));
        playBarFrame.setOnClickListener(view -> mActivity.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED));

        FrameLayout.LayoutParams playBarImageParams = new FrameLayout.LayoutParams(playBarHeight,
                playBarHeight);
        playBarImageParams.gravity = Gravity.BOTTOM;
        playBarImage = new ImageView(mActivity);
        playBarImage.setLayoutParams(playBarImageParams);
        playBarImage.setPadding(width * 27 / 1080, width * 27 / 1080, width * 27 / 1080, width * 27 / 1080);
        playBarImage.setScaleType(ImageView.ScaleType.FIT_XY);
        playBarImage.setImageResource(R.drawable.default_album_cover_small);
        // Only a restored station with an icon URI replaces the default cover, and a failed load
        // falls back to that same default.
        if (isActive)
            if (description.getIconUri() != null) {
                GlideApp.with(this)
                        .asBitmap()
                        .load(description.getIconUri().toString())
                        .error(R.drawable.default_album_cover_small)
                        .into(playBarImage);
            }

        playBarFrame.addView(playBarImage);

        FrameLayout.LayoutParams channelNameParams = new FrameLayout.LayoutParams(width * 720 / 1080, width * 70 / 1080);
        // A left margin equal to playBarHeight clears the square artwork. The top margin is later
        // switched between 50 and 10 units, depending on whether a song line is shown.
        channelNameParams.leftMargin = playBarHeight;
        channelNameParams.topMargin = width * 50 / 1080;
        channelNameTv = new TextView(mActivity);
        channelNameTv.setLayoutParams(channelNameParams);
        channelNameTv.setGravity(Gravity.BOTTOM);
        channelNameTv.setSingleLine();
        channelNameTv.setEllipsize(TextUtils.TruncateAt.END);
        if (isActive)
            channelNameTv.setText(description.getTitle().toString());
        channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 5 / 8 * 0.5f);
        channelNameTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.playBar_textColor));
        channelNameTv.setTypeface(Typeface.DEFAULT_BOLD);

        playBarFrame.addView(channelNameTv);

        FrameLayout.LayoutParams playingMusicTvParams = new FrameLayout.LayoutParams(width * 720 / 1080, width * 100 / 1080);
        playingMusicTvParams.topMargin = width * 65 / 1080;
        playingMusicTvParams.leftMargin = playBarHeight;
        playingMusicTv = new TextView(mActivity);
        playingMusicTv.setLayoutParams(playingMusicTvParams);
        playingMusicTv.setGravity(Gravity.TOP);
        playingMusicTv.setText("");
        playingMusicTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        playingMusicTv.setSingleLine(true);
        playingMusicTv.setMarqueeRepeatLimit(-1);
        // Marquee text only scrolls while the view is selected, and a repeat limit of -1 keeps it
        // scrolling indefinitely.
        playingMusicTv.setSelected(true);
        playingMusicTv.setTypeface(semiBoldFont);
        // This later gravity replaces the TOP gravity set above.
        playingMusicTv.setGravity(Gravity.CENTER_VERTICAL);
        playingMusicTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Utils.getUnitSize(mActivity) * 4 / 8 * 0.4f);
        playingMusicTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.playBar_songTextColor));
        playBarFrame.addView(playingMusicTv);

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(playBarHeight, playBarHeight);
        iconParams.gravity = Gravity.END;
        playBarIcon = new ImageButton(mActivity);
        playBarIcon.setLayoutParams(iconParams);
        playBarIcon.setBackgroundColor(Color.TRANSPARENT);
        playBarIcon.setPadding(width * 43 / 1080, width * 43 / 1080, width * 43 / 1080, width * 43 / 1080);
        playBarIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Uses the same handler as the large play button in the expanded view.
        playBarIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickPlay();
            }
        });
        playBarIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.playBarMinPlayIcon));
        playBarFrame.addView(playBarIcon);
        addView(playBarFrame);
    }


    /**
     * Builds the expanded header: collapse button, centered title and like button. It is laid out
     * below playBarFrame with a statusBarHeight margin, so when onSliding pushes the mini bar up
     * by its full height, the header ends directly under the status bar.
     */
    public void renderActionBar() {
        // Action Bar
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , playBarHeight);
        params.topMargin = statusBarHeight;
        params.addRule(RelativeLayout.BELOW, playBarFrame.getId());
        actionBarView = new FrameLayout(mActivity);
        actionBarView.setLayoutParams(params);

        int titleHeight = (int) Utils.getUnitSize(mActivity) / 2;

        FrameLayout.LayoutParams actionIconParams = new FrameLayout.LayoutParams(playBarHeight, playBarHeight);
        actionIconParams.gravity = Gravity.CENTER_VERTICAL;
        actionIconParams.leftMargin = width * 15 / 1080;
        ImageButton dropIcon = new ImageButton(mActivity);
        dropIcon.setLayoutParams(actionIconParams);
        dropIcon.setBackgroundColor(Color.TRANSPARENT);
        dropIcon.setPadding(
                actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        dropIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        dropIcon.setContentDescription(mActivity.getString(R.string.desc_acc_dropdown));
        dropIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        dropIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.playBarDropIcon));
        actionBarView.addView(dropIcon);

        // Peek Title
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(width -
                playBarHeight * 2, titleHeight);
        // The title width leaves one playBarHeight slot at each end for the icons: with width 1080
        // and playBarHeight 168, it is 1080 - 336 = 744 px.
        titleParams.gravity = Gravity.CENTER;
        TextView titleTv = new TextView(mActivity);
        titleTv.setLayoutParams(titleParams);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setText(getResources().getString(R.string.NOW_PLAYING));
        titleTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.playBar_textColor));
        titleTv.setTypeface(boldFont);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Utils.getUnitSize(mActivity) * 6 / 8 * 0.53f);
        actionBarView.addView(titleTv);

        FrameLayout.LayoutParams favoriteIconParams = new FrameLayout.LayoutParams(playBarHeight, playBarHeight);
        favoriteIconParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        favoriteIconParams.leftMargin = width * 15 / 1080;
        likeIcon = new ImageButton(mActivity);
        likeIcon.setLayoutParams(favoriteIconParams);
        likeIcon.setBackgroundColor(Color.TRANSPARENT);
        likeIcon.setPadding(actionHeight / 3, actionHeight / 3,
                actionHeight / 3, actionHeight / 3);
        likeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Flips the flag through onFavoriteChange first, so isLiked already holds the new value
        // when it is saved and sent on. The activity is told only when there is a non-empty media
        // id.
        likeIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                onFavoriteChange(!isLiked);
                MediaItemHelper.updateFavoriteFieldAndSession(description, isLiked, mActivity);

                if (description != null) {
                    if (!Utils.isEmpty(description.getMediaId())) {
                        mActivity.onFavoriteChange(description.getMediaId(), isLiked);
                    }
                }
            }
        });

        // The initial icon and spoken label reflect the restored liked flag.
        if (isLiked) {
            likeIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.likeActiveIcon));
            if (description != null)
                likeIcon.setContentDescription(description.getTitle() + " " +
                        mActivity.getString(R.string.desc_acc_selected_favorite_icon));
        } else {
            likeIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.likePassiveIcon));
            if (description != null)
                likeIcon.setContentDescription(description.getTitle() + " " +
                        mActivity.getString(R.string.desc_acc_unselected_favorite_icon));
        }
        actionBarView.addView(likeIcon);
        addView(actionBarView);
    }

    /**
     * Builds the expanded body below the header. The art frame holds the artwork with a hidden
     * sleep countdown under it. A controls frame holds the record and more buttons, station and
     * song names, an optional lyrics link, the back/play/next row and the volume bar. Landscape
     * puts the art on the left and the controls in a width-wide column on the right; portrait
     * stacks them.
     */
    public void renderContainer() {
        // Container
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        // A top margin of actionBarHeight starts the body just under the expanded header.
        containerParams.topMargin = actionBarHeight;
        containerParams.addRule(RelativeLayout.ALIGN_BOTTOM);
        container = new RelativeLayout(mActivity);
        container.setLayoutParams(containerParams);
        addView(container);

        RelativeLayout.LayoutParams playBarArtViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Configuration.ORIENTATION_LANDSCAPE == Utils.getOrientation(mActivity)) {
            playBarArtViewParams.leftMargin = width * 20 / 1080;
        } else
            playBarArtViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        FrameLayout playBarArtFrame = new FrameLayout(mActivity);
        playBarArtFrame.setId(R.id.playbar_artFrame);
        playBarArtFrame.setLayoutParams(playBarArtViewParams);
        container.addView(playBarArtFrame);

        playBarArtView = new PlayBarArtView(mActivity);
        playBarArtFrame.addView(playBarArtView);

        FrameLayout.LayoutParams countDownParams = new FrameLayout.LayoutParams(width * 245 /
                1080, width * 70 / 1080);
        countDownParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Places the countdown just under the art view's bottom edge, read right after that view
        // is created.
        countDownParams.topMargin = Utils.getBottom(playBarArtView) + width * 30 / 1080;
        countDownFrame = new FrameLayout(mActivity);
        countDownFrame.setLayoutParams(countDownParams);
        playBarArtFrame.addView(countDownFrame);

        FrameLayout.LayoutParams imageCountDownParams = new FrameLayout.LayoutParams(width * 50 /
                1080, width * 45 / 1080);
        imageCountDownParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ImageView imageCountDown = new ImageView(mActivity);
        imageCountDown.setLayoutParams(imageCountDownParams);
        imageCountDown.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.playBarSleepIcon));
        countDownFrame.addView(imageCountDown);

        FrameLayout.LayoutParams timeTvParams = new FrameLayout.LayoutParams(width * 200 /
                1080, width * 70 / 1080);
        timeTvParams.gravity = Gravity.CENTER_VERTICAL;
        timeTv = new TextView(mActivity);
        timeTv.setLayoutParams(timeTvParams);
        timeTv.setTypeface(regularFont);
        timeTv.setText("");
        timeTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.playBar_textColor));
        timeTv.setGravity(Gravity.CENTER);
        timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Utils.getUnitSize(mActivity) * 5 / 8 * 0.53f);
        countDownFrame.addView(timeTv);

        // Stays hidden until renderSleepMode finds sleep mode on.
        countDownFrame.setVisibility(View.INVISIBLE);


        RelativeLayout.LayoutParams pull = null;
        if (Configuration.ORIENTATION_LANDSCAPE == Utils.getOrientation(mActivity)) {
            pull = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            pull.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            pull = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT);
            pull.addRule(RelativeLayout.BELOW, playBarArtFrame.getId());
            // A small negative margin lets the controls overlap the art frame by 10/1080 of the
            // width.
            pull.topMargin = -width * 10 / 1080;
        }
        FrameLayout pullScrollArtFrame = new FrameLayout(mActivity);
        pullScrollArtFrame.setLayoutParams(pull);
        container.addView(pullScrollArtFrame);

        FrameLayout.LayoutParams recordParams = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        recordParams.leftMargin = width * 30 / 1080;
        recordIcon = new ImageButton(mActivity);
        recordIcon.setLayoutParams(recordParams);
        recordIcon.setBackgroundColor(Color.TRANSPARENT);
        recordIcon.setPadding(actionHeight / 5,
                actionHeight / 5, actionHeight / 5, actionHeight / 5);
        recordIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        recordIcon.setAlpha(0.9f);
        recordIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.playBarRecordIcon));
        recordIcon.setContentDescription(mActivity.getString(R.string.desc_acc_record));

        // When no recording is running, asks the activity to show its start-record dialog. While
        // recording, the same button pauses playback through the transport controls.
        recordIcon.setOnClickListener(view -> {
            if (!Recorder.isRec) {
                mActivity.showStartRecordDialog();
            } else
                mActivity.getMediaResourcesManager().transportControlsPause();
        });
        pullScrollArtFrame.addView(recordIcon);

        // The station name width leaves room for the record and more buttons and their margins:
        // with width 1080 and actionHeight 150, it is 1080 - (300 + 128) = 652 px.
        FrameLayout.LayoutParams radioNameParams = new FrameLayout.LayoutParams(
                width - (actionHeight * 2 + width * 128 / 1080), actionHeight);
        radioNameParams.gravity = Gravity.CENTER_HORIZONTAL;
        radioNameTv = new TextView(mActivity);
        radioNameTv.setLayoutParams(radioNameParams);
        radioNameTv.setText("");
        radioNameTv.setSingleLine();
        radioNameTv.setEllipsize(TextUtils.TruncateAt.END);
        radioNameTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.playBar_textColor));
        radioNameTv.setTypeface(Typeface.DEFAULT_BOLD);
        radioNameTv.setGravity(Gravity.CENTER);
        radioNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Utils.getUnitSize(mActivity) * 7 / 8 * 0.45f);
        pullScrollArtFrame.addView(radioNameTv);

        FrameLayout.LayoutParams moreParams = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        moreParams.gravity = Gravity.END;
        moreParams.rightMargin = width * 30 / 1080;
        moreIcon = new ImageButton(mActivity);
        moreIcon.setLayoutParams(moreParams);
        moreIcon.setPadding(actionHeight / 5, actionHeight / 5,
                actionHeight / 5, actionHeight / 5);
        moreIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        moreIcon.setBackgroundColor(Color.TRANSPARENT);
        moreIcon.setContentDescription(mActivity.getString(R.string.desc_acc_more));
        moreIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupMenu();
            }
        });
        moreIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.playBarMoreIcon));
        pullScrollArtFrame.addView(moreIcon);
        // Song name TV
        FrameLayout.LayoutParams songNameParams = new FrameLayout.LayoutParams(width *
                4 / 5, width * 120 / 1080);
        songNameParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Placed one actionHeight down, under the row holding the record button, station name and
        // more button.
        songNameParams.topMargin = actionHeight;
        songNameTv = new TextView(mActivity);
        songNameTv.setLayoutParams(songNameParams);
        songNameTv.setText("");
        songNameTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        songNameTv.setSingleLine(true);
        songNameTv.setMarqueeRepeatLimit(-1);
        songNameTv.setSelected(true);
        songNameTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.playBar_textColor));
        songNameTv.setGravity(Gravity.CENTER);
        songNameTv.setTypeface(semiBoldFont);
        songNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Utils.getUnitSize(mActivity) * 5 / 8 * 0.6f);
        pullScrollArtFrame.addView(songNameTv);

        // The lyrics link is created only on Lollipop and later. Below that lyricseaTv stays null,
        // so every later use checks for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FrameLayout.LayoutParams checkLyricseaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            checkLyricseaParams.gravity = Gravity.CENTER_HORIZONTAL;
            checkLyricseaParams.topMargin = Utils.getBottom(songNameTv);
            lyricseaTv = new TextView(mActivity);
            lyricseaTv.setLayoutParams(checkLyricseaParams);
            lyricseaTv.setPadding(width * 10 / 1080, width * 10 / 1080, width * 10 / 1080, width * 10 / 1080);
            lyricseaTv.setText("< " + mActivity.getString(R.string.SEE_LYRICS) + " >");
            lyricseaTv.setSingleLine();
            lyricseaTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.playBar_songTextColor));
            lyricseaTv.setTypeface(semiBoldFont);
            lyricseaTv.setGravity(Gravity.CENTER);
            lyricseaTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    Utils.getUnitSize(mActivity) * 5 / 8 * 0.45f);
            lyricseaTv.setVisibility(View.INVISIBLE);
            lyricseaTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Uses the displayed song text as the query. If the lyrics app is installed,
                    // an empty text does nothing; otherwise the text is URL-encoded into that
                    // app's search link. Without the app, a web page is opened instead.
                    String song = songNameTv.getText().toString();

                    if (Utils.isPackageInstalled("com.lyricsea", mActivity.getPackageManager())) {
                        if (Utils.isEmpty(song)) {
                            return;
                        }
                        // UTF-8 is always supported by the platform, so the catch exists only
                        // because encode declares the checked exception.
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("lyricsea://search?q=" + URLEncoder.encode(song, "UTF-8")));
                            mActivity.startActivity(i);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://smarturl.it/qlhdr7"));
                        mActivity.startActivity(myIntent);
                    }

                }
            });
            pullScrollArtFrame.addView(lyricseaTv);
        }
        // Play Frame
        FrameLayout.LayoutParams playFrameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, width * 440 / 1080);
        // The row is 440/1080 of the width tall. The centre play frame is 280 units wide, and back
        // and next sit 180 units in from each side.
        playFrameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        playFrameParams.bottomMargin = width * 90 / 1080;
        playFrame = new FrameLayout(mActivity);
        playFrame.setLayoutParams(playFrameParams);
        pullScrollArtFrame.addView(playFrame);

        FrameLayout.LayoutParams backIconParams = new FrameLayout.LayoutParams(width * 120 /
                1080, width * 120 / 1080);
        backIconParams.gravity = Gravity.CENTER_VERTICAL;
        backIconParams.leftMargin = width * 180 / 1080;
        ImageView backIcon = new ImageView(mActivity);
        backIcon.setLayoutParams(backIconParams);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setContentDescription(mActivity.getString(R.string.desc_acc_previous));
        backIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickBack();
            }
        });
        backIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.playBarPreviousIcon));
        playFrame.addView(backIcon);

        FrameLayout.LayoutParams playImageFrameParams = new FrameLayout.LayoutParams(width * 280 /
                1080, width * 280 / 1080);
        playImageFrameParams.gravity = Gravity.CENTER;
        // Holds whichever of playIcon, bigLoadingView or recordAnimationView that renderPlayPause
        // or startRecordAnimation puts in. Tapping it toggles play, like the mini button.
        playImageFrame = new FrameLayout(mActivity);
        playImageFrame.setLayoutParams(playImageFrameParams);
        playImageFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickPlay();
            }
        });

        FrameLayout.LayoutParams playIconParams = new FrameLayout.LayoutParams(width * 120 /
                1080, width * 120 / 1080);
        playIconParams.gravity = Gravity.CENTER;
        playIcon = new ImageView(mActivity);
        playIcon.setLayoutParams(playIconParams);
        playIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.playBarMaxPlayIcon));
        if (description != null)
            playIcon.setContentDescription(description.getTitle() + " " +
                    mActivity.getString(R.string.desc_acc_start));
        else
            playIcon.setContentDescription(mActivity.getString(R.string.desc_acc_start));
        playImageFrame.addView(playIcon);
        playFrame.addView(playImageFrame);

        FrameLayout.LayoutParams nextIconParams = new FrameLayout.LayoutParams(width * 120 /
                1080, width * 120 / 1080);
        nextIconParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        nextIconParams.rightMargin = width * 180 / 1080;
        ImageView nextIcon = new ImageView(mActivity);
        nextIcon.setLayoutParams(nextIconParams);
        nextIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        nextIcon.setContentDescription(mActivity.getString(R.string.desc_acc_next));
        nextIcon.setOnClickListener(view -> clickNext());
        nextIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.playBarNextIcon));
        playFrame.addView(nextIcon);

        // A restored station title shows here as well as in the mini bar.
        if (isActive)
            radioNameTv.setText(description.getTitle().toString());
        // Volume bar
        FrameLayout.LayoutParams volumeParams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        volumeParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        volumeParams.setMargins(width * 120 / 1080, 0, width * 120 / 1080, width * 95 / 1080);

        // Built with the widget's builder. The thumb and progress use the selected-tab colour, and
        // the track uses the normal-tab colour.
        volumeSeekBar = IndicatorSeekBar
                .with(mActivity)
                .showIndicatorType(0)
                .thumbColor(Utils.getThemeColor(getContext(), R.attr.tabLayout_selectedTabTextColor))
                .thumbSize(18)
                .trackRoundedCorners(true)
                .trackProgressColor(Utils.getThemeColor(getContext(), R.attr.tabLayout_selectedTabTextColor))
                .trackProgressSize(7)
                .trackBackgroundColor(Utils.getThemeColor(getContext(), R.attr.tabLayout_normalTabTextColor))
                .trackBackgroundSize(5)
                .build();
        volumeSeekBar.setLayoutParams(volumeParams);
        volumeSeekBar.setContentDescription(mActivity.getString(R.string.desc_acc_volume_bar));
        volumeSeekBar.setFocusable(true);
        volumeSeekBar.setFocusableInTouchMode(false);
        volumeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only changes flagged fromUser are written to the system volume, so progress set
                // from code is not applied back as a volume change.
                if (seekParams.fromUser) {
                    AudioManager audioManager = mActivity.getAudioManager();
                    if (audioManager != null) {
                        // Progress is used directly as the music-stream volume index, which works
                        // because the bar's max is set to that stream's max below. Flag 0 asks for
                        // no system volume UI.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekParams.progress, 0);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        pullScrollArtFrame.addView(volumeSeekBar);
        AudioManager audioManager = mActivity.getAudioManager();
        // Without an audio manager, the bar keeps the builder's default range and position.
        if (audioManager != null) {
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * Mirrors an external music-stream volume index onto the bar. Call it only after render() has
     * created the bar.
     */
    public void onChangeVolume(int i) {
        volumeSeekBar.setProgress(i);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mActivity = (MainActivity) getContext();
        mIsOnAttach = true;
        renderSleepMode();

        if (metadata != null)
            handleMetadataChanged(getMetadata());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Once this is false, countdown ticks cancel their timer and new metadata no longer starts
        // image loads.
        mIsOnAttach = false;
        super.onDetachedFromWindow();
    }

    /**
     * While the activity reports sleep mode on, shows the countdown and runs it once per second
     * from the activity's remaining time. Otherwise it stops any timer and hides the frame.
     */
    public void renderSleepMode() {

        if (mActivity == null)
            return;

        if (mActivity.getmIsOnOpenSleepMode()) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(mActivity.getSleepModeRemainingTime(), 1000) {
                public void onTick(long millisUntilFinished) {
                    // A tick that arrives after detach cancels the timer instead of touching
                    // views.
                    if (mIsOnAttach)
                        timeTv.setText(Utils.getRemainingTimeToStr(millisUntilFinished));
                    else
                        countDownTimer.cancel();
                }

                public void onFinish() {
                    if (mIsOnAttach)
                        countDownFrame.setVisibility(INVISIBLE);
                    else
                        countDownTimer.cancel();
                }
            }.start();
            countDownFrame.setVisibility(VISIBLE);
            // Sets the text at once so the label is not empty while waiting for the first tick.
            timeTv.setText(Utils.getRemainingTimeToStr(mActivity.getSleepModeRemainingTime()));
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownFrame.setVisibility(INVISIBLE);
        }

    }

    /**
     * Applies new playback metadata. It notifies the activity and art view of a station change and
     * remembers the previous id if it was playing. It then updates images, titles and song lines,
     * starts an art lookup for songs without art, and re-reads the liked state. It must run after
     * render().
     */
    public void handleMetadataChanged(MediaMetadataCompat metadata) {

        // Metadata means playback has started, so the transport buttons stop replaying the saved
        // list.
        isFirst = false;
        isActive = true;

        // Items whose MEDIA_PARENT_ID is __RECORD__ are recordings. They skip station-change
        // notices to the activity, art lookups, and the like and record buttons.
        boolean is__RECORD__ = "__RECORD__".equals(metadata.getString("MEDIA_PARENT_ID"));

        // The art view is told only when a previous id is set and differs from the new one. The
        // activity is told for every non-record item except when a previous description exists
        // with a null id. For example, a first item (description null) and the same id arriving
        // again both reach the second branch and call onChangeRadio.
        if (description != null && description.getMediaId() != null
                && !description.getMediaId().equals(metadata.getDescription().getMediaId())) {
            if (!is__RECORD__)
                mActivity.onChangeRadio();
            playBarArtView.onChangeRadio();
        } else if ((description == null || description.getMediaId() != null) && !is__RECORD__) {
            mActivity.onChangeRadio();
        }

        this.metadata = metadata;

        // Reads the old description before it is replaced below, storing its id as the last media
        // only if the last known state was playing (1).
        if (description != null)
            if (mPlayMediaState == 1)
                mActivity.setLastMediaId(description.getMediaId());
        description = metadata.getDescription();
        mActivity.setActiveMediaId(description.getMediaId());

        likeIcon.setVisibility(is__RECORD__ ? INVISIBLE : VISIBLE);
        recordIcon.setVisibility(is__RECORD__ ? INVISIBLE : VISIBLE);

        // A non-empty artUrl drives both the mini image (decoded at 200 px) and the large art
        // view. Otherwise the mini image falls back to the description's icon URI. Both loads need
        // the view attached.
        if (!Utils.isEmpty(metadata.getString("artUrl"))) {
            if (mIsOnAttach) {
                GlideApp.with(this)
                        .asBitmap()
                        .load(metadata.getString("artUrl"))
                        .error(R.drawable.default_album_cover_small)
                        .override(200)
                        .into(playBarImage);

                playBarArtView.renderImage(metadata.getString("artUrl"));
            }
        } else {
            if (mIsOnAttach) {
                GlideApp.with(this)
                        .asBitmap()
                        .load(description.getIconUri().toString())
                        .error(R.drawable.default_album_cover_small)
                        .into(playBarImage);
            }
        }

        channelNameTv.setText(description.getTitle());
        radioNameTv.setText(description.getTitle());

        mActivity.visiblePlayBar(true);

        // Without a subtitle, the title sits alone lower down (50 units) and the song lines and
        // lyrics link are cleared. With a subtitle, the title moves up to 10 units so the song
        // line fits beneath it.
        if (Utils.isEmpty(description.getSubtitle())) {
            Utils.setViewTopMargin(channelNameTv, width * 50 / 1080);
            playingMusicTv.setText("");
            songNameTv.setText("");
            if (lyricseaTv != null)
                lyricseaTv.setVisibility(View.INVISIBLE);
        } else {
            Utils.setViewTopMargin(channelNameTv, width * 10 / 1080);
            playingMusicTv.setText(description.getSubtitle().toString());
            songNameTv.setText(description.getSubtitle().toString());
            if (lyricseaTv != null)
                lyricseaTv.setVisibility(View.VISIBLE);
            // Look up album art if none was provided
            if (!is__RECORD__ && Utils.isEmpty(metadata.getString("artUrl"))) {
                // Looks up art only for a new subtitle that splits on '-' into at least two parts,
                // such as 'Artist - Song'. Before the lookup, the song is saved to history with
                // the IMAGE_DEFAULT placeholder, and an open Discover list is refreshed.
                if (!iTunesImageRequest.equals(description.getSubtitle().toString()))
                    if (description.getSubtitle().toString().split("-").length > 1) {
                        try {
                            song = new JSONObject();
                            song.put("title", description.getTitle());
                            song.put("subTitle", description.getSubtitle().toString());
                            song.put("albumArtUrl", "IMAGE_DEFAULT");
                            MediaItemHelper.updateLastSongFromSession(song, mActivity);
                            if (mActivity.getCurrentFragment() instanceof DiscoverFragment) {
                                DiscoverFragment fragment = (DiscoverFragment) mActivity.getCurrentFragment();
                                fragment.getLastSongs();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getImageUrlFromITunnes(description.getSubtitle().toString(),
                                metadata.getString("MEDIA_PARENT_ID"));
                    }
            }
        }

        // Recordings leave the last lookup key untouched. Other items store their subtitle, or
        // empty when there is none, so the same song arriving again is skipped.
        if (!is__RECORD__) {
            iTunesImageRequest = Utils.isEmpty(description.getSubtitle()) ? "" :
                    description.getSubtitle().toString();
        }

        // The liked state is re-read from storage for the new media id instead of keeping the
        // previous flag.
        isLiked = MediaItemHelper.checkFavori(description.getMediaId(), mActivity);
        if (isLiked) {
            likeIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.likeActiveIcon));
            if (description != null)
                likeIcon.setContentDescription(description.getTitle() + " " +
                        mActivity.getString(R.string.desc_acc_selected_favorite_icon));
        } else {
            likeIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.likePassiveIcon));
            if (description != null)
                likeIcon.setContentDescription(description.getTitle() + " " +
                        mActivity.getString(R.string.desc_acc_unselected_favorite_icon));
        }
    }

    public MediaDescriptionCompat getDescription() {
        return description;
    }

    public MediaMetadataCompat getMetadata() {
        return metadata;
    }

    /**
     * Looks up album art for a dash-separated subtitle on the shared API executor and stores the
     * result on the captured song entry. Then, on the UI thread, it asks OpenRadioService to
     * update the metadata image if the same media is still current. hashCode is passed through as
     * the media parent id.
     */
    public void getImageUrlFromITunnes(String subtitle, final String hashCode) {

        iTunesImageRequest = subtitle;

        // Only the first two '-' pieces are used. For example, 'Artist - Song' encodes its pieces
        // as 'Artist+' and '+Song' and joins them with '+', giving 'Artist+++Song'.
        final String parts[] = subtitle.split("-");

        if (parts.length < 2)
            return;

        // Captures the media id and the current song object now, because both fields may change
        // before the background task finishes.
        songMediaId = description.getMediaId();
        final JSONObject song = this.song;

        AppUtils.API_CALL_EXECUTOR.submit(() -> {
            final APIServiceProvider apiServiceProvider = new APIServiceProviderImpl(mActivity.getApplicationContext(),
                    new JSONDataParserImpl());
            try {

                String iTunesImageUrl = apiServiceProvider.getITunnesImageUrl(
                        new HTTPDownloaderImpl(), UrlBuilder.getITunnesImageUrl(
                                URLEncoder.encode(parts[0], "UTF-8") + "+" +
                                        URLEncoder.encode(parts[1], "UTF-8")));
                // An empty or 'error' reply is stored as an empty URL.
                if (Utils.isEmpty(iTunesImageUrl) || "error".equals(iTunesImageUrl))
                    iTunesImageUrl = "";
                // put returns the same JSONObject, so the entry passed on already carries the new
                // albumArtUrl.
                MediaItemHelper.updateSong(song.put("albumArtUrl", iTunesImageUrl), mActivity,"albumArtUrl");
                final String url = iTunesImageUrl;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (description == null)
                            return;

                        // Pushes the image only if the media that started the lookup is still
                        // current, then clears songMediaId so the image is pushed once.
                        if (!Utils.isEmpty(songMediaId)) {
                            if (songMediaId.equals(description.getMediaId())) {
                                songMediaId = "";
                                // From Android O the service is started with
                                // startForegroundService, which expects it to call startForeground
                                // soon after; older versions use startService.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    mActivity.startForegroundService(
                                            OpenRadioService.makeUpdateMetadataImageIntent(mActivity,
                                                    MediaItemHelper.buildMediaMetadataFromMediaDescriptionCompat(
                                                            description, url, hashCode)));
                                else
                                    mActivity.startService(
                                            OpenRadioService.makeUpdateMetadataImageIntent(mActivity,
                                                    MediaItemHelper.buildMediaMetadataFromMediaDescriptionCompat(description,
                                                            url, hashCode)));
                            }
                        }
                        // The Discover list is refreshed whether or not the image was pushed.
                        if (mActivity.getCurrentFragment() instanceof DiscoverFragment) {
                            DiscoverFragment fragment = (DiscoverFragment) mActivity.getCurrentFragment();
                            fragment.getLastSongs();
                        }
                    }
                });
            } catch (Exception e) {
            }

        });
    }

    /**
     * Returns the same value as isActive(): true once a saved station or any metadata exists.
     */
    public boolean isVisible() {
        return isActive;
    }

    /**
     * Shows the control for a play-state code and stores the code in mPlayMediaState. -1 shows
     * play icons, 1 shows stop icons (or a blank mini button while recording), and any other code
     * shows the loading indicators in both bars.
     */
    public void renderPlayPause(int state) {

        mPlayMediaState = state;

        // Clears the previous indicators first, because a view that still has a parent cannot be
        // added again. The clear is skipped while recording and playing, so the record animation
        // from startRecordAnimation stays in place.
        if (!Recorder.isRec || state != 1) {
            playImageFrame.removeAllViewsInLayout();
            playBarFrame.removeView(smallLoadingView);
            playBarFrame.removeView(smallRecordAnimationView);
        }

        if (state == -1) {
            playBarIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.playBarMinPlayIcon));
            playIcon.setImageDrawable(getResources().getDrawable(
                    Utils.getThemeDrawableId(mActivity,R.attr.playBarMaxPlayIcon)));
            playImageFrame.addView(playIcon);
            if (description != null) {
                playBarIcon.setContentDescription(description.getTitle() + " " +
                        mActivity.getString(R.string.desc_acc_start));
                playIcon.setContentDescription(description.getTitle() + " " +
                        mActivity.getString(R.string.desc_acc_start));
            } else {
                playIcon.setContentDescription(mActivity.getString(R.string.desc_acc_start));
                playBarIcon.setContentDescription(mActivity.getString(R.string.desc_acc_start));
            }
        } else if (state == 1) {
            if (!Recorder.isRec) {
                playBarIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.playBarMinStopIcon));
                playIcon.setImageDrawable(getResources().getDrawable(
                        Utils.getThemeDrawableId(mActivity,R.attr.playBarMaxStopIcon)));
                playImageFrame.addView(playIcon);
                if (description != null) {
                    playBarIcon.setContentDescription(description.getTitle() + " " +
                            mActivity.getString(R.string.desc_acc_stop));
                    playIcon.setContentDescription(description.getTitle() + " " +
                            mActivity.getString(R.string.desc_acc_stop));
                } else {
                    playIcon.setContentDescription(mActivity.getString(R.string.desc_acc_stop));
                    playBarIcon.setContentDescription(mActivity.getString(R.string.desc_acc_stop));
                }
            } else {
                // While recording, the small record animation in the mini bar stands in for the
                // icon.
                playBarIcon.setImageResource(android.R.color.transparent);
            }
        } else {
            playBarIcon.setImageResource(android.R.color.transparent);
            playImageFrame.addView(bigLoadingView);
            playBarFrame.addView(smallLoadingView);
            if (description != null) {
                bigLoadingView.setContentDescription(description.getTitle() + " " +
                        mActivity.getString(R.string.desc_acc_buffering));
                smallLoadingView.setContentDescription(description.getTitle() + " " +
                        mActivity.getString(R.string.desc_acc_buffering));
            } else {
                bigLoadingView.setContentDescription(mActivity.getString(R.string.desc_acc_buffering));
                smallLoadingView.setContentDescription(mActivity.getString(R.string.desc_acc_buffering));
            }
        }
    }

    /**
     * Opens the more menu anchored to moreIcon, themed through a ContextThemeWrapper. Share sends
     * a plain-text recommendation through a chooser, and sleep mode is handed to the activity.
     * Every item reports the click as consumed.
     */
    public void popupMenu() {
        if (popup == null) {
            Context wrapper = new ContextThemeWrapper(mActivity, Utils.getThemeDrawableId(mActivity, R.attr.popupMenuStyle));
            popup = new PopupMenu(wrapper, moreIcon);
            popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {

                        case R.id.share:

                            try {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_SUBJECT, " Bravetor");
                                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.RECOMMEND) + "\n"
                                        + "https://play.google.com/store/apps/details?id=com.bravetor.radio&hl=tr");
                                mActivity.startActivity(Intent.createChooser(intent, "Bravetor" + getResources().getString(R.string.SHARE)));

                            } catch (Exception e) {
                                e.toString();
                            }
                            return true;

                        case R.id.sleepMode:
                            mActivity.openSleepMode();
                            return true;

                        default:
                            return true;
                    }
                }
            });
        }
        // The menu is not shown once the activity has passed onSaveInstanceState.
        if (!mActivity.getmIsOnSaveInstancePassed())
            popup.show();
    }

    /**
     * Records only while playing (state 1); otherwise it shows a toast and returns. The activity's
     * legal-policy check must pass. Then, when isWriteStoragePermissionGranted(1) returns false
     * and metadata exists, the record folder is created if missing and the service is started with
     * a record intent for the current metadata.
     */
    public void startRecord() {
        if (mPlayMediaState != 1) {
            Toast.makeText(mActivity, "Radyo başlatıp tekrar deneyin.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mActivity.isRecordLegalPoliceGranted())
            return;
        if (!mActivity.isWriteStoragePermissionGranted(1)) {
            if (metadata != null) {
                File file = new File(Constants.RECORD_PATH);
                if (!file.isDirectory())
                    file.mkdirs();
                mActivity.startService(OpenRadioService.makeStartRecordIntent(mActivity, metadata, 4));
            }
        }
    }

    /**
     * Replaces the play button with the large record animation and the mini icon with the small
     * one. The small view is removed before being added so it is never added while it still has a
     * parent.
     */
    public void startRecordAnimation() {
        playImageFrame.removeAllViewsInLayout();
        playImageFrame.addView(recordAnimationView);
        playBarFrame.removeView(smallRecordAnimationView);
        playBarIcon.setImageResource(android.R.color.transparent);
        playBarFrame.addView(smallRecordAnimationView);
    }

    /**
     * Ends the current recording. It writes out the audio file and stores the duration on the
     * record entry keyed by the start time in milliseconds. It then clears the recorder and shows
     * the stop dialog with the saved title and subtitle.
     */
    public void stopRecord() {
        Date dateStart = new Date();
        dateStart.setTime(Recorder.date);

        MediaCodecAudioRenderer.writeFile();

        Map<TimeUnit, Long> diff = Utils.computeDiff(dateStart, new Date());
        // Pads single-digit minute and second values with a zero: 3 and 7 give '03:07', and 12 and
        // 45 give '12:45'.
        String duration = ((String.valueOf(diff.get(TimeUnit.MINUTES)).length() == 1) ? "0" : "") +
                diff.get(TimeUnit.MINUTES) + ":" +
                ((String.valueOf(diff.get(TimeUnit.SECONDS)).length() == 1) ? "0" : "") +
                diff.get(TimeUnit.SECONDS);

        MediaItemHelper.updateRecordByIdFromSession(String.valueOf(dateStart.getTime()), null, null, null,
                true, duration,
                Recorder.FREQ, 1, mActivity);
        Recorder.flush();

        // The entry is looked up with the same start-time key used for the update above.
        JSONObject _song = MediaItemHelper.getRecordById(mActivity, String.valueOf(dateStart.getTime()));

        if (_song == null)
            return;

        String title, subTitle;

        try {

            // Missing fields fall back to a fixed title, and to the record label plus the start
            // time.
            title = _song.has("title") ? _song.getString("title") : "BraveTor";
            subTitle = _song.has("subTitle") ? _song.getString("subTitle") :
                    mActivity.getString(R.string.RECORD) + " - " + dateStart.getTime();

            mActivity.showStopRecordDialog(String.valueOf(dateStart.getTime()),
                    title, subTitle, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the mini bar up in step with the panel. Offset 0 keeps margin 0 and offset 1 gives
     * -playBarHeight; with playBarHeight 168, an offset of 0.5 gives -84. The header follows
     * because it is laid out below this frame.
     */
    public void onSliding(float slideOffset) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                playBarFrame.getLayoutParams();
        params.topMargin = -(int) (slideOffset * playBarHeight);
        playBarFrame.setLayoutParams(params);
    }

    public void onPanelStateChanged(SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        // On expansion, a native ad is loaded only for non-subscribers, and only when the art view
        // asks for one.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED)
            if (!AdMob.getAdFeeSubscribedStatus() &&
                    playBarArtView.getNeedNativeAd()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playBarArtView.loadAd();
                    }
                });
            }

        // The new state is stored and forwarded to the art view on every change, not only on
        // expansion.
        panelState = newState;
        mIsExpanded = panelState == SlidingUpPanelLayout.PanelState.EXPANDED;
        playBarArtView.onExpanded(mIsExpanded);
    }

    /**
     * When expanded, restores the fully slid position of the mini bar, for example after the view
     * is rebuilt. Passing false only updates the flag and leaves the margin unchanged.
     */
    public void refreshPositionToPlayBarFrame(Boolean mIsExpanded) {
        this.mIsExpanded = mIsExpanded;
        if (mIsExpanded) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    playBarFrame.getLayoutParams();
            params.topMargin = -playBarHeight;
            playBarFrame.setLayoutParams(params);
        }
    }


    /**
     * Before any playback, starts the saved list at its first item. Afterwards, it skips to the
     * previous item through the activity.
     */
    public void clickBack() {

        if (isFirst) {
            List<MediaBrowserCompat.MediaItem> list = MediaItemHelper.getLastPlayedMediaItems(mActivity);
            mActivity.playRadio(list, 0);
            isFirst = false;
            return;
        }
        mActivity.skipToPrevious();
    }

    public void clickPlay() {

        // The first press replays the saved last-played list from index 0 instead of toggling.
        if (isFirst) {
            List<MediaBrowserCompat.MediaItem> list = MediaItemHelper.getLastPlayedMediaItems(mActivity);
            mActivity.playRadio(list, 0);
            isFirst = false;
            return;
        }

        // A missing playback state counts as STATE_NONE, which starts playback. Paused, stopped,
        // none and error all play, playing pauses, and other states such as buffering are ignored.
        final int playbarState = (mActivity.mPlaybackState == null) ?
                PlaybackStateCompat.STATE_NONE : mActivity.mPlaybackState.getState();
        if (playbarState == PlaybackStateCompat.STATE_PAUSED || playbarState == PlaybackStateCompat.STATE_STOPPED
                || playbarState == PlaybackStateCompat.STATE_NONE || playbarState == PlaybackStateCompat.STATE_ERROR) {
            mActivity.getMediaResourcesManager().transportControlsPlay();
        } else if (playbarState == PlaybackStateCompat.STATE_PLAYING) {
            mActivity.getMediaResourcesManager().transportControlsPause();
        }
    }

    public void clickNext() {
        // The first press starts the saved list at index 1 when it has more than one item, and at
        // 0 otherwise. Later presses skip to the next item.
        if (isFirst) {
            List<MediaBrowserCompat.MediaItem> songs = MediaItemHelper.getLastPlayedMediaItems(
                    mActivity);
            mActivity.playRadio(songs, songs.size() <= 1 ? 0 : 1);
            isFirst = false;
            return;
        }
        mActivity.skipToNext();
    }

    /**
     * Updates the flag and, when the current description has a media id, the like icon and its
     * spoken label. The flag is set even when there is no description.
     */
    public void onFavoriteChange(boolean isLiked) {

        this.isLiked = isLiked;

        if (description == null)
            return;

        if (!Utils.isEmpty(description.getMediaId())) {

            int imageRes = isLiked ?
                    Utils.getThemeDrawableId(mActivity,R.attr.likeActiveIcon) :
                    Utils.getThemeDrawableId(mActivity,R.attr.likePassiveIcon);

            GlideApp.with(this)
                    .asDrawable()
                    .load(imageRes)
                    .into(likeIcon);
            likeIcon.setContentDescription(description.getTitle() + " " +
                    (isLiked ? mActivity.getString(R.string.desc_acc_selected_favorite_icon) :
                            mActivity.getString(R.string.desc_acc_unselected_favorite_icon)));
        }
    }

    /**
     * Applies a favorite change made elsewhere only when its id matches the shown media. It first
     * writes the change into the description, then updates the icon.
     */
    public void onFavoriteChange(String id, boolean isLiked) {

        if (Utils.isEmpty(id))
            return;

        if (description == null)
            return;

        if (id.equals(description.getMediaId())) {
            MediaItemHelper.updateFavoriteField(description, isLiked);
            onFavoriteChange(isLiked);
        }
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public boolean isFirst() {
        return isFirst;
    }

    /**
     * Setting true makes the next transport press replay the saved list.
     */
    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isActive() {
        return isActive;
    }
}
