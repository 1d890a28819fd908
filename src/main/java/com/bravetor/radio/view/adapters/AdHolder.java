/*
 * Builds, entirely in code, a list row that shows a Google unified native ad in the same style as
 * the media rows, inside the AdView passed in as the item frame. The constructor sizes the frame
 * from the screen width. render then creates the view tree once and registers each icon, text,
 * rating and button view with a UnifiedNativeAdView. onBind later fills those views from a
 * UnifiedNativeAd and collapses any whose asset is missing, and setUnifiedNativeAd must be called
 * after it to attach that ad to the ad view. onViewRecycled cancels the icon load and pauses the
 * AdView.
 */
package com.bravetor.radio.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.Utils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Holder that shows a unified native ad.
 * Programmatically designed all ad layout.
 */
public class AdHolder extends BaseHolder {
    /**
     * Screen width in pixels. Every other size here is scaled from it against a 1080-pixel
     * reference, so at width 1080 an expression like width * 200 / 1080 is exactly 200.
     */
    int width;
    /**
     * Default row height, 200/1080 of the width; at width 720 integer truncation gives 133.
     */
    int sHeight;
    /**
     * Space kept around the icon for the card shadow: 20/1080 of the width.
     */
    int shadowSize;
    /**
     * Side of the square icon card: 140/1080 of the width plus shadowSize, so 160 at width 1080
     * and 93 + 13 = 106 at width 720.
     */
    int logoSize;
    /**
     * Size actually given to the frame. It is the frame's own width and height from Utils when
     * positive, otherwise the screen width and sHeight.
     */
    int mWidth;
    int mHeight;
    Typeface mediumFont;
    Typeface regularFont;
    /**
     * Whether render adds the bottom divider. It must be set before render runs, which is why the
     * second constructor assigns it before calling initialization and render.
     */
    boolean isSetLine = true;
    /**
     * Ad from the latest non-null onBind, or null before any bind. setUnifiedNativeAd and
     * getUnifiedNativeAd read it.
     */
    UnifiedNativeAd unifiedNativeAd = null;
    /**
     * Ad container created in render and added to mainFrame; every asset view is registered on it.
     */
    UnifiedNativeAdView unifiedNativeAdView;

    CardView cardFrame;
    ImageView adIconIv;
    RelativeLayout relativeLayout;
    TextView callToActionBtn;
    FrameLayout explanationFrame;
    RelativeLayout explanationInsideFrame;
    TextView advertiserTv;
    RatingBar ratingBar;
    TextView headLineTv;
    TextView bodyTv;

    /**
     * Builds a holder with the divider shown. initialization must run before render, because
     * render reads the sizes and fonts it computes. The super constructor used here sets no click
     * listener and no ripple.
     */
    public AdHolder(RecyclerView recyclerView, AdView mainFrame,Context context, GlideRequests glideRequests, GlideRequest<Drawable> glideRequest) {
        super(recyclerView, mainFrame, context, glideRequests, glideRequest);
        initialization();
        render();
    }

    public AdHolder(RecyclerView recyclerView, AdView mainFrame,Context context, GlideRequests glideRequests, GlideRequest<Drawable> glideRequest, boolean isSetLine) {
        super(recyclerView, mainFrame, context, glideRequests, glideRequest);
        this.isSetLine = isSetLine;
        initialization();
        render();
    }

    /**
     * Computes the pixel sizes and fonts, then forces mainFrame's layout params to mWidth by
     * mHeight, so the ad view added in render gets a fixed frame size.
     */
    private void initialization(){
        width = Utils.getWidthPixels(context);
        mediumFont = Utils.getBoldFont(context);
        regularFont = Utils.getRegularFont(context);
        sHeight = width * 200 / 1080;
        shadowSize = width * 20 / 1080;
        logoSize = (width * 140 / 1080) + shadowSize;
        mWidth =  (Utils.getViewWidth(getMainFrame()) > 0) ? Utils.getViewWidth(getMainFrame()) : width;
        mHeight = (Utils.getViewHeight(getMainFrame()) > 0) ? Utils.getViewHeight(getMainFrame()) : sHeight;

        // Existing params are resized in place, which keeps the params object and its type. New
        // ones are made only when the frame has none yet.
        ViewGroup.LayoutParams layoutParams = mainFrame.getLayoutParams();
        if(layoutParams == null)
            layoutParams = new ViewGroup.LayoutParams(mWidth, mHeight);
        else {
            layoutParams.width = mWidth;
            layoutParams.height = mHeight;
        }

        mainFrame.setLayoutParams(layoutParams);
    }

