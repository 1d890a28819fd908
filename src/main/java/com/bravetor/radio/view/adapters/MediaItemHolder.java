/*
 * Builds a full-width list row for a radio channel: a rounded white card with the logo, a
 * single-line name, a heart toggle at the right edge and a thin divider along the bottom. onBind
 * stores the item and position and sets the name, the logo and the heart from the "liked" extra.
 * Tapping the heart flips isLiked and swaps the icon. It also saves the change through
 * MediaItemHelper, tells MainActivity's play bar, and drops the row from a FavoriteFragment list
 * when it is unliked. The click handler uses the mediaItem and position from the latest onBind.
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
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.fragment.FavoriteFragment;

public class MediaItemHolder extends BaseHolder {
    ImageView channelLogoIv, likeIconIv;
    TextView channelNameTv;
    MediaBrowserCompat.MediaItem mediaItem;
    int position = 0;
    CardView cardFrame;
    /**
     * Starts from the bound item's "liked" extra and then changes only through the heart click.
     */
    boolean isLiked = false;

    public MediaItemHolder(final RecyclerView parent, final View itemView, final Context context, final GlideRequests glideRequests, final GlideRequest<Drawable> glideRequest, final OnItemClickListener listener) {
        super(parent, itemView, context, glideRequests, glideRequest, listener);
        int width = (Utils.getWidthPixels(context));

        // actionWidth is the heart's square size and also the width kept free at the right for it.
        int actionWidth = (int) Utils.getActionHeight(context);
        int mainFrameWidth = width;
        int mainFrameHeight = 200 * width / 1080;

        int margin = 20 * width / 1080;
        int iconDim = 140 * width / 1080;
        int textTitleTop = 35 * width / 1080;

        FrameLayout.LayoutParams mainFrameLayoutParams = new FrameLayout.LayoutParams(mainFrameWidth, mainFrameHeight);
        mainFrame.setLayoutParams(mainFrameLayoutParams);

        // The card is iconDim + margin square, 160 at 1080 px. The logo's padding of margin / 2
        // on each side leaves 140 for the image.
        FrameLayout.LayoutParams cardLayoutParams = new FrameLayout.LayoutParams(iconDim + margin , iconDim + margin);
        cardLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        cardLayoutParams.leftMargin = 15 * width / 1080;

        cardFrame = new CardView(context);
        cardFrame.setLayoutParams(cardLayoutParams);
        cardFrame.setRadius(10 * width / 1080.0f);
        cardFrame.setCardElevation(4 * width / 1080.0f);
        cardFrame.setCardBackgroundColor(Color.WHITE);

        mainFrame.addView(cardFrame);

        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(iconDim + margin, iconDim + margin);
        imageViewParams.gravity = Gravity.CENTER;

        channelLogoIv = new ImageView(context);
        channelLogoIv.setLayoutParams(imageViewParams);
        channelLogoIv.setPadding(margin / 2, margin / 2, margin / 2, margin / 2);

        cardFrame.addView(channelLogoIv);

        // The name fills the width between the card's right edge plus a 35 px gap (at 1080) and
        // the heart area: width - (right + actionWidth + 35).
        FrameLayout.LayoutParams channelNameLayoutParams = new FrameLayout.LayoutParams(width - (Utils.getRight(cardFrame) + actionWidth + textTitleTop), iconDim + margin);
        channelNameLayoutParams.leftMargin = Utils.getRight(cardFrame) + textTitleTop;
        channelNameLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        channelNameTv = new TextView(context);
        channelNameTv.setSingleLine();
        channelNameTv.setEllipsize(TextUtils.TruncateAt.END);
        channelNameTv.setLayoutParams(channelNameLayoutParams);
        channelNameTv.setGravity(Gravity.CENTER_VERTICAL);
        channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(context) * 5f / 8 * 0.52f);
        channelNameTv.setTextColor(Utils.getThemeColor(context, R.attr.mediaItem_recyclerItemTextColor));
        channelNameTv.setTypeface(Utils.getSemiBoldFont(context));

        mainFrame.addView(channelNameTv);

        FrameLayout.LayoutParams likeIconLayoutParams = new FrameLayout.LayoutParams(actionWidth, actionWidth);
        // The heart sits at the right edge and is centred vertically in the row.
        likeIconLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        likeIconIv = new ImageView(context);
        likeIconIv.setImageResource(Utils.getThemeDrawableId(context, R.attr.likePassiveIcon));
        likeIconIv.setLayoutParams(likeIconLayoutParams);
        // A third of actionWidth is padding on each side, so the drawable fills the middle third,
        // stretched by FIT_XY; a 120 px action gives a 40 px icon.
        likeIconIv.setPadding(actionWidth / 3, actionWidth / 3, actionWidth / 3, actionWidth / 3);
        likeIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
        likeIconIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The state is flipped first, so every step below works on the new value.
                isLiked = !isLiked;
                int likeIconResId = isLiked ? R.drawable.like_active : Utils.getThemeDrawableId(context, R.attr.likePassiveIcon);

                // An unliked item no longer belongs in the favorites list
                if (!isLiked && mRecyclerView.fragment instanceof FavoriteFragment) {
                    // Uses the position stored by onBind, so the removal targets the row as it was
                    // last bound.
                    mRecyclerView.removeItem(position);
                }

                likeIconIv.setImageResource(likeIconResId);
                // Saves the new favourite state for mediaItem through MediaItemHelper.
                MediaItemHelper.updateFavoriteFieldAndSession(mediaItem, isLiked, context);
                // Only a MainActivity context has a play bar to tell; other contexts skip this
                // step.
                if (context instanceof MainActivity)
                    ((MainActivity) context).getPlayBar().onFavoriteChange(mediaItem.getMediaId(), isLiked);

            }
        });

        mainFrame.addView(likeIconIv);

        // At 1080 the divider is 1040 px wide and 3 px tall, starting 20 px in, which leaves 20 px
        // at each end.
        FrameLayout.LayoutParams belowLineLayoutParams = new FrameLayout.LayoutParams(width - 40 * width / 1080, 3 * width / 1080);
        belowLineLayoutParams.gravity = Gravity.BOTTOM;
        belowLineLayoutParams.leftMargin = margin;
        ImageView belowLine = new ImageView(context);
        belowLine.setLayoutParams(belowLineLayoutParams);
        belowLine.setBackgroundColor(Utils.getThemeColor(context, R.attr.mediaItem_recyclerBelowLineColor));

        mainFrame.addView(belowLine);

    }

    @Override
    public void onBind(Object data, int position) {
        this.position = position;
        mediaItem = (MediaBrowserCompat.MediaItem) data;
        MediaDescriptionCompat description = mediaItem.getDescription();

        // An item without a "liked" extra shows as not liked.
        isLiked = description.getExtras().getBoolean("liked", false);

        if(isLiked) {
            likeIconIv.setImageResource(R.drawable.like_active);
        } else {
            likeIconIv.setImageResource(Utils.getThemeDrawableId(context, R.attr.likePassiveIcon));
        }
        channelNameTv.setText(description.getTitle());

        // The logo falls back to the default drawable both when there is no icon URI and when
        // loading the URI fails.
        if (mediaItem.getDescription().getIconUri() != null)
            glideRequest.load(mediaItem.getDescription().getIconUri().toString()).error(R.drawable.default_radio_icon).into(channelLogoIv);
        else
            glideRequest.load(R.drawable.default_radio_icon).into(channelLogoIv);

    }

    @Override
    public void onViewRecycled() {
        // Clears only the logo load; the heart and name are reset by the next onBind.
        glideRequests.clear(channelLogoIv);
    }
}
