/*
 * Builds one discover-grid tile for a song: a transparent rounded card with centre-cropped album
 * art, a small YouTube badge in its bottom-end corner, and a centred two-line title below. onBind
 * reads "subTitle" and "albumArtUrl" from a JSONObject and loads the art at 200 px, with a default
 * cover on failure. onViewRecycled clears only the album-art request.
 */
package com.bravetor.radio.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.bravetor.radio.utils.GlideImageUtils;
import com.bravetor.radio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverSongHolder extends BaseHolder {
    TextView songName;
    ImageView songArtIv;
    JSONObject jChannel;
    int position = 0;
    CardView cardFrame;
    ImageView youtubeIv;

    public DiscoverSongHolder(final RecyclerView parent, final View itemView, final Context context, final GlideRequests glideRequests, final GlideRequest<Drawable> glideRequest, final OnItemClickListener listener) {
        super(parent, itemView, context, glideRequests, glideRequest, listener);
        int width = (Utils.getWidthPixels(context));

        int mainFrameWidth = 253 * width / 1080;
        int mainFrameHeight = 370 * width / 1080;

        // The margin here is 4 scaled units, so at 1080 the card is 253 - 12 = 241 px square with
        // a 6 px top margin.
        int margin = 4 * width / 1080;

        FrameLayout.LayoutParams mainFrameLayoutParams = new FrameLayout.LayoutParams(mainFrameWidth, mainFrameHeight - 20 * width / 1080);
        mainFrame.setLayoutParams(mainFrameLayoutParams);

        FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(mainFrameWidth - 3 * margin, mainFrameWidth - 3 * margin);
        borderParams.gravity = Gravity.CENTER_HORIZONTAL;
        borderParams.topMargin = 3 * margin / 2;

        cardFrame = new CardView(context);
        cardFrame.setLayoutParams(borderParams);
        cardFrame.setRadius(10 * width / 1080.0f);
        cardFrame.setCardElevation(margin);
        cardFrame.setCardBackgroundColor(Color.TRANSPARENT);

        mainFrame.addView(cardFrame);

        // The art view is the full frame width, 253 at 1080, which is 3 margins wider than the
        // card that holds it.
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(mainFrameWidth, mainFrameWidth);
        imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        songArtIv = new ImageView(context);
        songArtIv.setLayoutParams(imageViewParams);
        songArtIv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        cardFrame.addView(songArtIv);

        int youtubeIcon = 51 * width / 1080;

        FrameLayout.LayoutParams youtubeIconParams = new FrameLayout.LayoutParams(youtubeIcon, youtubeIcon);
        youtubeIconParams.gravity = Gravity.END | Gravity.BOTTOM;
        // The negative bottom margin, -8 px at 1080, pushes the badge that far past the card's
        // bottom edge.
        youtubeIconParams.bottomMargin = 2 * -margin;

        youtubeIv = new ImageView(context);
        youtubeIv.setLayoutParams(youtubeIconParams);

        cardFrame.addView(youtubeIv);

        FrameLayout.LayoutParams songNameLayoutParams = new FrameLayout.LayoutParams(221 * width / 1080, 90 * width / 1080);
        // The title's top margin is taken from Utils.getBottom on the art view, not on the card.
        songNameLayoutParams.topMargin = Utils.getBottom(songArtIv);
        songNameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        songName = new TextView(context);
        songName.setLayoutParams(songNameLayoutParams);
        songName.setTextColor(Utils.getThemeColor(context, R.attr.discover_songItemTextColor));
        songName.setGravity(Gravity.CENTER);
        // 3/8 * 0.5 gives 0.1875 of Utils.getUnitSize, in raw pixels.
        songName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(context) * 3f / 8 * 0.5f);
        songName.setTypeface(Utils.getBoldFont(context));
        songName.setMaxLines(2);
        songName.setEllipsize(TextUtils.TruncateAt.END);

        mainFrame.addView(songName);

    }

    @Override
    public void onBind(Object data, int position) {
        this.position = position;
        jChannel = (JSONObject) data;

        // getString throws when a key is absent. The remaining steps of this block are then
        // skipped and the exception is only printed.
        try {
            songName.setText(jChannel.getString("subTitle"));
            // override(200) asks Glide for a 200 by 200 px image. The default cover is used both
            // for the path helper's fallback and for a failed load.
            glideRequest.load(GlideImageUtils.getImagePathForGlide(jChannel.getString("albumArtUrl"), R.drawable.default_album_cover_small)).error(R.drawable.default_album_cover_small).override(200).into(songArtIv);
            glideRequest.centerCrop().load(R.drawable.discover_youtube_icon).into(youtubeIv);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onViewRecycled() {
        // The YouTube badge request is not cleared here; each bind reloads the badge.
        glideRequests.clear(songArtIv);
    }
}
