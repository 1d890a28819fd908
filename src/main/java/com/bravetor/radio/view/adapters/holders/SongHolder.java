/*
 * Builds a list row entirely in code and fills it from a JSON object: an album-art thumbnail in a
 * card on the left, two single-line text rows to its right, and a thin divider along the bottom.
 * The constructor sizes every view as a fraction of the screen width against a 1080-pixel
 * reference, so the row scales with the device. onBind reads "title", "subTitle" and "albumArtUrl"
 * and starts a Glide load into the thumbnail. onViewRecycled cancels that load when the row is
 * reused.
 */
package com.bravetor.radio.view.adapters.holders;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

public class SongHolder extends BaseHolder{

    private ImageView channelLogoIv;
    private TextView channelNameTv, playingMusicTv;
    private JSONObject jChannel;

    /**
     * Set by onBind to the index of the item last bound; 0 until the first bind.
     */
    int position = 0;

    public SongHolder(RecyclerView recyclerView, View view,
                      OnItemClickListener onClickListener) {
        super(recyclerView, view, onClickListener);

        int width = Utils.getWidthPixels(getActivity());
        int actionHeight = (int)Utils.getActionHeight(getActivity());
        // Each term is divided separately in integer math. A 720-pixel-wide screen gives
        // channelHeight 144000/1080 = 133 and channelLogo 93 + 20 = 113. At 1080 pixels they are
        // exactly 200 and 170.
        int channelHeight = width*200/1080;
        int channelLogo = width*140/1080 + width*30/1080;

        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, channelHeight);
        mainFrame.setLayoutParams(fp);


        fp = new FrameLayout.LayoutParams(channelLogo, channelLogo);
        fp.gravity = Gravity.CENTER_VERTICAL;
        fp.leftMargin = width*15/1080;
        CardView channelLogoFrame = new CardView(getActivity());
        channelLogoFrame.setLayoutParams(fp);
        channelLogoFrame.setRadius(width*10/1080f);
        channelLogoFrame.setCardElevation(width*4/1080f);
        channelLogoFrame.setCardBackgroundColor(Color.TRANSPARENT);
        mainFrame.addView(channelLogoFrame);


        // The image has the same square size as its card, so it fills the card completely.
        fp = new FrameLayout.LayoutParams(channelLogo, channelLogo);
        fp.gravity = Gravity.CENTER;
        channelLogoIv = new ImageView(getActivity());
        channelLogoIv.setLayoutParams(fp);
        channelLogoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        channelLogoFrame.addView(channelLogoIv);

        // Both text rows get the width left after the thumbnail and one action-bar height, and
        // half the row height each. onBind puts "subTitle" in this upper row.
        fp = new FrameLayout.LayoutParams(width - channelLogo - actionHeight, channelHeight/2);
        fp.leftMargin = Utils.getRight(channelLogoIv) + width*48/1080;
        fp.topMargin = width*10/1080;
        playingMusicTv = new TextView(getActivity());
        playingMusicTv.setLayoutParams(fp);
        playingMusicTv.setGravity(Gravity.CENTER_VERTICAL);
        playingMusicTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(getActivity())* 5 / 8) * 0.52f);
        playingMusicTv.setTextColor(Utils.getThemeColor(getActivity(),R.attr.playBar_textColor));
        playingMusicTv.setMaxLines(1);
        playingMusicTv.setEllipsize(TextUtils.TruncateAt.END);
        playingMusicTv.setTypeface(Utils.getRegularFont(getActivity()));

        mainFrame.addView(playingMusicTv);


        fp = new FrameLayout.LayoutParams(width - channelLogo - actionHeight, channelHeight/2);
        fp.leftMargin =  Utils.getRight(channelLogoIv) + width*48/1080;
        // The lower row is positioned from Utils.getBottom of the upper row, whose layout params
        // are already set, and onBind puts "title" in it.
        fp.topMargin = Utils.getBottom(playingMusicTv);
        channelNameTv = new TextView(getActivity());
        channelNameTv.setLayoutParams(fp);
        channelNameTv.setGravity(Gravity.TOP);
        channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(getActivity())* 5 / 8) * 0.5f);
        channelNameTv.setTextColor(Utils.getThemeColor(getActivity(),R.attr.playBar_songTextColor));
        channelNameTv.setMaxLines(1);
        channelNameTv.setEllipsize(TextUtils.TruncateAt.END);
        channelNameTv.setTypeface(Utils.getSemiBoldFont(getActivity()));
        mainFrame.addView(channelNameTv);

        fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width*3/1080);
        fp.gravity = Gravity.BOTTOM;
        fp.leftMargin = fp.rightMargin = width*20/1080;
        ImageView bottomBlackLineIv = new ImageView(getActivity());
        bottomBlackLineIv.setLayoutParams(fp);
        bottomBlackLineIv.setBackgroundColor(Utils.getThemeColor(getActivity(),R.attr.mediaItem_recyclerBelowLineColor));
        mainFrame.addView(bottomBlackLineIv);
    }


    @Override
    public void onBind(Object items, int position) {
        this.position = position;
        jChannel = (JSONObject)items;
        try {
            channelNameTv.setText(jChannel.getString("title"));
            playingMusicTv.setText(jChannel.getString("subTitle"));

            // The small default cover is both the fallback passed to GlideImageUtils and the image
            // .error shows if the load fails.
            getGlideRequest()
                    .load(GlideImageUtils.getImagePathForGlide(jChannel.getString("albumArtUrl"),R.drawable.default_album_cover_small))
                    .error(R.drawable.default_album_cover_small)
                    .into(channelLogoIv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
        // Clearing the request stops an in-flight load for the previous item from landing in this
        // view after it is rebound.
        getGlideRequests().clear(channelLogoIv);
    }
}
