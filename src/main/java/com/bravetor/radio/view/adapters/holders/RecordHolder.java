/*
 * Builds a recording row in code and binds a MediaItem whose extras carry the recording's date and
 * length. The layout uses the same 1080-pixel scale: a cover card on the left, artist and song
 * lines stacked to its right, the date at the bottom under the song and the length at the
 * bottom-right. onBind formats the date through Utils.getStringDate and falls back to fixed texts
 * when the title or subtitle is empty. It loads the cover through Glide unless the icon URI is
 * missing or the literal "IMAGE_DEFAULT". onViewRecycled clears that load.
 */
package com.bravetor.radio.view.adapters.holders;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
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
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

public class RecordHolder extends BaseHolder {
    private MediaBrowserCompat.MediaItem mediaItem;
    private int position = 0;
    private ImageView recordIv;
    private TextView artistTv, songTv, dateTv, lengthTv;

    public RecordHolder(RecyclerView recyclerView, View itemView, OnItemClickListener onItemClickListener) {
        super(recyclerView, itemView, onItemClickListener);
        int screenWidth, heightLayout, rightHeight, imagePadding, imageHeight, actionHeight;
        FrameLayout.LayoutParams params;

        // Sizes are scaled relative to a 1080px wide reference screen
        screenWidth = Utils.getWidthPixels(getActivity());
        // Used only in the width sum below, reserving an action-sized strip on the right of the
        // text.
        actionHeight = (int) Utils.getActionHeight(getActivity());
        heightLayout = screenWidth * 200 / 1080;
        imagePadding = screenWidth * 20 / 1080;
        rightHeight = screenWidth * 35 / 1080;
        imageHeight = screenWidth * 140 / 1080;

        // Set RecyclerItem Height
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightLayout);
        mainFrame.setLayoutParams(params);

        // Set Record Image Card
        params = new FrameLayout.LayoutParams(imageHeight + imagePadding, imageHeight + imagePadding);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = screenWidth * 15 / 1080;
        CardView logoCardView = new CardView(getActivity());
        logoCardView.setLayoutParams(params);
        logoCardView.setRadius(screenWidth * 10 / 1080f);
        logoCardView.setCardElevation(screenWidth * 4 / 1080f);
        // A transparent card background lets the cropped cover fill the rounded card without a
        // colour edge.
        logoCardView.setCardBackgroundColor(Color.TRANSPARENT);
        mainFrame.addView(logoCardView);

        // Set Record Image
        params = new FrameLayout.LayoutParams(imageHeight + imagePadding, imageHeight + imagePadding);
        params.gravity = Gravity.CENTER;
        recordIv = new ImageView(getActivity());
        recordIv.setLayoutParams(params);
        // CENTER_CROP fills the square card whatever the cover's aspect ratio.
        recordIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoCardView.addView(recordIv);

