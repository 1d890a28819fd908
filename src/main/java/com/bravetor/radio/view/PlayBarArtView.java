/*
 * Shows either the current song's cover art or a native ad in one square card of the play bar. The
 * constructor sizes everything from the screen width and then builds the whole view tree once.
 * That tree is a cover ImageView with a hidden ad view stacked on top of it, holding media, icon,
 * text, rating and call-to-action. renderImage feeds cover bitmaps through mTarget, which marks
 * that no ad is needed. A station change resets the cover and, while expanded, calls loadAd;
 * renderUnifiedNativeAd lays out each ad and binds it only while expanded.
 */
package com.bravetor.radio.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bravetor.radio.R;
import com.bravetor.radio.business.remote.AdMob;
import com.bravetor.radio.business.remote.AdRequestList;
import com.bravetor.radio.business.remote.NativeAdListener;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.adapters.GlideApp;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public class PlayBarArtView extends CardView {

    private TextView headLineTv;
    private TextView advertiserTv;
    private RatingBar ratingBar;
    private TextView bodyTv;
    private UnifiedNativeAdView adView;
    private ImageView adIconIv;
    private CardView cardFrame;
    private TextView callToActionBtn;
    private FrameLayout explanationFrame;
    private MainActivity mActivity;
    /**
     * Set by onExpanded; decides whether onChangeRadio requests an ad and whether a rendered ad
     * gets bound to adView.
     */
    private boolean isExpanded = false;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; every Glide load except the
     * default cover in render is skipped while false.
     */
    private boolean mIsAttached = false;
    private ImageView songImage;
    private AdRequestList adRequestList;
    /**
     * True once the current unifiedNativeAd has been bound; cleared when a newly loaded ad
     * replaces it.
     */
    private boolean isAdShowed = false;
    private UnifiedNativeAd unifiedNativeAd = null;
    private Typeface mediumFont, regularFont;
    private MediaView mediaView;
    /**
     * Base width in pixels. Every size is scaled from a 1080- or 900-pixel design as width *
     * design / 1080 (or / 900).
     */
    private int width;
    private int shadowSize;
    private int logoSize;
    private int adShadowSize;
    /**
     * Side of the square card; with width 1080 it is 1080 * 686 / 1080 = 686 pixels.
     */
    private int mWidth;

    public PlayBarArtView(MainActivity mainActivity) {
        super(mainActivity);
        this.mActivity = mainActivity;
        // initialization must run first, because render reads width, mWidth, the fonts and the
        // shadow sizes it sets.
        initialization();
        render();
    }

    public void initialization() {
        width = Utils.getWidthPixels(mActivity);
        // Taken from the unadjusted screen width, before the aspect-ratio narrowing below.
        shadowSize = width * 50 / 1080;
        int height = Utils.getHeightPixels(mActivity);
        // On screens wider than 9:16, shrink the base width proportionally
        if (0.5625f != width / (float) height && 0.5625f < width / (float) height) {
            // Example: a 1440x2160 screen has ratio 0.667 > 0.5625. 1440 / 0.5625 = 2560, so delta
            // is 400 and width becomes 1440 - (int)(1440 * 400 / 2160) = 1440 - 266 = 1174.
            int deltaHeight = Math.abs((int) (width / 0.5625f) - height);
            width = Math.abs(width - (int) (width * ((float) deltaHeight / (float) height)));
        }
        mediumFont = Utils.getBoldFont(mActivity);
        regularFont = Utils.getRegularFont(mActivity);
        mWidth = width * 686 / 1080;
        adShadowSize = width * 30 / 1080;
        // With width 1080, adShadowSize is 30 and logoSize is 140 - 30 = 110.
        logoSize = width * 140 / 1080 - adShadowSize;
    }

    /**
     * Builds all child views once. Both the cover and the ad view fill the mWidth square, and the
     * ad view is added last so it draws over the cover.
     */
    public void render() {
        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(mWidth, mWidth);
        layoutParams.topMargin = width * 25 / 1080;
        layoutParams.leftMargin = width * 50 / 1080;
        layoutParams.rightMargin = width * 50 / 1080;
        setLayoutParams(layoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setRadius(50f);
        }
        setCardElevation(50f);
        setCardBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams defaultLayoutParams = new FrameLayout.LayoutParams(mWidth, mWidth);
        defaultLayoutParams.gravity = Gravity.CENTER;
        songImage = new ImageView(mActivity);
        songImage.setLayoutParams(defaultLayoutParams);
        // The application context is used for Glide here and in every later load, so requests are
        // not tied to the activity's lifecycle.
        GlideApp.with(mActivity.getApplicationContext()).asDrawable().centerCrop().load(R.drawable.default_album_cover).into(songImage);
        addView(songImage);

        FrameLayout.LayoutParams adMobLayoutParams, mediaViewLayoutParams;
        adMobLayoutParams = new FrameLayout.LayoutParams(mWidth, mWidth);
        adMobLayoutParams.gravity = Gravity.CENTER;
        adView = new UnifiedNativeAdView(mActivity);
        adView.setLayoutParams(adMobLayoutParams);
        adView.setBackgroundColor(Utils.getThemeColor(mActivity, R.attr.tabLayoutColor));
        // Stays hidden until renderUnifiedNativeAd has positioned every asset view.
        adView.setVisibility(View.INVISIBLE);

        // The media area is shadowSize wider than the card and 360/1080 of the width tall, pinned
        // to the top.
        mediaViewLayoutParams = new FrameLayout.LayoutParams(mWidth + shadowSize, width * 360 / 1080);
        mediaViewLayoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        mediaView = new MediaView(mActivity);
        mediaView.setLayoutParams(mediaViewLayoutParams);
        adView.setMediaView(mediaView);
        adView.addView(mediaView);

        layoutParams = new FrameLayout.LayoutParams(logoSize, logoSize);
        // The icon card sits 15/1080 of the width below the value Utils.getBottom reports for
        // mediaView, at this early point before layout.
        layoutParams.topMargin = Utils.getBottom(mediaView) + width * 15 / 1080;
        layoutParams.leftMargin = width * 15 / 1080;
        cardFrame = new CardView(mActivity);
        cardFrame.setLayoutParams(layoutParams);
        cardFrame.setRadius(width * 10 / 1080.0f);
        cardFrame.setCardElevation(width * 4 / 1080.0f);
        cardFrame.setCardBackgroundColor(Color.WHITE);

        // The icon image is 8/1080 of the width larger than its card and centered in it.
        layoutParams = new FrameLayout.LayoutParams(logoSize + width * 8 / 1080, logoSize + width * 8 / 1080);
        layoutParams.gravity = Gravity.CENTER;
        adIconIv = new ImageView(mActivity);
        adIconIv.setLayoutParams(layoutParams);
        cardFrame.addView(adIconIv);
        adView.setIconView(adIconIv);
        adView.addView(cardFrame);

        // No layout params are set yet; renderUnifiedNativeAd sets them for each ad once it knows
        // whether an icon exists.
        explanationFrame = new FrameLayout(mActivity);
        adView.addView(explanationFrame);

        FrameLayout.LayoutParams flLayoutParams;
        flLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Holds the advertiser, rating, headline and body views, which are stacked by top margins
        // computed per ad.
        FrameLayout explanationInsideFrame = new FrameLayout(mActivity);
        explanationInsideFrame.setLayoutParams(flLayoutParams);
        explanationFrame.addView(explanationInsideFrame);

        advertiserTv = new TextView(mActivity);
        advertiserTv.setGravity(Gravity.CENTER_VERTICAL);
        advertiserTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.adHolder_textColor));
        advertiserTv.setTypeface(mediumFont);
        advertiserTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 5f / 8f * 0.4f);
        advertiserTv.setSingleLine();
        advertiserTv.setEllipsize(TextUtils.TruncateAt.END);
        // Registering each asset view with adView lets the Google Mobile Ads SDK associate it with
        // the ad when setNativeAd is called.
        adView.setAdvertiserView(advertiserTv);
        explanationInsideFrame.addView(advertiserTv);

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, width * 46 / 900);
        ratingBar = new RatingBar(mActivity, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setLayoutParams(layoutParams);
        ratingBar.setPadding(0, 0, 0, 0);
        ratingBar.setNumStars(5);
        // A small five-star bar in half-star steps, so a rating of 4.5 shows four and a half
        // stars.
        ratingBar.setStepSize(0.5f);
        adView.setStarRatingView(ratingBar);
        explanationInsideFrame.addView(ratingBar);

        headLineTv = new TextView(mActivity);
        headLineTv.setGravity(Gravity.CENTER_VERTICAL);
        headLineTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.adHolder_textColor));
        headLineTv.setTypeface(regularFont);
        headLineTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 5f / 8f * 0.37f);
        headLineTv.setSingleLine();
        headLineTv.setEllipsize(TextUtils.TruncateAt.END);
        adView.setHeadlineView(headLineTv);
        explanationInsideFrame.addView(headLineTv);

        bodyTv = new TextView(mActivity);
        bodyTv.setPadding(0, 0, 0, 0);
        bodyTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.adHolder_textColor));
        bodyTv.setTypeface(regularFont);
        bodyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 5f / 8f * 0.37f);
        bodyTv.setMaxLines(2);
        bodyTv.setEllipsize(TextUtils.TruncateAt.END);
        adView.setBodyView(bodyTv);
        explanationInsideFrame.addView(bodyTv);

        // The button width is the ad view width minus adShadowSize and a 30/1080 gap. It is pinned
        // bottom-center, half a shadow above the edge.
        layoutParams = new FrameLayout.LayoutParams(Utils.getViewWidth(adView) - adShadowSize - width * 30 / 1080, width * 96 / 1080);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        layoutParams.bottomMargin = adShadowSize / 2;
        callToActionBtn = new TextView(mActivity);
        callToActionBtn.setLayoutParams(layoutParams);
        callToActionBtn.setTextColor(Utils.getThemeColor(mActivity, R.attr.adHolder_buttonTextColor));
        callToActionBtn.setGravity(Gravity.CENTER);
        callToActionBtn.setTypeface(mediumFont);
        callToActionBtn.setPadding(width * 20 / 1080, width * 20 / 1080, width * 20 / 1080, width * 20 / 1080);
        callToActionBtn.setSingleLine();
        callToActionBtn.setEllipsize(TextUtils.TruncateAt.END);
        callToActionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 4f / 8f * 0.45f);
        callToActionBtn.setBackgroundResource(Utils.getThemeDrawableId(mActivity, R.attr.adButtonBackground));
        adView.setCallToActionView(callToActionBtn);
        adView.addView(callToActionBtn);
        addView(adView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The context is cast to MainActivity, so this view only works inside that activity.
        mActivity = (MainActivity) getContext();
        mIsAttached = true;
        // renderImage skips Glide while detached, so any art URL in the play bar metadata is
        // loaded again here.
        if (mActivity.getPlayBar().getMetadata() != null && !Utils.isEmpty(mActivity.getPlayBar().getMetadata().getString("artUrl"))) {
            renderImage(mActivity.getPlayBar().getMetadata().getString("artUrl"));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
    }

    /**
     * Starts true; mTarget sets it false once a real cover shows, and onChangeRadio sets it true
     * again. loadAd does nothing while it is false.
     */
    private Boolean isNeedNativeAd = true;

    /**
     * Expanding binds the current ad if it is not yet bound; collapsing only records the state.
     */
    public void onExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
        if (isExpanded)
            setUnifiedNativeAd();
    }

    public void renderImage(String imageUrl) {
        // Marks any pending ad request list inactive and hides the ad, so the incoming cover art
        // takes the slot.
        if (adRequestList != null) adRequestList.setActive(false);
        adView.setVisibility(View.INVISIBLE);
        if (mIsAttached)
            GlideApp.with(mActivity.getApplicationContext()).asBitmap().load(imageUrl).error(R.drawable.default_album_cover).into(mTarget);
    }

    public void onChangeRadio() {
        if (mIsAttached) {
            // The default cover is reset and ads are re-enabled only while attached; a detached
            // view ignores the station change.
            GlideApp.with(mActivity.getApplicationContext()).asDrawable().load(R.drawable.default_album_cover).into(songImage);
            setNeedNativeAd(true);
            if (isExpanded)
                loadAd();
        }
    }

    /**
     * A hand-written Glide target in which only onResourceReady and getSize act; the other
     * callbacks do nothing.
     */
    Target<Bitmap> mTarget = new Target<Bitmap>() {
        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {

        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {

        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // A real cover suppresses ads: later loadAd calls return early and the ad view stays
            // hidden.
            setNeedNativeAd(false);
            songImage.setImageBitmap(resource);
            if (adView != null)
                adView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }

        @Override
        public void getSize(@NonNull SizeReadyCallback cb) {
            // SIZE_ORIGINAL makes Glide decode the bitmap at full size instead of fitting it to
            // the view.
            cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
        }

        @Override
        public void removeCallback(@NonNull SizeReadyCallback cb) {

        }

        @Override
        public void setRequest(@Nullable Request request) {

        }

        @Nullable
        @Override
        public Request getRequest() {
            return null;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }
    };

    public Boolean getNeedNativeAd() {
        return isNeedNativeAd;
    }

    public void setNeedNativeAd(Boolean needNativeAd) {
        isNeedNativeAd = needNativeAd;
    }

    public void loadAd() {
        // Returns without loading when AdMob.getAdFeeSubscribedStatus() is true, or when no ad is
        // needed.
        if (AdMob.getAdFeeSubscribedStatus())
            return;

        if (!isNeedNativeAd)
            return;

        // An already loaded ad is re-rendered instead of requesting a new one.
        if (unifiedNativeAd != null) {
            renderUnifiedNativeAd();
        } else {
            adRequestList = new AdRequestList(1, new NativeAdListener() {
                @Override
                public void onLoad(List<UnifiedNativeAd> unifiedNativeAdList) {
                    // The views and ad fields are only touched on the UI thread.
                    mActivity.runOnUiThread(() -> {
                        if (unifiedNativeAd != null)
                            unifiedNativeAd.destroy();
                        unifiedNativeAd = unifiedNativeAdList.get(0);
                        isAdShowed = false;
                        renderUnifiedNativeAd();
                    });
                }

                @Override
                public void onFailed(String errorCode) {
                }
            });
            AdMob.getAdMob(mActivity).getNativeAds(adRequestList);
        }
    }

    /**
     * Lays out the ad's assets in a dependent order. The icon decides where the text block starts,
     * and the advertiser width decides the rating's left margin. The advertiser/rating row decides
     * the headline top, which decides the body top.
     */
    public void renderUnifiedNativeAd() {
        if (unifiedNativeAd == null)
            return;

        if (mIsAttached)
            GlideApp.with(mActivity.getApplicationContext()).clear(songImage);

        FrameLayout.LayoutParams layoutParams;
        int explanationLeft;
        if (unifiedNativeAd.getIcon() != null) {
            cardFrame.setVisibility(View.VISIBLE);
            if (mIsAttached)
                GlideApp.with(mActivity.getApplicationContext()).asDrawable().load(unifiedNativeAd.getIcon().getDrawable()).into(adIconIv);
            // The text block starts 15/1080 of the width to the right of the icon card's right
            // edge.
            explanationLeft = Utils.getRight(cardFrame) + width * 15 / 1080;
        } else {
            cardFrame.setVisibility(View.INVISIBLE);
            // Without an icon, the text starts at adShadowSize, which is 30 pixels when width is
            // 1080.
            explanationLeft = adShadowSize;
        }
        layoutParams = new FrameLayout.LayoutParams(Utils.getViewWidth(adView) - explanationLeft, width * 200 / 1080);
        layoutParams.leftMargin = explanationLeft;
        layoutParams.topMargin = Utils.getBottom(mediaView);
        explanationFrame.setLayoutParams(layoutParams);

        int advertiserWidth = 0;
        int ratingBarTop = 0;
        if (!Utils.isEmpty(unifiedNativeAd.getAdvertiser())) {
            advertiserTv.setVisibility(View.VISIBLE);
            // The row height is 46/900 of the width; with width 900 that is 46 pixels.
            FrameLayout.LayoutParams advertiserLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, width * 46 / 900);
            advertiserTv.setLayoutParams(advertiserLayoutParams);
            advertiserTv.setText(unifiedNativeAd.getAdvertiser());
            if (unifiedNativeAd.getStarRating() != null) {
                // When a rating shares the row, the advertiser is capped at the frame width minus
                // 260/1080 so the stars fit beside it. advertiserWidth stays 0 when there is no
                // rating.
                if (Utils.getMeasureWidth(advertiserTv, width) > Utils.getViewWidth(explanationFrame) - width * 260 / 1080) {
                    advertiserLayoutParams.width = Utils.getViewWidth(explanationFrame) - width * 260 / 1080;
                    advertiserWidth = advertiserLayoutParams.width;
                } else {
                    advertiserWidth = advertiserTv.getMeasuredWidth();
                }
            }
            ratingBarTop = width * 46 / 900;
        } else {
            advertiserTv.setVisibility(View.INVISIBLE);
        }

        if (unifiedNativeAd.getStarRating() != null) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(unifiedNativeAd.getStarRating().floatValue());
            // The stars start 20/1080 of the width after the advertiser text, or at the left edge
            // when advertiserWidth is 0.
            Utils.setViewLeftMargin(ratingBar, advertiserWidth == 0 ? 0 : advertiserWidth + width * 20 / 1080);
            ratingBarTop = width * 46 / 900;
        } else {
            ratingBar.setVisibility(View.INVISIBLE);
        }

        headLineTv.setVisibility(View.VISIBLE);
        // The headline is always shown, directly under the advertiser/rating row, or at top 0 when
        // neither is present.
        FrameLayout.LayoutParams headlineLayoutParams = new FrameLayout.LayoutParams(Utils.getViewWidth(explanationFrame), width * 37 / 900);
        headlineLayoutParams.topMargin = ratingBarTop;
        headLineTv.setLayoutParams(headlineLayoutParams);
        headLineTv.setText(unifiedNativeAd.getHeadline());

        // Example: with width 900 and a rating, bodyTop = 46 + 37 = 83 pixels.
        int bodyTop = ratingBarTop + width * 37 / 900;
        if (unifiedNativeAd.getBody() != null) {
            bodyTv.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams bodyLayoutParams = new FrameLayout.LayoutParams(Utils.getViewWidth(explanationFrame), width * 100 / 900);
            bodyLayoutParams.topMargin = bodyTop;
            bodyTv.setLayoutParams(bodyLayoutParams);
            bodyTv.setText(unifiedNativeAd.getBody());
        } else {
            bodyTv.setVisibility(View.INVISIBLE);
        }

        if (unifiedNativeAd.getCallToAction() != null) {
            callToActionBtn.setVisibility(View.VISIBLE);
            callToActionBtn.setText(unifiedNativeAd.getCallToAction());
        } else {
            callToActionBtn.setVisibility(View.INVISIBLE);
        }

        // Outside the expanded state the ad is laid out but not bound; onExpanded binds it later.
        if (isExpanded)
            setUnifiedNativeAd();
        // Shown only after every child is positioned and filled.
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds each ad at most once: isAdShowed is set here and cleared when a new ad arrives.
     */
    public void setUnifiedNativeAd() {
        // Does nothing until both the ad view and an ad exist.
        if (adView != null && unifiedNativeAd != null) {
            if (!isAdShowed) {
                adView.setNativeAd(unifiedNativeAd);
                isAdShowed = true;
            }
        }
    }
}
