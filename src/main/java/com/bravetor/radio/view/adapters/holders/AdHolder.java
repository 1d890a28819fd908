/*
 * RecyclerView holder that shows one native ad as a single row. A white card holds the ad icon on
 * the left, a call-to-action label sits on the right, and advertiser, star rating, headline and
 * body text are stacked between them. The constructor sizes the row from the screen width and
 * builds every view once in code, registering each with a UnifiedNativeAdView. onBind fills the
 * views from a UnifiedNativeAd and collapses those whose asset is missing, adjusting margins and
 * the headline's anchor to match. setUnifiedNativeAd then attaches the bound ad to the registered
 * views, and onViewRecycled clears the icon and pauses the root as an AdView.
 */
package com.bravetor.radio.view.adapters.holders;

import android.graphics.Color;
import android.graphics.Typeface;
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.YoutubeDialogActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdHolder extends BaseHolder {
	private Typeface mediumFont, regularFont;
	/**
	 * Pixel sizes computed in initialization from the screen width; mHeight is the row height
	 * given to both the root and the native ad view.
	 */
	private int width, mWidth, mHeight, shadowSize, logoSize;
	private int sHeight;

	private UnifiedNativeAdView unifiedNativeAdView;
	private CardView cardFrame;
	private TextView callToActionBtn, advertiserTv, headLineTv, bodyTv;
	private RatingBar ratingBar;
	private FrameLayout explanationFrame;
	private ImageView adIconIv;
	/**
	 * Last ad passed to onBind; null until then, and setUnifiedNativeAd does nothing while it is
	 * null.
	 */
	private UnifiedNativeAd unifiedNativeAd = null;

	public AdHolder(RecyclerView recyclerView, final AdView v) {
		super(recyclerView, v);
		// initialization has to run first because render reads the fonts and sizes it sets.
		initialization();
		render();
	}

	private void initialization() {
		width = Utils.getWidthPixels(getActivity());
		mediumFont = Utils.getBoldFont(getActivity());
		regularFont = Utils.getRegularFont(getActivity());
		// All sizes scale from a 1080-pixel reference width; at 720 px, sHeight = 133, shadowSize
		// = 13 and logoSize = 93 + 13 = 106.
		sHeight = 200 * width / 1080;
		shadowSize = 20 * width / 1080;
		logoSize = 140 * width / 1080 + shadowSize;
		// A positive measured width or height of the root is preferred; zero or less falls back to
		// the screen width or to sHeight.
		mWidth = Utils.getViewWidth(getMainFrame()) > 0 ? Utils.getViewWidth(getMainFrame()) : width;
		mHeight = Utils.getViewHeight(getMainFrame()) > 0 ?Utils.getViewHeight(getMainFrame()) : sHeight;
		// The root gets full width and the chosen height, replacing its previous layout params.
		mainFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
	}

	public void render() {
		// Rows shown inside YoutubeDialogActivity take their background from a separate theme
		// attribute than rows elsewhere.
		if (getActivity() instanceof YoutubeDialogActivity)
			mainFrame.setBackgroundColor(Utils.getThemeColor(getActivity(), R.attr.youtube_adHolder_color));
		else
			mainFrame.setBackgroundColor(Utils.getThemeColor(getActivity(), R.attr.adHolder_color));

		FrameLayout.LayoutParams unifiedNativeAdViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
		unifiedNativeAdView = new UnifiedNativeAdView(getActivity());
		unifiedNativeAdView.setLayoutParams(unifiedNativeAdViewParams);
		// No media view is registered, so the row carries only the icon and text assets.
		unifiedNativeAdView.setMediaView(null);

		mainFrame.addView(unifiedNativeAdView);

		FrameLayout.LayoutParams mainFrameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		RelativeLayout mainLayout = new RelativeLayout(getActivity());
		mainLayout.setLayoutParams(mainFrameParams);

		// The icon card is logoSize square and vertically centred at the left; its id anchors the
		// explanation frame's RIGHT_OF rule.
		RelativeLayout.LayoutParams iconFrameParams = new RelativeLayout.LayoutParams(logoSize, logoSize);
		iconFrameParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconFrameParams.leftMargin = 15 * width / 1080;

		cardFrame = new CardView(getActivity());
		cardFrame.setId(R.id.adHolder_iconFrame);
		cardFrame.setLayoutParams(iconFrameParams);
		cardFrame.setRadius(10 * width / 1080f);
		cardFrame.setCardElevation(4 * width / 1080f);
		cardFrame.setCardBackgroundColor(Color.WHITE);
		
		mainLayout.addView(cardFrame);

		FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(logoSize, logoSize);
		logoParams.gravity = Gravity.CENTER;

        adIconIv = new ImageView(getActivity());
        adIconIv.setLayoutParams(logoParams);
        // Half a shadowSize of padding on every side insets the image within the card, 6 px each
        // at 720 px wide.
        adIconIv.setPadding(shadowSize / 2, shadowSize / 2, shadowSize / 2, shadowSize / 2);
        adIconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		cardFrame.addView(adIconIv);

		// Registering the image view as the icon asset lets the native ad view associate it with
		// the ad once setNativeAd runs; the other setXxxView calls below do the same for their
		// assets.
		unifiedNativeAdView.setIconView(adIconIv);

		RelativeLayout.LayoutParams callToActionBtnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		callToActionBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		callToActionBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		callToActionBtnParams.rightMargin = shadowSize;

		callToActionBtn = new TextView(getActivity());
		callToActionBtn.setId(R.id.adHolder_callToAction);
		callToActionBtn.setLayoutParams(callToActionBtnParams);
		callToActionBtn.setTextColor(Utils.getThemeColor(getActivity(), R.attr.adHolder_buttonTextColor));
		callToActionBtn.setGravity(Gravity.CENTER);
		callToActionBtn.setTypeface(mediumFont);
        // The label's limits scale too: at 720 px wide it is at most 133 - 13 = 120 px tall and
        // 146 px wide, two lines, ellipsized at the end.
        callToActionBtn.setMaxHeight(sHeight - shadowSize);
        callToActionBtn.setMaxWidth(220 * width / 1080);
        callToActionBtn.setPadding(20 * width / 1080, 20 * width / 1080, 20 * width / 1080, 20 * width / 1080);
        callToActionBtn.setMaxLines(2);
        callToActionBtn.setEllipsize(TextUtils.TruncateAt.END);
        // 0.225 of the unit size, since 4 / 8 * 0.45 = 0.225.
        callToActionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4.f * Utils.getUnitSize(getActivity()) / 8.f * 0.45f);
        callToActionBtn.setBackgroundResource(Utils.getThemeDrawableId(getActivity(), R.attr.adButtonBackground));
			
		unifiedNativeAdView.setCallToActionView(callToActionBtn);

		mainLayout.addView(callToActionBtn);

		// Fills the space between icon card and button through RIGHT_OF and LEFT_OF, which need
		// the ids set above; onBind zeroes these margins when a neighbour is hidden.
		RelativeLayout.LayoutParams explanationFrameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		explanationFrameParams.addRule(RelativeLayout.RIGHT_OF, cardFrame.getId());
		explanationFrameParams.addRule(RelativeLayout.LEFT_OF, callToActionBtn.getId());
		explanationFrameParams.leftMargin = 35 * width / 1080;
		explanationFrameParams.rightMargin = 15 * width / 1080;

		explanationFrame = new FrameLayout(getActivity());
		explanationFrame.setLayoutParams(explanationFrameParams);
		mainLayout.addView(explanationFrame);

		FrameLayout.LayoutParams explanationViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The inner layout wraps its content and is centred vertically, so the stacked text lines
		// sit in the middle of the row.
		explanationViewParams.gravity = Gravity.CENTER_VERTICAL;
        RelativeLayout explanationView = new RelativeLayout(getActivity());
        explanationView.setLayoutParams(explanationViewParams);

        explanationFrame.addView(explanationView);

		// Advertiser and rating share the top line, the rating placed to the advertiser's right,
		// each 46 * width / 1080 tall, 30 px at 720.
		RelativeLayout.LayoutParams advertiserParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 46 * width / 1080);
		advertiserTv = new TextView(getActivity());
		advertiserTv.setId(R.id.adHolder_advertiser);
		advertiserTv.setLayoutParams(advertiserParams);
		advertiserTv.setGravity(Gravity.CENTER_VERTICAL);
		advertiserTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.adHolder_textColor));
		advertiserTv.setTypeface(mediumFont);
		// 0.25 of the unit size; headline and body below use 5 / 8 * 0.37 = 0.23125.
		advertiserTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5.f * Utils.getUnitSize(getActivity()) / 8.f * 0.4f);
		advertiserTv.setSingleLine();
		advertiserTv.setEllipsize(TextUtils.TruncateAt.END);
		
		unifiedNativeAdView.setAdvertiserView(advertiserTv);
		
		explanationView.addView(advertiserTv);

		RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 46 * width / 1080);
		ratingParams.addRule(RelativeLayout.RIGHT_OF, advertiserTv.getId());

		ratingBar = new RatingBar(getActivity(), null,  android.R.attr.ratingBarStyleSmall);
		ratingBar.setId(R.id.adHolder_rating);
		ratingBar.setLayoutParams(ratingParams);
		ratingBar.setPadding(0, 0, 0, 0);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(0.5f);
		
		unifiedNativeAdView.setStarRatingView(ratingBar);
		
		explanationView.addView(ratingBar);

		// No vertical rule yet; onBind places the headline below the advertiser or the rating.
		RelativeLayout.LayoutParams headLineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 46 * width / 1080);

		headLineTv = new TextView(getActivity());
		headLineTv.setId(R.id.adHolder_headline);
		headLineTv.setLayoutParams(headLineParams);
		headLineTv.setGravity(Gravity.CENTER_VERTICAL);
		headLineTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.adHolder_textColor));
		headLineTv.setTypeface(regularFont);
		headLineTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5.f * Utils.getUnitSize(getActivity()) / 8.f * 0.37f);
		headLineTv.setSingleLine();
		headLineTv.setEllipsize(TextUtils.TruncateAt.END);

		unifiedNativeAdView.setHeadlineView(headLineTv);

		explanationView.addView(headLineTv);

		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 46 * width / 1080);
		bodyParams.addRule(RelativeLayout.BELOW, headLineTv.getId());

		bodyTv = new TextView(getActivity());
		bodyTv.setId(R.id.adHolder_body);
		bodyTv.setLayoutParams(bodyParams);
		bodyTv.setPadding(0, 0, 0, 0);
		bodyTv.setGravity(Gravity.CENTER_VERTICAL);
		bodyTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.adHolder_textColor));
		bodyTv.setTypeface(regularFont);
		bodyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5.f * Utils.getUnitSize(getActivity()) / 8.f * 0.37f);
		bodyTv.setSingleLine();
		bodyTv.setEllipsize(TextUtils.TruncateAt.END);
		
		unifiedNativeAdView.setBodyView(bodyTv);

		explanationView.addView(bodyTv);

		// The content layout joins the native ad view last, after every asset view has been built
		// and registered.
		unifiedNativeAdView.addView(mainLayout);
  	}

	@Override
	public void onBind(Object object, int position) {
  		// A null item returns early and leaves the views showing whatever was bound before.
  		if (object == null)
  			return;
		unifiedNativeAd = (UnifiedNativeAd) object;
		// Each optional asset follows one pattern: when present, the view is made visible and its
		// size restored only if it was hidden, then filled. When absent, it is set INVISIBLE and
		// its width or height set to 0, because INVISIBLE alone would still take space.
		if (unifiedNativeAd.getIcon() != null) {
			if (!isVisible(cardFrame)) {
				cardFrame.setVisibility(View.VISIBLE);
				Utils.setViewWidth(cardFrame, logoSize);
			}
			// Glide loads the icon's drawable into the image view; onViewRecycled clears this
			// request.
			getGlideRequest().load(unifiedNativeAd.getIcon().getDrawable()).into(adIconIv);
		} else if (isVisible(cardFrame)) {
			cardFrame.setVisibility(View.INVISIBLE);
			Utils.setViewWidth(cardFrame, 0);
		}

		if (unifiedNativeAd.getCallToAction() != null) {
			if (!isVisible(callToActionBtn)) {
				callToActionBtn.setVisibility(View.VISIBLE);
				Utils.setViewWidth(callToActionBtn, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			callToActionBtn.setText(unifiedNativeAd.getCallToAction());
		} else if (isVisible(callToActionBtn)) {
			callToActionBtn.setVisibility(View.INVISIBLE);
			Utils.setViewWidth(callToActionBtn, 0);
		}
		RelativeLayout.LayoutParams explanationFrameParams = (RelativeLayout.LayoutParams) explanationFrame.getLayoutParams();
		// With the icon hidden the frame starts at the left edge, and with the button hidden it
		// reaches the right edge; otherwise the margins are 23 and 10 px at 720 px wide.
		explanationFrameParams.leftMargin = isVisible(cardFrame) ? 35 * width / 1080 : 0;
		explanationFrameParams.rightMargin = isVisible(callToActionBtn) ? 15 * width / 1080 : 0;

		explanationFrame.setLayoutParams(explanationFrameParams);

		// The advertiser is tested with Utils.isEmpty, while the other assets are tested only for
		// null.
		if (!Utils.isEmpty(unifiedNativeAd.getAdvertiser())) {
			if (!isVisible(advertiserTv)) {
				advertiserTv.setVisibility(View.VISIBLE);
				Utils.setViewHeight(advertiserTv, 46 * width / 1080);
			}
			advertiserTv.setText(unifiedNativeAd.getAdvertiser());
		} else if (isVisible(advertiserTv)){
			advertiserTv.setVisibility(View.INVISIBLE);
			Utils.setViewHeight(advertiserTv, 0);
		}

		if (unifiedNativeAd.getStarRating() != null) {
			if (!isVisible(ratingBar)) {
				ratingBar.setVisibility(View.VISIBLE);
				// The restored height is 37 * width / 1080, 24 px at 720 px wide.
				Utils.setViewHeight(ratingBar, 37 * width / 1080);
			}
			ratingBar.setRating(unifiedNativeAd.getStarRating().floatValue());
		} else if (isVisible(ratingBar)) {
			ratingBar.setVisibility(View.INVISIBLE);
			Utils.setViewHeight(ratingBar, 0);
		}

		RelativeLayout.LayoutParams headLineParams = (RelativeLayout.LayoutParams) headLineTv.getLayoutParams();
		// The headline goes below the advertiser when it is shown, otherwise below the rating bar;
		// addRule overwrites the previous BELOW anchor, so repeated binds do not pile up rules.
		headLineParams.addRule(RelativeLayout.BELOW, isVisible(advertiserTv) ? advertiserTv.getId() : ratingBar.getId());
		headLineTv.setLayoutParams(headLineParams);
		// Headline text is set on every bind with no presence check.
		headLineTv.setText(unifiedNativeAd.getHeadline());

		if (unifiedNativeAd.getBody() != null) {
			if (!isVisible(bodyTv)) {
				bodyTv.setVisibility(View.VISIBLE);
				// The restored body height is also 37 * width / 1080.
				Utils.setViewHeight(bodyTv, 37 * width / 1080);
			}
			bodyTv.setText(unifiedNativeAd.getBody());
		} else if (isVisible(bodyTv)) {
			bodyTv.setVisibility(View.INVISIBLE);
			Utils.setViewHeight(bodyTv, 0);
		}
	}

	private boolean isVisible(View view) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
		return view.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onViewRecycled() {
		// Cancels any pending icon load and clears the image, then pauses the root, which must be
		// an AdView for this cast to succeed.
		getGlideRequests().clear(adIconIv);
		((AdView) mainFrame).pause();
	}

	public UnifiedNativeAd getUnifiedNativeAd() {
		// Returns the ad from the latest non-null onBind, or null if none has been bound.
		return unifiedNativeAd;
	}

	/**
	 * Attaching is posted to the native ad view's queue, so it runs after the code now executing
	 * on the UI thread; the field is read when the runnable runs, so a newer bind in between
	 * attaches the newer ad.
	 */
	public void setUnifiedNativeAd() {
		if (unifiedNativeAd != null)
			unifiedNativeAdView.post(new Runnable() {
				@Override
				public void run() {
					unifiedNativeAdView.setNativeAd(unifiedNativeAd);
				}
			});
	}
}
