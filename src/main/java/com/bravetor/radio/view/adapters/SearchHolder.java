/*
 * Builds a search-result row in code: the channel title on the left and, stacked at the right, a
 * delete cross and an arrow of which only one is visible. onBind shows the cross for items whose
 * parentId extra is "__SEARCH__SESSION" and the arrow otherwise, and keeps the item and position
 * for the click handler. Tapping the cross removes the channel from the saved session searches,
 * then either drops the row or turns it into an arrow row, depending on whether a search is
 * active.
 */
package com.bravetor.radio.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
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

public class SearchHolder extends BaseHolder {
    TextView channelText;
    ImageView rightIconIv, deleteIcon;
    int position = 0;
    MediaBrowserCompat.MediaItem mediaItem;

    public SearchHolder(RecyclerView recyclerView, View view, Context context, OnItemClickListener onItemClickListener) {
        super(recyclerView, view, context, onItemClickListener);

        int screenWidth = Utils.getWidthPixels(context);
        // Row height scales with width: a 1080-pixel-wide screen gives 170 px, and the side margin
        // below 48 px.
        int allHeight = screenWidth*170/1080;
        int smallSquare = (int) Utils.getActionHeight(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, allHeight);
        mainFrame.setLayoutParams(params);

        int sideMargin = screenWidth*48/1080;
        // The title stops short of the right icon's square, so long names are ellipsized before
        // reaching the icons.
        FrameLayout.LayoutParams lpChannelTv = new FrameLayout.LayoutParams(screenWidth - (smallSquare + sideMargin), allHeight);
        lpChannelTv.leftMargin = sideMargin;
        lpChannelTv.gravity = Gravity.CENTER_VERTICAL;

        channelText = new TextView(context);
        channelText.setSingleLine();
        channelText.setEllipsize(TextUtils.TruncateAt.END);
        channelText.setLayoutParams(lpChannelTv);
        channelText.setGravity(Gravity.CENTER_VERTICAL);

        // 5/8 times 0.56 makes the text 0.35 of the unit size.
        channelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(context)*5f/8f*0.56f);
        channelText.setTextColor(Color.rgb(222, 222, 222));
        channelText.setTypeface(Utils.getSemiBoldFont(context));
        mainFrame.addView(channelText);

        FrameLayout.LayoutParams lpRemoveIcon = new FrameLayout.LayoutParams(smallSquare,smallSquare);
        lpRemoveIcon.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        // Each icon is padded by a third of its square on every side, leaving the image the middle
        // third.
        int iconMargins = smallSquare/3;

        deleteIcon = new ImageView(context);
        deleteIcon.setLayoutParams(lpRemoveIcon);
        deleteIcon.setImageResource(R.drawable.cross_icon);
        deleteIcon.setPadding(iconMargins, iconMargins, iconMargins, iconMargins);
        deleteIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItemHelper.removeLastSearchedChannelFromSession(context,mediaItem.getMediaId());

                // With no search text the row is removed from the list; during a search it stays,
                // but its parentId is rewritten to "__SEARCH__" so the rebind shows the arrow
                // instead of the cross.
                if (Utils.isEmpty(mRecyclerView.getSearchStr())) {
                    mRecyclerView.removeItem(position);
                } else {
                    mediaItem.getDescription().getExtras().putString("parentId","__SEARCH__");
                    mRecyclerView.getAdapter().notifyItemChanged(position);

                }
            }
        });

        mainFrame.addView(deleteIcon);

        FrameLayout.LayoutParams lpRightArrowIcon = new FrameLayout.LayoutParams(smallSquare,smallSquare);
        lpRightArrowIcon.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        rightIconIv = new ImageView(context);
        rightIconIv.setImageResource(R.drawable.right_arrow_icon_dark);
        rightIconIv.setLayoutParams(lpRightArrowIcon);
        rightIconIv.setPadding(iconMargins, iconMargins, iconMargins, iconMargins);
        rightIconIv.setScaleType(ImageView.ScaleType.FIT_XY);

        mainFrame.addView(rightIconIv);
    }

    @Override
    public void onViewRecycled() {

    }

    public void onBind(Object object, int position) {
        mediaItem = (MediaBrowserCompat.MediaItem) object;
        // Kept for the delete click, which acts on the last bound item and position.
        this.position = position;

        MediaDescriptionCompat channel = mediaItem.getDescription();

        channelText.setText(channel.getTitle());

        // Every bound item's extras must hold a parentId string.
        if (channel.getExtras().getString("parentId").equals("__SEARCH__SESSION")) {
            rightIconIv.setVisibility(View.INVISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            rightIconIv.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.INVISIBLE);
        }
    }
}
