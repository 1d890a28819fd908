/*
 * Builds, in code, one discover-list tile for a song described by a JSONObject: a rounded artwork
 * card with a small badge image at its bottom-end corner, above a two-line centered title. Sizes
 * come from the screen width scaled against a 1080-pixel reference, with a padding of 4. onBind
 * reads the title and art URL from the JSON and starts Glide loads for both images, and
 * onViewRecycled cancels the art load.
 */
package com.bravetor.radio.view.adapters.holders;

import android.graphics.Color;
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
import com.bravetor.radio.utils.GlideImageUtils;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverSongHolder extends BaseHolder {
    private JSONObject jChannel;
    private ImageView songArtIv;
    private ImageView youtubeIv;
    private TextView songName;
    int position = 0;

    public DiscoverSongHolder(RecyclerView recyclerView,View itemView, OnItemClickListener listener) {
        super(recyclerView,itemView,listener);

        int headerWidth = Utils.getWidthPixels(getActivity());

        int ItemWidth = 253 * headerWidth / 1080;
        int ItemHeight = 370 * headerWidth / 1080;
        int ItemPadding = 4 * headerWidth / 1080;
        int ItemMargin = 20 * headerWidth / 1080;

        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(ItemWidth, ItemHeight - ItemMargin);
        mainFrame.setLayoutParams(itemParams);


        // Square card three paddings narrower than the tile: 253 - 12 = 241 at 1080, with a top
        // margin of 12/2 = 6.
        FrameLayout.LayoutParams songArtParams = new FrameLayout.LayoutParams(ItemWidth - ItemPadding * 3, ItemWidth - ItemPadding * 3);
        songArtParams.gravity = Gravity.CENTER_HORIZONTAL;
        songArtParams.topMargin = (ItemPadding * 3) / 2;

        CardView cardFrame = new CardView(getActivity());
        cardFrame.setLayoutParams(songArtParams);
        cardFrame.setRadius(10 * headerWidth / 1080f);
        cardFrame.setCardElevation(ItemPadding);
        cardFrame.setCardBackgroundColor(Color.TRANSPARENT);
        mainFrame.addView(cardFrame);

        // The artwork spans the full 253 tile width, wider than its card, and is center-cropped.
        FrameLayout.LayoutParams artParams = new FrameLayout.LayoutParams(ItemWidth, ItemWidth);
        artParams.gravity = Gravity.CENTER_HORIZONTAL;

        songArtIv = new ImageView(getActivity());
        songArtIv.setLayoutParams(artParams);
        songArtIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cardFrame.addView(songArtIv);

        // The badge is 51 pixels at 1080, pinned to the card's bottom-end corner; the negative
        // bottom margin, -8 at 1080, pushes it down past that edge.
        FrameLayout.LayoutParams youtubeParams = new FrameLayout.LayoutParams(51 * headerWidth / 1080, 51 * headerWidth / 1080);
        youtubeParams.gravity = Gravity.END | Gravity.BOTTOM;
        youtubeParams.bottomMargin = -2 * ItemPadding;

        youtubeIv = new ImageView(getActivity());
        youtubeIv.setLayoutParams(youtubeParams);
        cardFrame.addView(youtubeIv);

        FrameLayout.LayoutParams songNameParams = new FrameLayout.LayoutParams(221 * headerWidth / 1080, 90 * headerWidth / 1080);
        // Placed by Utils.getBottom of the image view rather than of the card.
        songNameParams.topMargin = Utils.getBottom(songArtIv);
        songNameParams.gravity = Gravity.CENTER_HORIZONTAL;

        songName = new TextView(getActivity());
        songName.setLayoutParams(songNameParams);
        songName.setTextColor(Utils.getThemeColor(getActivity(), R.attr.discover_songItemTextColor));
        songName.setGravity(Gravity.CENTER);
        // Works out to 0.1875 times the unit size, in pixels.
        songName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((Utils.getUnitSize(getActivity()) * 3.0f) / 8.0f) * .5f));
        songName.setTypeface(Utils.getBoldFont(getActivity()));
        songName.setMaxLines(2);
        songName.setEllipsize(TextUtils.TruncateAt.END);
        mainFrame.addView(songName);
    }


    @Override
    public void onBind(Object data, int pos) {
        this.position = pos;
        // Data must be a JSONObject carrying "subTitle" and "albumArtUrl" strings.
        this.jChannel = (JSONObject) data;

        try {
            // getString throws JSONException when a key is missing; the steps after it are then
            // skipped and the exception is only printed, so the views keep whatever the previous
            // bind put in them.
            songName.setText(jChannel.getString("subTitle"));

            // override(200) asks Glide for a 200-pixel result; the default cover id is passed both
            // to GlideImageUtils and to error() for a failed load.
            getGlideRequest().load(GlideImageUtils.getImagePathForGlide(jChannel.getString("albumArtUrl"), R.drawable.default_album_cover_small)).error(R.drawable.default_album_cover_small).override(200).into(songArtIv);
            getGlideRequest().centerCrop().load(R.drawable.discover_youtube_icon).into(youtubeIv);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewRecycled() {
        getGlideRequests().clear(songArtIv);
    }

}
