/*
 * Builds a search-list row in code: a single-line title and, in one shared right-hand square,
 * either a cross or an arrow. onBind picks between them from the item's "MEDIA_PARENT_ID" extra,
 * showing the cross only for "__SEARCH__SESSION". A cross click removes the item's id through
 * MediaItemHelper.removeLastSearchedChannelFromSession. It then either drops the row when the
 * recycler's search string is empty or re-tags the item so it rebinds with the arrow.
 */
package com.bravetor.radio.view.adapters.holders;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

public class SearchHolder extends BaseHolder {
    private MediaBrowserCompat.MediaItem mediaItem;
    int position = 0;
    private ImageView deleteIcon, rightIconIv;
    private TextView channelText;

    public SearchHolder(RecyclerView recyclerView, View itemView, OnItemClickListener onItemClickListener) {
        super(recyclerView, itemView, onItemClickListener);
        int screenWidth, heightLayout, actionHeight;
        FrameLayout.LayoutParams params;

        // Sizes are scaled relative to a 1080px wide reference screen
        screenWidth = Utils.getWidthPixels(getActivity());
        // On a 720-pixel screen the row is 122400/1080 = 113 pixels tall and the left margin is
        // 32.
        heightLayout = screenWidth * 170 / 1080;
        int leftMargin = screenWidth * 48 / 1080;
        actionHeight = (int) Utils.getActionHeight(getActivity());

        // Set RecyclerItem Height
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightLayout);
        mainFrame.setLayoutParams(params);

        // Set Channel Name
        params = new FrameLayout.LayoutParams(screenWidth - (actionHeight + leftMargin), heightLayout);
        params.leftMargin = leftMargin;
        params.gravity = Gravity.CENTER_VERTICAL;
        channelText = new TextView(getActivity());
        channelText.setSingleLine();
        channelText.setEllipsize(TextUtils.TruncateAt.END);
        channelText.setLayoutParams(params);
        channelText.setGravity(Gravity.CENTER_VERTICAL);
        // 5/8 × 0.56 = 0.35 of the unit size, a little larger than the 0.325 used in the other
        // rows.
        float textSize = Utils.getUnitSize(getActivity()) * 5.0F / 8.0F * 0.56F;
        channelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        channelText.setTextColor(Utils.getThemeColor(getActivity(), R.attr.searchHolder_textColor));
        channelText.setTypeface(Utils.getSemiBoldFont(getActivity()));
        mainFrame.addView(channelText);

        // Set Delete Icon
        params = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        // The cross and the arrow are added with identical params, so they overlap; onBind makes
        // one invisible.
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        deleteIcon = new ImageView(getActivity());
        deleteIcon.setLayoutParams(params);
        deleteIcon.setImageResource(Utils.getThemeDrawableId(getActivity(), R.attr.searchHolderCross));
        deleteIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        deleteIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItemHelper.removeLastSearchedChannelFromSession(getActivity(), mediaItem.getMediaId());
                // With an empty search string the row is removed. getAdapterPosition is used
                // rather than the stored position, because earlier removals can shift rows after
                // binding.
                if (Utils.isEmpty(mRecyclerView.getSearchStr()))
                    mRecyclerView.removeItem(getAdapterPosition());
                else {
                    // Re-tagging the parent id makes the next bind show the arrow instead of the
                    // cross. The change is notified at the row's current position.
                    mediaItem.getDescription().getExtras().putString("MEDIA_PARENT_ID", "__SEARCH__");
                    mRecyclerView.getAdapter().notifyItemChanged(getAdapterPosition());
                }
            }
        });
        mainFrame.addView(deleteIcon);

        // Set Right Icon
        params = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        rightIconIv = new ImageView(getActivity());
        rightIconIv.setImageResource(Utils.getThemeDrawableId(getActivity(), R.attr.searchHolderArrow));
        rightIconIv.setLayoutParams(params);
        rightIconIv.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        rightIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
        mainFrame.addView(rightIconIv);
    }

    @Override
    public void onBind(Object data, int position) {
        mediaItem = (MediaBrowserCompat.MediaItem) data;
        this.position = position;
        MediaDescriptionCompat description = mediaItem.getDescription();

        channelText.setText(description.getTitle());

        // Precondition: the extra must be present, because calling equals on a missing value would
        // throw. Any value other than "__SEARCH__SESSION", including "__SEARCH__", shows the
        // arrow.
        if (description.getExtras().getString("MEDIA_PARENT_ID").equals("__SEARCH__SESSION")) {
            rightIconIv.setVisibility(View.INVISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            rightIconIv.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Nothing to release, since this row loads no images.
     */
    @Override
    public void onViewRecycled() {

    }
}
