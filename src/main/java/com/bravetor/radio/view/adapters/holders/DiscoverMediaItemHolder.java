/*
 * Builds a compact discover tile with a white card holding the station logo and a two-line name
 * below it, sized from the screen width. onBind fills the name from a MediaItem and loads its icon
 * URI through Glide, falling back to default_radio_icon. onViewRecycled clears that load.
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
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

public class DiscoverMediaItemHolder extends BaseHolder {
    private TextView radioName;
    private ImageView channelLogoIv;
    private MediaBrowserCompat.MediaItem mediaItem;
    int position = 0;

    public DiscoverMediaItemHolder(RecyclerView recyclerView, View itemView, OnItemClickListener listener) {
        super(recyclerView, itemView, listener);
        int screenWidth = Utils.getWidthPixels(getActivity());
        int width = (screenWidth * 253) / 1080;
        int height = (screenWidth * 370) / 1080;
        int logoDim = (screenWidth * 150) / 1080;
        int m5px = (screenWidth * 5) / 1080;
        int m20px = (screenWidth * 20) / 1080;
        // The card is the tile width minus five m5px. On a 1080-pixel screen that is 253 − 25 =
        // 228 pixels square, with a top margin of 10.
        int cardViewDim = width - m5px * 5;
        // The tile height is 370/1080 minus m20px, which gives 350 on a 1080-pixel screen.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height - m20px);
        mainFrame.setLayoutParams(lp);
        /*
         *CARD VIEW
         * */
        FrameLayout.LayoutParams cardViewLp = new FrameLayout.LayoutParams(cardViewDim, cardViewDim);
        cardViewLp.gravity = Gravity.CENTER_HORIZONTAL;
        cardViewLp.topMargin = m5px * 4 / 2;
        CardView cardView = new CardView(getActivity());
        cardView.setLayoutParams(cardViewLp);
        cardView.setRadius((screenWidth * 10) / 1080f);
        cardView.setCardElevation(m5px);
        cardView.setCardBackgroundColor(Color.WHITE);
        mainFrame.addView(cardView);

        FrameLayout.LayoutParams channelLogoLp = new FrameLayout.LayoutParams(logoDim, logoDim);
        channelLogoLp.gravity = Gravity.CENTER;
        channelLogoIv = new ImageView(getActivity());
        channelLogoIv.setLayoutParams(channelLogoLp);
        cardView.addView(channelLogoIv);

        FrameLayout.LayoutParams radioNameLp = new FrameLayout.LayoutParams((screenWidth * 221) / 1080,
                (screenWidth * 90) / 1080);
        // Places the name below the card using Utils.getBottom(cardView) plus a 20/1080 gap.
        radioNameLp.topMargin = Utils.getBottom(cardView) + m20px;
        radioNameLp.gravity = Gravity.CENTER_HORIZONTAL;
        radioName = new TextView(getActivity());
        radioName.setLayoutParams(radioNameLp);
        radioName.setTextColor(Utils.getThemeColor(getActivity(), R.attr.discover_radioItemTextColor));
        radioName.setGravity(Gravity.CENTER_HORIZONTAL);
        // Equivalent to unit size × 0.23 pixels.
        float textSize = Utils.getUnitSize(getActivity()) * 4.0f / 8.0f * 0.46f;
        radioName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        radioName.setTypeface(Utils.getBoldFont(getActivity()));
        radioName.setMaxLines(2);
        radioName.setEllipsize(TextUtils.TruncateAt.END);
        mainFrame.addView(radioName);
    }

    @Override
    public void onBind(Object object, int pos) {
        this.position = pos;
        mediaItem = (MediaBrowserCompat.MediaItem) object;
        MediaDescriptionCompat description = mediaItem.getDescription();
        radioName.setText(description.getTitle());
        // With an icon URI, Glide loads it and shows default_radio_icon if the load fails. Without
        // a URI, the same default is loaded directly.
        if (mediaItem.getDescription().getIconUri() != null) {
            getGlideRequest()
                    .load(mediaItem.getDescription().getIconUri().toString())
                    .error(R.drawable.default_radio_icon)
                    .into(channelLogoIv);
        } else {
            getGlideRequest()
                    .load(R.drawable.default_radio_icon)
                    .into(channelLogoIv);
        }
    }

    @Override
    public void onViewRecycled() {
        // Clears the logo's Glide request so a recycled tile does not show a late image from its
        // previous item.
        getGlideRequests().clear(channelLogoIv);
    }
}