        // Set Artist Name
        params = new FrameLayout.LayoutParams(screenWidth - (Utils.getRight(logoCardView) + actionHeight + rightHeight), (imageHeight + imagePadding) / 2);
        params.leftMargin = Utils.getRight(logoCardView) + rightHeight;
        artistTv = new TextView(getActivity());
        artistTv.setSingleLine();
        artistTv.setEllipsize(TextUtils.TruncateAt.END);
        artistTv.setLayoutParams(params);
        artistTv.setGravity(Gravity.CENTER_VERTICAL);
        float textSize = Utils.getUnitSize(getActivity()) * 5.0F / 8.0F * 0.52F;
        artistTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        artistTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerItemTextColor));
        artistTv.setTypeface(Utils.getSemiBoldFont(getActivity()));
        mainFrame.addView(artistTv);

        params = new FrameLayout.LayoutParams(screenWidth - (Utils.getRight(logoCardView) + actionHeight + rightHeight), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Utils.getRight(logoCardView) + rightHeight;
        params.topMargin = (imageHeight + imagePadding) / 2;
        songTv = new TextView(getActivity());
        songTv.setSingleLine();
        songTv.setEllipsize(TextUtils.TruncateAt.END);
        songTv.setLayoutParams(params);
        songTv.setGravity(Gravity.CENTER_VERTICAL);
        songTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        songTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerItemTextColor));
        songTv.setTypeface(Utils.getSemiBoldFont(getActivity()));
        mainFrame.addView(songTv);

        // Set Date
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenWidth * 50 / 1080);
        // Copies the song line's left margin so the date lines up under it.
        params.leftMargin = Utils.getLeftMargin(songTv);
        params.gravity = Gravity.BOTTOM;
        dateTv = new TextView(getActivity());
        dateTv.setLayoutParams(params);
        dateTv.setGravity(Gravity.CENTER_VERTICAL);
        // 3/8 × 0.52 = 0.195 of the unit size, smaller than the 0.325 used for the artist and song
        // lines.
        textSize = Utils.getUnitSize(getActivity()) * 3.0F / 8.0F * 0.52F;
        dateTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        dateTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerItemTextColor));
        dateTv.setTypeface(Utils.getRegularFont(getActivity()));
        mainFrame.addView(dateTv);

        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenWidth * 50 / 1080);
        // Length sits at the bottom-right, 30/1080 of the screen width in from the edge.
        params.rightMargin = screenWidth * 30 / 1080;
        params.gravity = Gravity.END | Gravity.BOTTOM;
        lengthTv = new TextView(getActivity());
        lengthTv.setLayoutParams(params);
        lengthTv.setGravity(Gravity.CENTER_VERTICAL);
        textSize = Utils.getUnitSize(getActivity()) * 3.0F / 8.0F * 0.52F;
        lengthTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        lengthTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerItemTextColor));
        lengthTv.setTypeface(Utils.getRegularFont(getActivity()));
        mainFrame.addView(lengthTv);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth * 3 / 1080);
        params.gravity = Gravity.BOTTOM;
        params.leftMargin = imagePadding;
        params.rightMargin = imagePadding;
        ImageView underLine = new ImageView(getActivity());
        underLine.setLayoutParams(params);
        underLine.setBackgroundColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerBelowLineColor));
        mainFrame.addView(underLine);
    }

    @Override
    public void onBind(Object data, int position) {
        this.position = position;
        mediaItem = (MediaBrowserCompat.MediaItem) data;
        MediaDescriptionCompat description = mediaItem.getDescription();
        // Extras must be non-null. A missing "date" reads as 0 and a missing "length" as null.
        Bundle extras = mediaItem.getDescription().getExtras();
        long date = extras.getLong("date");
        String length = extras.getString("length");

        dateTv.setText(Utils.getStringDate(date));
        // An empty title shows "Radio Player".
        artistTv.setText(!Utils.isEmpty(description.getTitle()) ? description.getTitle() : "Radio Player");
        // An empty subtitle shows a fixed prefix followed by the raw date number, not the
        // formatted date.
        songTv.setText(!Utils.isEmpty(description.getSubtitle()) ? description.getSubtitle() : "Kayıt - " + date);

        // Both null and "-1" blank the length. The explicit empty text keeps a recycled row from
        // showing the previous item's length.
        if (length != null && !length.equals("-1"))
            lengthTv.setText(extras.getString("length"));
        else
            lengthTv.setText("");

        // An icon URI equal to "IMAGE_DEFAULT" is handled like a missing one; a real URI that
        // fails to load falls back to default_album_cover_small.
        if (mediaItem.getDescription().getIconUri() != null && !"IMAGE_DEFAULT".equals(mediaItem.getDescription().getIconUri().toString()))
            getGlideRequest().load(mediaItem.getDescription().getIconUri().toString()).error(R.drawable.default_album_cover_small).into(recordIv);
        else
            getGlideRequest().load(R.drawable.default_album_cover_small).into(recordIv);
    }

    @Override
    public void onViewRecycled() {
        // Clears the cover load so a reused row cannot receive the previous recording's image.
        getGlideRequests().clear(recordIv);
    }
}
