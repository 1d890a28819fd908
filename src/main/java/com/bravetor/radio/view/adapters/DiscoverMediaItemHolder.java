/*
 * Builds one tile of a discover grid: a white rounded card holding a centred logo, with a bold
 * two-line title under it. All sizes are scaled from a 1080-px-wide reference to the real screen
 * width. The constructor builds the view tree once. onBind fills the title and logo from a
 * MediaBrowserCompat.MediaItem and falls back to a default icon. onViewRecycled clears the Glide
 * request for the logo.
 */
package com.bravetor.radio.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.Utils;

public class DiscoverMediaItemHolder extends BaseHolder {
    TextView radioName;
    ImageView channelLogoIv;
    MediaBrowserCompat.MediaItem mediaItem;
    int position = 0;
    CardView cardFrame;

    public DiscoverMediaItemHolder(final RecyclerView parent, final View itemView, final Context context, final GlideRequests glideRequests, final GlideRequest<Drawable> glideRequest, final OnItemClickListener listener) {
        super(parent, itemView, context, glideRequests, glideRequest, listener);
        int width = (Utils.getWidthPixels(context));

        // Each size is multiplied before dividing by 1080 so integer truncation happens once; at a
        // 720-px screen the frame is 253*720/1080 = 168 by 370*720/1080 = 246.
        int mainFrameWidth = 253 * width / 1080;
        int mainFrameHeight = 370 * width / 1080;

        int iconDim = 150 * width / 1080;

        int margin = 5 * width / 1080;

        // The frame height is 20 scaled units shorter than mainFrameHeight: 350 px at 1080.
        FrameLayout.LayoutParams mainFrameLayoutParams = new FrameLayout.LayoutParams(mainFrameWidth, mainFrameHeight - 20 * width / 1080);
        mainFrame.setLayoutParams(mainFrameLayoutParams);

        // The card is square, 5 margins narrower than the frame: 253 - 25 = 228 px at 1080, with a
        // top margin of 4*5/2 = 10 px.
        FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(mainFrameWidth - 5 * margin, mainFrameWidth - 5 * margin);
        borderParams.gravity = Gravity.CENTER_HORIZONTAL;
        borderParams.topMargin = 4 * margin / 2;

        cardFrame = new CardView(context);
        cardFrame.setLayoutParams(borderParams);
        cardFrame.setRadius(10 * width / 1080.0f);
        cardFrame.setCardElevation(margin);
        cardFrame.setCardBackgroundColor(Color.WHITE);

        mainFrame.addView(cardFrame);

        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(iconDim, iconDim);
        iconLayoutParams.gravity = Gravity.CENTER;
        channelLogoIv = new ImageView(context);
        channelLogoIv.setLayoutParams(iconLayoutParams);

        cardFrame.addView(channelLogoIv);

        FrameLayout.LayoutParams radioNameLayoutParams = new FrameLayout.LayoutParams(221 * width / 1080, 90 * width / 1080);
        // The title starts 20 scaled px below what Utils.getBottom reports for the card.
        radioNameLayoutParams.topMargin = Utils.getBottom(cardFrame) + 20 * width / 1080;
        radioNameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        radioName = new TextView(context);
        radioName.setLayoutParams(radioNameLayoutParams);
        radioName.setTextColor(Utils.getThemeColor(context, R.attr.discover_radioItemTextColor));
        radioName.setGravity(Gravity.CENTER_HORIZONTAL);
        // 4/8 * 0.46 makes the text 0.23 of Utils.getUnitSize, in raw pixels.
        radioName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(context) * 4f / 8 * 0.46f);
        radioName.setTypeface(Utils.getBoldFont(context));
        radioName.setMaxLines(2);
        radioName.setEllipsize(TextUtils.TruncateAt.END);

        mainFrame.addView(radioName);

    }

    @Override
    public void onBind(Object data, int position) {
        this.position = position;
        mediaItem = (MediaBrowserCompat.MediaItem) data;
        MediaDescriptionCompat description = mediaItem.getDescription();

        radioName.setText(description.getTitle());
        // A missing icon URI loads the default drawable directly; a URI that fails to load falls
        // back to the same drawable through error().
        if(mediaItem.getDescription().getIconUri() != null)
            glideRequest.load(mediaItem.getDescription().getIconUri().toString()).error(R.drawable.default_radio_icon).into(channelLogoIv);
        else
            glideRequest.load(R.drawable.default_radio_icon).into(channelLogoIv);
    }


    @Override
    public void onViewRecycled() {
        // Only the logo has a Glide load to clear; the title is overwritten on the next bind.
        glideRequests.clear(channelLogoIv);
    }
}
