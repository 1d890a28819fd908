/*
 * Builds a radio-channel row entirely in code and binds a MediaItem to it. The constructor sizes
 * every child view from the screen width on a 1080-pixel scale. It adds a logo card, a single-line
 * title, a like toggle and a record button. onBind then fills these views from the item's
 * description and from the hosting activity's playback state. The like toggle keeps isLiked, the
 * icon and the accessibility text in step, passes the change to MediaItemHelper and informs the
 * play bar. The record frame shows only on the row whose media id matches the active one, and
 * onViewRecycled clears the logo load.
 */
package com.bravetor.radio.view.adapters.holders;

import android.graphics.Color;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetor.radio.R;
import com.bravetor.radio.business.record.Recorder;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;
import com.wang.avi.AVLoadingIndicatorView;

public class MediaItemHolder extends BaseHolder {
    /**
     * Item from the last onBind; both click listeners read it, so they always act on whatever item
     * was bound most recently.
     */
    private MediaBrowserCompat.MediaItem mediaItem;
    int position = 0;
    /**
     * Reset from the item's "liked" extra on every bind and flipped by the like icon's listener,
     * so a recycled row never keeps the previous row's state.
     */
    private boolean isLiked = false;
    private FrameLayout recordFrame;
    private ImageView channelLogoIv, likeIconIv, recordIconIv;
    private TextView channelNameTv;
    private AVLoadingIndicatorView recordAnimateView;
    /**
     * Side of the square like and record views, kept as a field because onBind reuses it as the
     * like icon's right margin to push it clear of the record frame.
     */
    private int actionHeight;

    public MediaItemHolder(RecyclerView recyclerView, View itemView, OnItemClickListener onItemClickListener) {
        super(recyclerView, itemView, onItemClickListener);
        int screenWidth, heightLayout, rightHeight, imagePadding, imageHeight;
        FrameLayout.LayoutParams params;

        // Sizes are scaled relative to a 1080px wide reference screen
        screenWidth = Utils.getWidthPixels(getActivity());
        // Integer division truncates: on a 720-pixel screen heightLayout = 144000/1080 = 133,
        // imagePadding = 13, rightHeight = 23 and imageHeight = 93.
        heightLayout = screenWidth * 200 / 1080;
        imagePadding = screenWidth * 20 / 1080;
        rightHeight = screenWidth * 35 / 1080;
        imageHeight = screenWidth * 140 / 1080;
        actionHeight = (int) Utils.getActionHeight(getActivity());

        // Set RecyclerItem Height
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightLayout);
        mainFrame.setLayoutParams(params);

        // Set Channel Logo Card
        params = new FrameLayout.LayoutParams(imageHeight + imagePadding, imageHeight + imagePadding);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = screenWidth * 15 / 1080;
        CardView logoCardView = new CardView(getActivity());
        logoCardView.setLayoutParams(params);
        logoCardView.setRadius(screenWidth * 10 / 1080f);
        logoCardView.setCardElevation(screenWidth * 4 / 1080f);
        logoCardView.setCardBackgroundColor(Color.WHITE);
        mainFrame.addView(logoCardView);

        // Set Channel Logo
        params = new FrameLayout.LayoutParams(imageHeight + imagePadding, imageHeight + imagePadding);
        params.gravity = Gravity.CENTER;
        channelLogoIv = new ImageView(getActivity());
        channelLogoIv.setLayoutParams(params);
        // Half the padding on each side keeps the logo inset inside the card, so it is drawn at
        // about imageHeight.
        channelLogoIv.setPadding(imagePadding / 2, imagePadding / 2, imagePadding / 2, imagePadding / 2);
        logoCardView.addView(channelLogoIv);