    private boolean isVisible(View view){
        return view.getVisibility()==View.VISIBLE;
    }

    /**
     * Adds a divider at the bottom of the ad view, 3/1080 of the width high and inset 20/1080 on
     * each side; at width 1080 it is 1040 by 3 px. render calls it after relativeLayout is added,
     * so the divider is drawn over that layout.
     */
    private void setLine(){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width - (width * 40 / 1080) , (width * 3 / 1080));
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = width * 20 / 1080;

        ImageView view = new ImageView(context);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(Utils.getThemeColor(context,R.attr.mediaItem_recyclerBelowLineColor));
        unifiedNativeAdView.addView(view);
    }

    /**
     * Returns the ad from the most recent non-null onBind, or null before any.
     */
    public UnifiedNativeAd getUnifiedNativeAd(){
        return unifiedNativeAd;
    }

    /**
     * Fills the registered views from a UnifiedNativeAd. A null object returns at once and leaves
     * the views showing the previous ad, and any other type fails the cast. Each optional asset
     * changes its view's visibility and size only when its shown or hidden state flips, so
     * repeated binds of the same shape leave sizes alone.
     */
    @Override
    public void onBind(Object object, int position) {
        if(object == null)
            return;

        unifiedNativeAd = (UnifiedNativeAd) object;
        // Icon appearance.
        if (unifiedNativeAd.getIcon() != null) {
            if(!isVisible(cardFrame)) {
                cardFrame.setVisibility(View.VISIBLE);
                Utils.setViewWidth(cardFrame, logoSize);
            }
            // The icon drawable goes through the shared Glide request into adIconIv;
            // onViewRecycled clears that target.
            glideRequest.load(unifiedNativeAd.getIcon().getDrawable()).into(adIconIv);
        } else {
            // An ad without an icon makes the card INVISIBLE with zero width, so the explanation
            // frame, laid out RIGHT_OF it, starts at the left. The card stays in the hierarchy as
            // that rule's anchor.
            if(isVisible(cardFrame)) {
                cardFrame.setVisibility(View.INVISIBLE);
                Utils.setViewWidth(cardFrame, 0);
            }
        }

        // Call to action appearance.
        if (unifiedNativeAd.getCallToAction() != null){
            if(!isVisible(callToActionBtn)) {
                callToActionBtn.setVisibility(View.VISIBLE);
                // Width returns to WRAP_CONTENT, undoing the zero width set when an earlier ad had
                // no call to action.
                Utils.setViewWidth(callToActionBtn, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            callToActionBtn.setText(unifiedNativeAd.getCallToAction());
        } else {
            if(isVisible(callToActionBtn)) {
                callToActionBtn.setVisibility(View.INVISIBLE);
                Utils.setViewWidth(callToActionBtn, 0);
            }
        }

        // Margins beside the explanation frame apply only when the neighbour on that side is
        // visible. For example, at width 1080 an ad with an icon but no button gets a left margin
        // of 35 and a right margin of 0.
        RelativeLayout.LayoutParams explanationFrameLp = (RelativeLayout.LayoutParams)explanationFrame.getLayoutParams();
        explanationFrameLp.leftMargin = (isVisible(cardFrame)) ? width * 35 / 1080 : 0;
        explanationFrameLp.rightMargin = (isVisible(callToActionBtn)) ? width * 15 / 1080 : 0;
        explanationFrame.setLayoutParams(explanationFrameLp);

        // The advertiser is tested with Utils.isEmpty, while the other optional assets are checked
        // only against null.
        if (!Utils.isEmpty(unifiedNativeAd.getAdvertiser())) {
            if(!isVisible(advertiserTv)) {
                advertiserTv.setVisibility(View.VISIBLE);
                Utils.setViewHeight(advertiserTv, width * 46 / 1080);
            }
            advertiserTv.setText(unifiedNativeAd.getAdvertiser());
        } else {
            if(isVisible(advertiserTv)) {
                advertiserTv.setVisibility(View.INVISIBLE);
                Utils.setViewHeight(advertiserTv, 0);
            }
        }

        // With 5 stars and step 0.5, the rating bar rounds to half stars, so 4.3 shows as 4.5.
        // When shown again its height becomes 37/1080 of the width, not the 46/1080 set in render.
        if (unifiedNativeAd.getStarRating() != null) {
            if(!isVisible(ratingBar)) {
                ratingBar.setVisibility(View.VISIBLE);
                Utils.setViewHeight(ratingBar, width * 37 / 1080);
            }
            ratingBar.setRating(unifiedNativeAd.getStarRating().floatValue());
        } else {
            if(isVisible(ratingBar)) {
                ratingBar.setVisibility(View.INVISIBLE);
                Utils.setViewHeight(ratingBar, 0);
            }
        }

        // The headline goes below the advertiser when that is shown, else below the rating bar,
        // which shares the top row beside the advertiser. addRule replaces the previous BELOW
        // anchor, so rebinding doesn't pile up rules.
        RelativeLayout.LayoutParams headLineTvLp = (RelativeLayout.LayoutParams)headLineTv.getLayoutParams();
        headLineTvLp.addRule(RelativeLayout.BELOW,(isVisible(advertiserTv)) ? advertiserTv.getId() : ratingBar.getId());
        headLineTv.setLayoutParams(headLineTvLp);

        // The headline has no hide branch and is set on every bind.
        headLineTv.setText(unifiedNativeAd.getHeadline());


        // When the body is shown again its height becomes 37/1080 of the width, not the 46/1080
        // set in render.
        if (unifiedNativeAd.getBody() != null) {
            if(!isVisible(bodyTv)) {
                bodyTv.setVisibility(View.VISIBLE);
                Utils.setViewHeight(bodyTv, width * 37 / 1080);
            }
            bodyTv.setText(unifiedNativeAd.getBody());
        } else {
            if(isVisible(bodyTv)) {
                bodyTv.setVisibility(View.INVISIBLE);
                Utils.setViewHeight(bodyTv, 0);
            }
        }
    }

    /**
     * Clears the icon request so a late image doesn't land in a reused row, and pauses the AdView.
     * The cast relies on mainFrame being the AdView given to the constructor.
     */
    @Override
    public void onViewRecycled() {
        glideRequests.clear(adIconIv);
        ((AdView)mainFrame).pause();
    }

    /**
     * Creates the view tree once per holder and registers each asset view with
     * unifiedNativeAdView; onBind only changes visibility, sizes, rules and text on these views.
     * setMediaView receives null, so no media view is registered.
     */
    public void render(){
        /** MainFrame->unifiedNativeAdView->relativeLayout */
        /** Main view that shows as like media item recycler view */
        FrameLayout.LayoutParams unifiedAdViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeight);

        unifiedNativeAdView = new UnifiedNativeAdView(context);
        unifiedNativeAdView.setLayoutParams(unifiedAdViewParams);
        unifiedNativeAdView.setMediaView(null);
        mainFrame.addView(unifiedNativeAdView);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(layoutParams);

        /** relativeLayout->cardView->adIconIv */
        /** Frame that contains icon view and has shadow effect, like media logo */
        RelativeLayout.LayoutParams rowItemParams = new RelativeLayout.LayoutParams(logoSize,
                logoSize);
        rowItemParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rowItemParams.leftMargin = width * 15 / 1080;

        cardFrame = new CardView(context);
        // IDs are set before the explanation frame's RIGHT_OF and LEFT_OF rules read them with
        // getId. Without them those rules would have no anchor to refer to.
        cardFrame.setId(R.id.adHolder_iconFrame);
        cardFrame.setLayoutParams(rowItemParams);
        cardFrame.setRadius((width * 10 / 1080.0f));
        cardFrame.setCardElevation((width * 4 / 1080.0f));
        cardFrame.setCardBackgroundColor(Color.WHITE);
        relativeLayout.addView(cardFrame);

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(logoSize,
                logoSize);
        iconParams.gravity = Gravity.CENTER;

        /** relativeLayout->cardView->adIconIv */
        /** adIconIv image view position inside Frame and its parameters */
        adIconIv = new ImageView(context);
        adIconIv.setLayoutParams(iconParams);
        // Half of shadowSize is padded on each side, so at width 1080 a 160 px card shows a 140 px
        // image.
        adIconIv.setPadding(shadowSize / 2, shadowSize / 2, shadowSize / 2, shadowSize / 2);
        adIconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cardFrame.addView(adIconIv);

        unifiedNativeAdView.setIconView(adIconIv);

        rowItemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowItemParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The button is pinned to the right edge and centred vertically, with a right margin of
        // shadowSize.
        rowItemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rowItemParams.rightMargin = shadowSize;


        /** relativeLayout->callToActionTv */
        /** Call To Action view that created programmatically */
        callToActionBtn = new TextView(context);
        callToActionBtn.setId(R.id.adHolder_callToAction);
        callToActionBtn.setLayoutParams(rowItemParams);
        callToActionBtn.setTextColor(Utils.getThemeColor(context,R.attr.adHolder_buttonTextColor));
        callToActionBtn.setGravity(Gravity.CENTER);
        callToActionBtn.setTypeface(mediumFont);
        // The button is capped at the row height minus the shadow (180 px at width 1080) and at
        // 220/1080 of the width. Longer text wraps to two lines and then ends in an ellipsis.
        callToActionBtn.setMaxHeight(sHeight - shadowSize);
        callToActionBtn.setMaxWidth(width * 220 / 1080);
        callToActionBtn.setPadding(width * 20 / 1080, width * 20 / 1080,
                width * 20 / 1080, width * 20 / 1080);
        callToActionBtn.setMaxLines(2);
        callToActionBtn.setEllipsize(TextUtils.TruncateAt.END);
        // Pixel size is Utils.getUnitSize times 0.5 times 0.45, which is 0.225 of the unit size.
        callToActionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(context) * 4.0f / 8.0f) * 0.45f);
        callToActionBtn.setBackgroundResource(Utils.getThemeDrawableId(context,R.attr.adButtonBackground));
        unifiedNativeAdView.setCallToActionView(callToActionBtn);
        relativeLayout.addView(callToActionBtn);

        RelativeLayout.LayoutParams explanationFrameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The explanation frame fills the gap between the icon card and the button. onBind later
        // zeroes these margins when either neighbour is hidden.
        explanationFrameParams.addRule(RelativeLayout.RIGHT_OF, cardFrame.getId());
        explanationFrameParams.addRule(RelativeLayout.LEFT_OF, callToActionBtn.getId());
        explanationFrameParams.leftMargin = width * 35 / 1080;
        explanationFrameParams.rightMargin = width * 15 / 1080;

        /** relativeLayout->explanationFrame */
        /** Media explanation frame */
        explanationFrame = new FrameLayout(context);
        explanationFrame.setLayoutParams(explanationFrameParams);
        relativeLayout.addView(explanationFrame);

        FrameLayout.LayoutParams explanationInsideParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The inner block wraps its content and is centred vertically inside the explanation
        // frame.
        explanationInsideParams.gravity = Gravity.CENTER_VERTICAL;

        /** relativeLayout->explanationFrame->explanationInsideFrame */
        explanationInsideFrame = new RelativeLayout(context);
        explanationInsideFrame.setLayoutParams(explanationInsideParams);
        explanationFrame.addView(explanationInsideFrame);

        // The advertiser has no position rule, so it sits at the top left of the inner block, in a
        // row 46/1080 of the width high.
        RelativeLayout.LayoutParams explanationItemParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, width * 46 / 1080);

        /** relativeLayout->explanationFrame->explanationInsideFrame->advertiserTv */
        /** Advertiser view as ad explanation frame child */
        advertiserTv = new TextView(context);
        advertiserTv.setId(R.id.adHolder_advertiser);
        advertiserTv.setLayoutParams(explanationItemParams);
        advertiserTv.setGravity(Gravity.CENTER_VERTICAL);
        advertiserTv.setTextColor(Utils.getThemeColor(context,R.attr.adHolder_textColor));
        advertiserTv.setTypeface(mediumFont);
        advertiserTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(context) * 5.0f / 8.0f) * 0.40f);
        advertiserTv.setSingleLine();
        advertiserTv.setEllipsize(TextUtils.TruncateAt.END);
        unifiedNativeAdView.setAdvertiserView(advertiserTv);
        explanationInsideFrame.addView(advertiserTv);

        explanationItemParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, width * 46 / 1080);
        // The rating bar shares the top row, to the right of the advertiser.
        explanationItemParams.addRule(RelativeLayout.RIGHT_OF, advertiserTv.getId());
        /** relativeLayout->explanationFrame->explanationInsideFrame->ratingBar */
        /** Rating bar that aligns right of the advertiser view */
        ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setId(R.id.adHolder_rating);
        ratingBar.setLayoutParams(explanationItemParams);
        ratingBar.setPadding(0, 0, 0, 0);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(0.5f);
        unifiedNativeAdView.setStarRatingView(ratingBar);
        explanationInsideFrame.addView(ratingBar);

        // The headline starts with no vertical rule; onBind adds its BELOW anchor.
        explanationItemParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, width * 46 / 1080);

        /** relativeLayout->explanationFrame->explanationInsideFrame->headlineTv */
        /** Headline view; placed under the advertiser or rating view when bound */
        headLineTv = new TextView(context);
        headLineTv.setId(R.id.adHolder_headline);
        headLineTv.setLayoutParams(explanationItemParams);
        headLineTv.setGravity(Gravity.CENTER_VERTICAL);
        headLineTv.setTextColor(Utils.getThemeColor(context,R.attr.adHolder_textColor));
        headLineTv.setTypeface(regularFont);
        headLineTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(context) * 5.0f / 8.0f) * 0.37f);
        headLineTv.setSingleLine();
        headLineTv.setEllipsize(TextUtils.TruncateAt.END);
        unifiedNativeAdView.setHeadlineView(headLineTv);
        explanationInsideFrame.addView(headLineTv);

        explanationItemParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, width * 46 / 1080);
        explanationItemParams.addRule(RelativeLayout.BELOW, headLineTv.getId());
        /** relativeLayout->explanationFrame->explanationInsideFrame->bodyTv */
        /** Body view positioned under the headline view */
        bodyTv = new TextView(context);
        bodyTv.setId(R.id.adHolder_body);
        bodyTv.setLayoutParams(explanationItemParams);
        bodyTv.setPadding(0, 0, 0, 0);
        bodyTv.setGravity(Gravity.CENTER_VERTICAL);
        bodyTv.setTextColor(Utils.getThemeColor(context,R.attr.adHolder_textColor));
        bodyTv.setTypeface(regularFont);
        bodyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(context) * 5.0f / 8.0f) * 0.37f);
        bodyTv.setSingleLine();
        bodyTv.setEllipsize(TextUtils.TruncateAt.END);
        unifiedNativeAdView.setBodyView(bodyTv);
        explanationInsideFrame.addView(bodyTv);

        // The content layout is attached after all its children exist. It is attached before
        // setLine runs, so the divider is drawn above it.
        unifiedNativeAdView.addView(relativeLayout);

        if(isSetLine)
            setLine();
    }

    /**
     * Attaches the ad from onBind to unifiedNativeAdView, so it must be called after onBind; with
     * nothing bound it does nothing. The call is posted to the view's queue, so it runs on the UI
     * thread later rather than during this call.
     */
    public void setUnifiedNativeAd(){

        if(unifiedNativeAd != null){
            unifiedNativeAdView.post(new Runnable() {
                @Override
                public void run() {
                    unifiedNativeAdView.setNativeAd(unifiedNativeAd);
                }
            });
        }
    }
}
