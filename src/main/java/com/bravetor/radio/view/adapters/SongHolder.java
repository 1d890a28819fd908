/*
 * Builds one list row entirely in code: a rounded card holding a cover image at the left, two
 * single-line texts to its right, and a thin divider along the bottom. Every size is a fraction of
 * the screen width against a 1080-pixel reference, so the row scales with the device. The
 * constructor creates the views once, and they are reused across binds. onBind fills them from a
 * JSONObject item, and onViewRecycled clears that item's image load.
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

public class SongHolder extends BaseHolder {
    JSONObject jChannel;
    ImageView channelLogoIv;
    TextView playingMusicTv;
    TextView channelNameTv;
    CardView cardFrame;
    int position = 0;

    public SongHolder(RecyclerView mRecyclerView, View convertView, Context context
            , GlideRequests glideRequests
            , GlideRequest<Drawable> glideRequest
            , OnItemClickListener onItemClickListener) {
        super(mRecyclerView, convertView,context,glideRequests,glideRequest,onItemClickListener) ;
        // The screen width is the base for every size below, and the action height is kept clear
        // at the right of the text rows.
        int layoutWidth = Utils.getWidthPixels(context);
        int sideFrameWidth = (int)Utils.getActionHeight(context);

        // Multiplying before dividing keeps integer precision: at 1080 px wide the row is 200 px
        // tall, and at 720 px it is 720*200/1080 = 133 px.
        int frameHeight = layoutWidth * 200 / 1080;

        int cardLeft = layoutWidth * 15/1080;
        int imageSize = layoutWidth * 140/1080;
        // The card is the image plus 30/1080 of the width as padding: at 1080 px the image is 140
        // and the card 170, and at 720 px they are 93 and 113.
        int cardSize = imageSize + layoutWidth * 30/1080;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth,frameHeight);
        mainFrame.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(cardSize,cardSize);
        cardParams.gravity = Gravity.CENTER_VERTICAL;
        cardParams.leftMargin = cardLeft;
        cardFrame = new CardView(context);
        cardFrame.setLayoutParams(cardParams);
        // The float divisor keeps the fractional pixels that integer division would drop from the
        // corner radius and the elevation.
        cardFrame.setRadius(layoutWidth * 10/1080.0f);
        cardFrame.setCardElevation(layoutWidth * 4/1080.0f);
        cardFrame.setCardBackgroundColor(Color.TRANSPARENT);
        mainFrame.addView(cardFrame);
        FrameLayout.LayoutParams imageFrameParams = new FrameLayout.LayoutParams(cardSize,cardSize);
        imageFrameParams.gravity = Gravity.CENTER;
        channelLogoIv = new ImageView(context);
        channelLogoIv.setLayoutParams(imageFrameParams);
        channelLogoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cardFrame.addView(channelLogoIv);

        // The text width is what remains after the card and the action-height strip, and the two
        // text rows share the row height in halves.
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(layoutWidth-cardSize-sideFrameWidth,
                frameHeight/2);
        nameParams.leftMargin = Utils.getRight(channelLogoIv) + layoutWidth * 48/1080;
        nameParams.topMargin = layoutWidth * 10/1080;
        playingMusicTv = new TextView(context);
        playingMusicTv.setLayoutParams(nameParams);
        playingMusicTv.setGravity(Gravity.CENTER_VERTICAL);
        playingMusicTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,Utils.getUnitSize(context)*0.625f*0.52f);
        playingMusicTv.setTextColor(Utils.getThemeColor(context,R.attr.playBar_textColor));
        playingMusicTv.setMaxLines(1);
        playingMusicTv.setEllipsize(TextUtils.TruncateAt.END);
        playingMusicTv.setTypeface(Utils.getRegularFont(context));
        mainFrame.addView(playingMusicTv);

        FrameLayout.LayoutParams frequencyParams = new FrameLayout.LayoutParams(layoutWidth-cardSize-sideFrameWidth,
                frameHeight/2);
        frequencyParams.leftMargin = Utils.getRight(channelLogoIv) + layoutWidth * 48/1080;
        // The second text starts at the bottom of the first, so the first must have its layout
        // params set before this line.
        frequencyParams.topMargin = Utils.getBottom(playingMusicTv);
        channelNameTv = new TextView(context);
        channelNameTv.setLayoutParams(frequencyParams);
        channelNameTv.setGravity(Gravity.TOP);
        channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,Utils.getUnitSize(context)*0.625f*0.5f);
        channelNameTv.setTextColor(Utils.getThemeColor(context,R.attr.playBar_songTextColor));
        channelNameTv.setMaxLines(1);
        channelNameTv.setEllipsize(TextUtils.TruncateAt.END);
        channelNameTv.setTypeface(Utils.getSemiBoldFont(context));
        mainFrame.addView(channelNameTv);

        // A 3/1080-width line inset by 20/1080 on each side, pinned to the row bottom as a
        // separator.
        FrameLayout.LayoutParams fallOutParams = new FrameLayout.LayoutParams(layoutWidth-layoutWidth*40/1080, layoutWidth*3/1080);
        fallOutParams.gravity = Gravity.BOTTOM;
        fallOutParams.leftMargin = layoutWidth*20/1080;
        ImageView fallOutView = new ImageView(context);
        fallOutView.setLayoutParams(fallOutParams);
        fallOutView.setBackgroundColor(Utils.getThemeColor(context,R.attr.mediaItem_recyclerBelowLineColor));
        mainFrame.addView(fallOutView);
    }

    @Override
    public void onBind(Object itemObject, int pos) {
            position = pos;
            // The item must be a JSONObject, or this cast throws ClassCastException.
            jChannel = (JSONObject) itemObject;
            try {
                // getString throws for a missing key, so any later setter and the image load are
                // skipped for that item.
                channelNameTv.setText(jChannel.getString("title"));
                playingMusicTv.setText(jChannel.getString("subTitle"));
                glideRequest
                        .load(GlideImageUtils.getImagePathForGlide(jChannel.getString("albumArtUrl"),
                                R.drawable.default_album_cover_small))
                        .error(R.drawable.default_album_cover_small)
                        .into(channelLogoIv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onViewRecycled() {
        // Cancels any pending Glide load into this ImageView, so a late image from the old item
        // cannot land on the reused view.
        glideRequests.clear(channelLogoIv);
    }
}