        // Set Channel Name
        params = new FrameLayout.LayoutParams(screenWidth - (Utils.getRight(logoCardView) + actionHeight + rightHeight), imageHeight + imagePadding);
        params.leftMargin = Utils.getRight(logoCardView) + rightHeight;
        params.gravity = Gravity.CENTER_VERTICAL;
        channelNameTv = new TextView(getActivity());
        channelNameTv.setSingleLine();
        channelNameTv.setEllipsize(TextUtils.TruncateAt.END);
        channelNameTv.setLayoutParams(params);
        channelNameTv.setGravity(Gravity.CENTER_VERTICAL);
        // 5/8 × 0.52 makes the title 0.325 of the unit size from Utils.getUnitSize, in pixels.
        float textSize = Utils.getUnitSize(getActivity()) * 5.0F / 8.0F * 0.52F;
        channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        channelNameTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerItemTextColor));
        channelNameTv.setTypeface(Utils.getSemiBoldFont(getActivity()));
        mainFrame.addView(channelNameTv);

        // Set Like Icon
        params = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        // The like icon and the record frame are both anchored to the end edge; onBind moves the
        // like icon left by actionHeight whenever the record frame is visible so the two do not
        // overlap.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        likeIconIv = new ImageView(getActivity());
        likeIconIv.setImageResource(Utils.getThemeDrawableId(getActivity(), R.attr.likePassiveIcon));
        likeIconIv.setLayoutParams(params);
        likeIconIv.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        likeIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
        likeIconIv.setOnClickListener(v -> {
            int likeDrawableId;

            // The state is flipped first, so the icon, the helper call, the content description
            // and the play bar all see the new value.
            isLiked = !isLiked;

            if (isLiked)
                likeDrawableId = Utils.getThemeDrawableId(getActivity(), R.attr.likeActiveIcon);
            else
                likeDrawableId = Utils.getThemeDrawableId(getActivity(), R.attr.likePassiveIcon);
            likeIconIv.setImageResource(likeDrawableId);
            MediaItemHelper.updateFavoriteFieldAndSession(mediaItem, isLiked, getActivity());
            likeIconIv.setContentDescription(mediaItem.getDescription().getTitle() + " " +
                    (isLiked ? getActivity().getString(R.string.desc_acc_selected_favorite_icon)
                            : getActivity().getString(R.string.desc_acc_unselected_favorite_icon)));

            // The play bar is told only when the host is a MainActivity; under any other host just
            // the row itself changes.
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).getPlayBar().onFavoriteChange(mediaItem.getMediaId(), isLiked);
        });
        mainFrame.addView(likeIconIv);


        //Set Record Frame
        params = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        recordFrame = new FrameLayout(getActivity());
        recordFrame.setLayoutParams(params);
        recordFrame.setContentDescription(getActivity().getString(R.string.desc_acc_record));
        mainFrame.addView(recordFrame);

        recordFrame.setOnClickListener(v -> {
            // Outside a MainActivity the record button does nothing.
            if (!(getActivity() instanceof MainActivity))
                return;

            MainActivity activity = (MainActivity) getActivity();

            // When Recorder.isRec is false the start-record dialog opens; while it is true the
            // click calls transportControlsPause on the media resources manager instead.
            if (!Recorder.isRec)
                activity.showStartRecordDialog();
            else
                activity.getMediaResourcesManager().transportControlsPause();
        });

        // Set Record Animate
        params = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        // The animation and the record icon share the same square inside recordFrame, and onBind
        // keeps exactly one of them visible. The animation starts invisible, so the icon shows
        // first.
        recordAnimateView = new AVLoadingIndicatorView(getActivity());
        recordAnimateView.setBackgroundColor(Color.TRANSPARENT);
        recordAnimateView.setLayoutParams(params);
        recordAnimateView.setPadding(screenWidth * 30 / 1080, screenWidth * 30 / 1080,
                screenWidth * 30 / 1080, screenWidth * 30 / 1080);
        recordAnimateView.setIndicator("BallClipRotatePulseIndicator");
        recordAnimateView.setIndicatorColor(Utils.getThemeColor(getActivity(), R.attr.playBar_maxBufferColor));
        recordAnimateView.setVisibility(View.INVISIBLE);
        recordFrame.addView(recordAnimateView);

        // Set Record Icon
        params = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        recordIconIv = new ImageView(getActivity());
        recordIconIv.setLayoutParams(params);
        recordIconIv.setBackgroundColor(Color.TRANSPARENT);
        recordIconIv.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        recordIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
        recordIconIv.setAlpha(0.9f);
        recordIconIv.setImageResource(Utils.getThemeDrawableId(getActivity(), R.attr.playBarRecordIcon));
        recordFrame.addView(recordIconIv);

        // Divider 3/1080 of the screen width tall, inset by imagePadding at both sides and
        // anchored to the bottom of the row.
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth * 3 / 1080);
        params.gravity = Gravity.BOTTOM;
        params.leftMargin = imagePadding;
        params.rightMargin = imagePadding;
        ImageView underLine = new ImageView(getActivity());
        underLine.setLayoutParams(params);
        underLine.setBackgroundColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerBelowLineColor));
        mainFrame.addView(underLine);
    }

    /**
     * Expects the description to carry extras and the host to be a MainActivity. Unlike the click
     * listeners, the cast below has no instanceof check.
     */
    @Override
    public void onBind(Object data, int position) {
        this.position = position;
        mediaItem = (MediaBrowserCompat.MediaItem) data;
        MediaDescriptionCompat description = mediaItem.getDescription();

        int likeDrawableId;
        // A missing "liked" key counts as not liked.
        isLiked = description.getExtras().getBoolean("liked", false);

        if (isLiked)
            likeDrawableId = Utils.getThemeDrawableId(getActivity(), R.attr.likeActiveIcon);
        else
            likeDrawableId = Utils.getThemeDrawableId(getActivity(), R.attr.likePassiveIcon);
        likeIconIv.setImageResource(likeDrawableId);

        if (isLiked) {
            likeIconIv.setContentDescription(description.getTitle() + " " +
                    getActivity().getString(R.string.desc_acc_selected_favorite_icon));
            likeIconIv.setFocusable(true);
        } else {
            likeIconIv.setContentDescription(description.getTitle() + " " +
                    getActivity().getString(R.string.desc_acc_unselected_favorite_icon));
            likeIconIv.setFocusable(true);
        }

        MainActivity activity = (MainActivity) getActivity();
        // Only when getmPlayMediaState returns 1 and this item's id equals the active media id is
        // the record frame shown and the like icon shifted. Every other case hides the frame and
        // resets the margin to 0.
        if (activity.getmPlayMediaState() == 1) {
            if (activity.getActiveMediaId().equals(mediaItem.getMediaId())) {
                Utils.setViewRightMargin(likeIconIv, actionHeight);
                recordFrame.setVisibility(View.VISIBLE);
                // While recording, the icon is swapped for the animation and the frame is
                // relabelled as stop. The visibility checks make each swap happen only when the
                // current state differs.
                if (Recorder.isRec) {
                    if (recordAnimateView.getVisibility() == View.INVISIBLE) {
                        recordFrame.setContentDescription(getActivity().getString(R.string.desc_acc_stop_record));
                        recordAnimateView.setVisibility(View.VISIBLE);
                        recordIconIv.setVisibility(View.INVISIBLE);
                    }
                } else if (recordAnimateView.getVisibility() == View.VISIBLE) {
                    recordFrame.setContentDescription(getActivity().getString(R.string.desc_acc_record));
                    recordAnimateView.setVisibility(View.INVISIBLE);
                    recordIconIv.setVisibility(View.VISIBLE);
                }
            } else {
                // A recycled holder may still show the animation from an earlier active bind, so
                // it is swapped back before the frame is hidden.
                if (recordAnimateView.getVisibility() == View.VISIBLE) {
                    recordFrame.setContentDescription(getActivity().getString(R.string.desc_acc_record));
                    recordAnimateView.setVisibility(View.INVISIBLE);
                    recordIconIv.setVisibility(View.VISIBLE);
                }
                recordFrame.setVisibility(View.INVISIBLE);
                Utils.setViewRightMargin(likeIconIv, 0);
            }
        } else {
            if (recordAnimateView.getVisibility() == View.VISIBLE) {
                recordFrame.setContentDescription(getActivity().getString(R.string.desc_acc_record));
                recordAnimateView.setVisibility(View.INVISIBLE);
                recordIconIv.setVisibility(View.VISIBLE);
            }
            recordFrame.setVisibility(View.INVISIBLE);
            Utils.setViewRightMargin(likeIconIv, 0);
        }
        channelNameTv.setText(description.getTitle());

        // A URI that fails to load falls back to default_radio_icon through error(); with no URI
        // the default is loaded directly.
        if (mediaItem.getDescription().getIconUri() != null) {
            mRecyclerView.getGlideRequest().load(mediaItem.getDescription().getIconUri().toString()).error(R.drawable.default_radio_icon).into(channelLogoIv);
        } else {
            mRecyclerView.getGlideRequest().load(R.drawable.default_radio_icon).into(channelLogoIv);
        }
    }

    @Override
    public void onViewRecycled() {
        // Clears the pending or finished logo load so a reused row cannot receive the previous
        // item's image.
        mRecyclerView.getGlideRequests().clear(channelLogoIv);
    }
}
