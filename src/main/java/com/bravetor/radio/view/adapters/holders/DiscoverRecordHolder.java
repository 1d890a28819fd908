/*
 * Builds, in code, one tile of a discover list for a recorded item and fills it from a
 * MediaBrowserCompat.MediaItem. The constructor sizes every view from the screen width, scaled
 * against a 1080-pixel reference. It stacks a rounded card holding the artwork above a two-line
 * name. onBind sets the "title - subtitle" text and starts a Glide load of the icon URI or a
 * default cover, and onViewRecycled cancels that load on the same image view.
 */
package com.bravetor.radio.view.adapters.holders;

import android.graphics.Color;
import android.support.v4.media.MediaBrowserCompat;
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

public class DiscoverRecordHolder extends BaseHolder {
    private MediaBrowserCompat.MediaItem mediaItem;
    private CardView cardFrame;
    private ImageView songArtIv;
    private TextView radioName;

    int position = 0;

    public DiscoverRecordHolder(RecyclerView recyclerView, View itemView, OnItemClickListener listener) {

        super(recyclerView,itemView,listener);

        // Each size below is a 1080-wide design value scaled by integer math; on a 720-pixel
        // screen ItemWidth is 253*720/1080 = 168 and ItemHeight is 246.
        int headerWidth = Utils.getWidthPixels(getActivity());

        int ItemWidth = 253 * headerWidth / 1080;
        int ItemHeight = 370 * headerWidth / 1080;
        int ImageSize = 150 * headerWidth / 1080;
        int ItemPadding = 5 * headerWidth / 1080;
        int ItemMargin = 20 * headerWidth / 1080;

        // The tile's height is the item height less the margin, 350 at 1080.
        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(ItemWidth, ItemHeight - ItemMargin);
        mainFrame.setLayoutParams(itemParams);


        // The card is square and three paddings narrower than the tile, 238 at 1080, with half of
        // that padding, 7, above it.
        FrameLayout.LayoutParams songArtParams = new FrameLayout.LayoutParams(ItemWidth - ItemPadding * 3, ItemWidth - ItemPadding * 3);
        songArtParams.gravity = Gravity.CENTER_HORIZONTAL;
        songArtParams.topMargin = (ItemPadding * 3) / 2;

        cardFrame = new CardView(getActivity());
        cardFrame.setLayoutParams(songArtParams);
        cardFrame.setRadius(10 * headerWidth / 1080f);
        cardFrame.setCardElevation(ItemPadding);
        cardFrame.setCardBackgroundColor(Color.TRANSPARENT);
        mainFrame.addView(cardFrame);

        // The image is the full tile width, 253 at 1080, so it is larger than its 238 card and is
        // center-cropped into it.
        FrameLayout.LayoutParams artParams = new FrameLayout.LayoutParams(ItemWidth, ItemWidth);
        artParams.gravity = Gravity.CENTER_HORIZONTAL;

        songArtIv = new ImageView(getActivity());
        songArtIv.setLayoutParams(artParams);
        songArtIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cardFrame.addView(songArtIv);


        FrameLayout.LayoutParams frameNameParams = new FrameLayout.LayoutParams(221 * headerWidth / 1080, 90 * headerWidth / 1080);
        // The name sits below the card's bottom as Utils.getBottom reports it, plus ItemMargin.
        frameNameParams.topMargin = Utils.getBottom(cardFrame) + ItemMargin;
        frameNameParams.gravity = Gravity.CENTER_HORIZONTAL;

        radioName = new TextView(getActivity());
        radioName.setLayoutParams(frameNameParams);
        radioName.setTextColor(Utils.getThemeColor(getActivity(), R.attr.discover_radioItemTextColor));
        radioName.setGravity(Gravity.CENTER_HORIZONTAL);
        // Works out to 0.23 times the unit size, in pixels.
        radioName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((((Utils.getUnitSize(getActivity()) * 4.0f) / 8.0f) * .46f)));
        radioName.setTypeface(Utils.getBoldFont(getActivity()));
        radioName.setMaxLines(2);
        radioName.setEllipsize(TextUtils.TruncateAt.END);
        mainFrame.addView(radioName);
    }


    @Override
    public void onBind(Object data, int pos) {
        this.position = pos;

        // Data for this holder must be a MediaItem; anything else throws ClassCastException here.
        this.mediaItem = (MediaBrowserCompat.MediaItem) data;

        // A missing title falls back to "BraveTor" and a missing subtitle to "Kayıt", so the text
        // always has the form "title - subtitle".
        String songName = !Utils.isEmpty(mediaItem.getDescription().getTitle()) ? mediaItem.getDescription().getTitle().toString() : "BraveTor";
        songName = songName + " - " + (!Utils.isEmpty(mediaItem.getDescription().getSubtitle()) ? mediaItem.getDescription().getSubtitle().toString() : "Kayıt");

        radioName.setText(songName);


        // The "IMAGE_DEFAULT" marker is treated like a missing URI and shows the bundled cover; a
        // real URI that fails to load falls back to the same cover.
        if (mediaItem.getDescription().getIconUri() != null && !"IMAGE_DEFAULT".equals(mediaItem.getDescription().getIconUri().toString())) {
            getGlideRequest().load(mediaItem.getDescription().getIconUri().toString()).error(R.drawable.default_album_cover_small).into(songArtIv);
        } else {
            getGlideRequest().load(R.drawable.default_album_cover_small).into(songArtIv);
        }
    }

    @Override
    public void onViewRecycled() {
        // Cancels any pending Glide request on the art view so a late result cannot land in the
        // row after it is reused.
        getGlideRequests().clear(songArtIv);
    }

}
