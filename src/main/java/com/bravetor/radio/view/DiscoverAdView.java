/*
 * Shows one AdMob native ad as a card on the discover screen. The constructor builds every ad
 * subview once through render(), sizing each from the screen width, and hides them all.
 * getAdLoader() requests one ad, or reuses the one it already holds. renderUnifiedAdView() then
 * fills the subviews, places them in a vertical stack and binds the ad to the UnifiedNativeAdView.
 * The isSetNativeAd flag stops an ad that is already bound from being rendered again.
 */
package com.bravetor.radio.view;

import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.business.remote.AdMob;
import com.bravetor.radio.business.remote.NativeAdListener;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.fragment.DiscoverFragment;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public class DiscoverAdView extends CardView {

    MainActivity activity;
    DiscoverFragment discoverFragment;
    int width;
    int height;

    MediaView mediaView;
    UnifiedNativeAdView unifiedNativeAdView;
    ImageView adIconIv = null;
    Button button = null;
    FrameLayout explanationFrame;
    FrameLayout explanationInsideFrame;
    TextView advertiserTv;
    RatingBar ratingBar;
    TextView headLineTv;
    TextView bodyTv;

    UnifiedNativeAd unifiedNativeAd;

    /**
     * Set to true only at the end of renderUnifiedAdView; getAdLoader reads it so that a held ad
     * is bound only once.
     */
    boolean isSetNativeAd = false;

    Typeface mediumFont;
    Typeface regularFont;

    public DiscoverAdView(MainActivity activity, DiscoverFragment tab) {
        super(activity);
        this.activity = activity;
        this.discoverFragment = tab;
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity);
        mediumFont = Utils.getBoldFont(activity);
        regularFont = Utils.getRegularFont(activity);
        // The parent must be a RelativeLayout, because renderUnifiedAdView casts getLayoutParams()
        // back to RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.discover_popular);
        setLayoutParams(layoutParams);
        setCardBackgroundColor(Utils.getThemeColor(activity, R.attr.discover_cardColor));
        render();
    }

    /**
     * With an ad already held, it renders it only if it is not yet bound and never requests
     * another. With no ad held, it asks AdMob for exactly one ad.
     */
    public void getAdLoader() {
        if (unifiedNativeAd != null) {
            if (!isSetNativeAd) {
                renderUnifiedAdView(unifiedNativeAd);
            }
            return;
        }
        AdMob.getAdMob(activity.getApplicationContext()).getNativeAds(1, new NativeAdListener() {
            @Override
            public void onLoad(List<UnifiedNativeAd> uninfiedAdList) {
                // The ad callback may arrive off the main thread, so the field update and all view
                // changes run on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Destroys any ad stored before this one so the previous native ad's
                        // resources are released when it is replaced.
                        if (unifiedNativeAd != null) {
                            unifiedNativeAd.destroy();
                        }
                        // Only one ad is requested, so only index 0 is read; an empty list would
                        // throw IndexOutOfBoundsException here.
                        unifiedNativeAd = uninfiedAdList.get(0);
                        // The ad is kept even when another fragment is showing, so a later
                        // getAdLoader() call binds it without a new request.
                        if (activity.getCurrentFragment() instanceof DiscoverFragment)
                            renderUnifiedAdView(unifiedNativeAd);
                    }
                });
            }
            // Failure leaves unifiedNativeAd null, so the next getAdLoader() call sends a fresh
            // request.
            @Override
            public void onFailed(String error) {
            }
        });
    }

    /**
     * Every size is scaled from a reference width of 1080 (some from 900) using integer division.
     * At width 720, the side inset 60*720/1080 is 40 and the media height 720*532/1080 is 354.
     */
    public void render() {
        // The height starts at 0; renderUnifiedAdView later sets it from the bottom of the
        // call-to-action button.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, 0);
        unifiedNativeAdView = new UnifiedNativeAdView(activity);
        unifiedNativeAdView.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(width - (60 * width / 1080), width * 532 / 1080);
        mediaParams.topMargin = 30 * width / 1080;
        mediaParams.gravity = Gravity.CENTER_HORIZONTAL;

        mediaView = new MediaView(activity);
        mediaView.setLayoutParams(mediaParams);
        unifiedNativeAdView.setMediaView(mediaView);
        unifiedNativeAdView.addView(mediaView);

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 130 * width / 1080);
        iconParams.topMargin = Utils.getBottom(mediaView) + 20 * width / 1080;
        iconParams.leftMargin = 40 * width / 1080;

        adIconIv = new ImageView(activity);
        adIconIv.setLayoutParams(iconParams);
        adIconIv.setMaxWidth(160 * width / 1080);
        adIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
        adIconIv.setAdjustViewBounds(true);
        unifiedNativeAdView.setIconView(adIconIv);
        unifiedNativeAdView.addView(adIconIv);

        // No layout params are set here; renderUnifiedAdView assigns them once it knows how much
        // room the icon takes.
        explanationFrame = new FrameLayout(activity);

        unifiedNativeAdView.addView(explanationFrame);

        FrameLayout.LayoutParams explanationInsideParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        explanationInsideParams.gravity = Gravity.CENTER_VERTICAL;

        explanationInsideFrame = new FrameLayout(activity);
        explanationInsideFrame.setLayoutParams(explanationInsideParams);
        explanationFrame.addView(explanationInsideFrame);

        FrameLayout.LayoutParams advertiserParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 46 * width / 900);
        // The advertiser, rating, headline and body views are only registered with the ad view
        // here. They are attached to explanationInsideFrame in renderUnifiedAdView, where that
        // frame's removeAllViews() lets them be added again on every render without the parent
        // conflict addView would otherwise raise.
        advertiserTv = new TextView(activity);
        advertiserTv.setLayoutParams(advertiserParams);
        advertiserTv.setGravity(Gravity.CENTER_VERTICAL);
        advertiserTv.setTextColor(Utils.getThemeColor(activity, R.attr.adHolder_textColor));
        advertiserTv.setTypeface(mediumFont);
        // Each text size is 5/8 of Utils' unit size times a per-view factor: 0.4 for the
        // advertiser, 0.37 for the headline and body, 0.48 for the button.
        advertiserTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5f * Utils.getUnitSize(activity) / 8f * 0.4f);
        advertiserTv.setSingleLine();
        advertiserTv.setEllipsize(TextUtils.TruncateAt.END);
        unifiedNativeAdView.setAdvertiserView(advertiserTv);

        FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 46 * width / 900);
        ratingBar = new RatingBar(activity, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setLayoutParams(starParams);
        ratingBar.setPadding(0, 0, 0, 0);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(0.5f);
        unifiedNativeAdView.setStarRatingView(ratingBar);

        FrameLayout.LayoutParams headLineParams = new FrameLayout.LayoutParams(Utils.getViewWidth(explanationFrame), 37 * width / 900);
        headLineTv = new TextView(activity);
        headLineTv.setLayoutParams(headLineParams);
        headLineTv.setGravity(Gravity.CENTER_VERTICAL);
        headLineTv.setTextColor(Utils.getThemeColor(activity, R.attr.adHolder_textColor));
        headLineTv.setTypeface(regularFont);
        headLineTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5f * Utils.getUnitSize(activity) / 8f * 0.37f);
        headLineTv.setSingleLine();
        headLineTv.setEllipsize(TextUtils.TruncateAt.END);
        unifiedNativeAdView.setHeadlineView(headLineTv);

        FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams(Utils.getViewWidth(explanationFrame), ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyTv = new TextView(activity);
        bodyTv.setLayoutParams(bodyParams);
        bodyTv.setPadding(0, 5 * width / 1080, 0, 5 * width / 1080);
        bodyTv.setGravity(Gravity.CENTER_VERTICAL);
        bodyTv.setTextColor(Utils.getThemeColor(activity, R.attr.adHolder_textColor));
        bodyTv.setTypeface(regularFont);
        bodyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5f * Utils.getUnitSize(activity) / 8f * 0.37f);
        bodyTv.setMaxLines(2);
        bodyTv.setEllipsize(TextUtils.TruncateAt.END);
        unifiedNativeAdView.setBodyView(bodyTv);

        FrameLayout.LayoutParams ctaParams = new FrameLayout.LayoutParams(width - 80 * width / 1080, width * 110 / 1080);
        ctaParams.gravity = Gravity.CENTER_HORIZONTAL;

        button = new Button(activity);
        button.setLayoutParams(ctaParams);
        button.setTextColor(Utils.getThemeColor(activity, R.attr.adHolder_buttonTextColor));
        button.setPadding(0, 0, 0, 0);
        button.setGravity(Gravity.CENTER);
        button.setTypeface(mediumFont);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5f * Utils.getUnitSize(activity) / 8f * 0.48f);
        button.setBackgroundResource(Utils.getThemeDrawableId(activity, R.attr.adButtonBackground));
        unifiedNativeAdView.setCallToActionView(button);
        unifiedNativeAdView.addView(button);

        addView(unifiedNativeAdView);

        // INVISIBLE keeps the views in layout, so their margins still count when positions are
        // computed.
        setAllInVisible();

    }

    /**
     * The icon is read from the unifiedNativeAd field and every other asset from nativeAd;
     * getAdLoader always passes the field, so both refer to the same ad.
     */
    public void renderUnifiedAdView(UnifiedNativeAd nativeAd) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.bottomMargin = 20 * width / 1080;
        setLayoutParams(layoutParams);

        int left = 0;

        // left is where the text column may start. With width 1080 and a 40px icon margin plus a
        // measured icon width of 130, left is 170. The frame then gets width 1080-(60+170)=850 and
        // left margin 20+170=190.
        if (unifiedNativeAd.getIcon() != null) {
            adIconIv.setVisibility(View.VISIBLE);
            adIconIv.setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            left = Utils.getLeftMargin(adIconIv);
            left += Utils.getMeasureWidth(adIconIv, 130 * width / 1080);
        } else {
            adIconIv.setVisibility(View.INVISIBLE);
            left = Utils.getLeftMargin(adIconIv);
        }

        // The frame height is a fixed 200 units; the text stack inside it is centred vertically by
        // explanationInsideFrame's CENTER_VERTICAL gravity.
        FrameLayout.LayoutParams explanationFrameLayoutParams = new FrameLayout.LayoutParams(width - (left == 0 ? (80 * width / 1080) : (60 * width / 1080 + left)), 200 * width / 1080);
        explanationFrameLayoutParams.topMargin = Utils.getBottom(mediaView);
        explanationFrameLayoutParams.leftMargin = left == 0 ? (40 * width / 1080) : (20 * width / 1080 + left);
        explanationFrameLayoutParams.rightMargin = 40 * width / 1080;
        explanationFrame.setLayoutParams(explanationFrameLayoutParams);

        int top = 0;

        explanationInsideFrame.removeAllViews();

        if (!Utils.isEmpty(nativeAd.getAdvertiser())) {
            advertiserTv.setVisibility(View.VISIBLE);
            advertiserTv.setText(nativeAd.getAdvertiser());
            // When a rating is present, the advertiser name is capped at the frame width minus 260
            // units, leaving room for the stars on the same row.
            if (nativeAd.getStarRating() != null) {
                if(Utils.getMeasureWidth(advertiserTv, width) > (Utils.getViewWidth(explanationFrame)- 260*width/1080))
                    Utils.setViewWidth(advertiserTv, Utils.getViewWidth(explanationFrame)- 260*width/1080);
                else
                    Utils.setViewWidth(advertiserTv, advertiserTv.getMeasuredWidth());
            }
            // top tracks where the headline starts. It is one row of 46 units below the
            // advertiser/rating row, or 0 when neither is present.
            top = 46 * width / 900;
            explanationInsideFrame.addView(advertiserTv);
        } else {
            advertiserTv.setVisibility(View.INVISIBLE);
        }
        if (nativeAd.getStarRating() != null) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(nativeAd.getStarRating().floatValue());
            if (!Utils.isEmpty(nativeAd.getAdvertiser())) {
                // Places the stars 20 units to the right of the advertiser text, which is possible
                // because the advertiser width was fixed above.
                Utils.setViewLeftMargin(ratingBar, Utils.getViewWidth(advertiserTv) + 20 * width / 1080);
            }
            // the rating bar shares the advertiser's row
            top = 46 * width / 900;
            explanationInsideFrame.addView(ratingBar);
        } else {
            ratingBar.setVisibility(View.INVISIBLE);
        }

        // The headline is always added, even when empty. The body goes one 37-unit headline row
        // below it; at width 900 that puts the body at 46+37=83.
        Utils.setViewTopMargin(headLineTv, top);
        headLineTv.setText(nativeAd.getHeadline());
        explanationInsideFrame.addView(headLineTv);

        top += 37 * width / 900;

        if (nativeAd.getBody() != null) {
            bodyTv.setVisibility(View.VISIBLE);
            Utils.setViewTopMargin(bodyTv, top);
            bodyTv.setText(nativeAd.getBody());
            explanationInsideFrame.addView(bodyTv);
        } else {
            bodyTv.setVisibility(View.INVISIBLE);
        }

        if (nativeAd.getCallToAction() != null) {
            // The button top is the measured text height plus the frame's top margin, plus half of
            // the frame's unused height (the centring offset), plus a 20-unit gap. At width 1080,
            // with a measured height of 120 in the 200 frame, the offset is 40.
            int measureHeight = Utils.getMeasureHeight(explanationInsideFrame, Utils.getViewWidth(explanationFrame));
            int ctaTop = measureHeight;
            ctaTop += Utils.getTopMargin(explanationFrame);
            ctaTop += ((Utils.getViewHeight(explanationFrame) - measureHeight) / 2);
            ctaTop += (20 * width / 1080);
            // Keeps the button below the icon when the icon reaches lower than the text block.
            if ((Utils.getBottom(adIconIv) + 20 * width / 1080) > ctaTop) {
                ctaTop = Utils.getBottom(adIconIv) + 20 * width / 1080;
            }
            button.setVisibility(View.VISIBLE);
            Utils.setViewTopMargin(button, ctaTop);
            button.setText(nativeAd.getCallToAction());
        } else {
            button.setVisibility(View.INVISIBLE);
        }

        // Uses the button's position even when the button is hidden, so the card always ends 40
        // units below it.
        Utils.setViewHeight(unifiedNativeAdView, Utils.getBottom(button) + 40 * width / 1080);

        // Bound only after every asset view holds its content, so the ad view registers the filled
        // views.
        unifiedNativeAdView.setNativeAd(nativeAd);

        isSetNativeAd = true;
    }

    /**
     * The headline is not hidden here; it stays out of the hierarchy until a render attaches it.
     */
    public void setAllInVisible() {
        adIconIv.setVisibility(View.INVISIBLE);
        button.setVisibility(View.INVISIBLE);
        advertiserTv.setVisibility(View.INVISIBLE);
        bodyTv.setVisibility(View.INVISIBLE);
        ratingBar.setVisibility(View.INVISIBLE);
    }
}
