/*
 * Builds, in code, one full-width row of a favorites list for a MediaBrowserCompat.MediaItem: a
 * logo in a white rounded card, a one-line name, a like toggle, a drag handle and a thin divider.
 * onBind reads the "liked" flag from the description's extras into isLiked and sets the icon,
 * accessibility text, name and a Glide logo load. Tapping the like icon flips isLiked, removes the
 * row from the list, saves the new state through MediaItemHelper and, inside MainActivity, tells
 * the play bar. The holder allows dragging by its handle but not swiping.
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
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

public class FavoriteHolder extends BaseHolder {
    private boolean isLiked = false;
    private ImageView channelLogoIv;
    private TextView channelNameTv;
    private ImageView likeIconIv;
    private ImageView mDragView;
    private MediaBrowserCompat.MediaItem mediaItem;

    public FavoriteHolder(RecyclerView recyclerView, View itemView, OnItemClickListener listener) {
        super(recyclerView, itemView, listener);

        final int headerWidth = Utils.getWidthPixels(getActivity());

        // Icons are square at the action bar height, not scaled from the 1080 reference like the
        // other sizes.
        int iconSize = (int) Utils.getActionHeight(getActivity());
        int itemSize = 200 * headerWidth / 1080;
        int logoSize = 140 * headerWidth / 1080;
        int itemPadding = 20 * headerWidth / 1080;

        // The card grows by the padding, 140 + 20 = 160 at 1080, and the logo view inside is
        // padded by 10 on each side, leaving 140 for the image.
        logoSize += itemPadding;

        FrameLayout.LayoutParams frameItemParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                itemSize);
        mainFrame.setLayoutParams(frameItemParams);


        FrameLayout.LayoutParams frameLogoParams = new FrameLayout.LayoutParams(logoSize,logoSize);
        frameLogoParams.gravity = Gravity.CENTER_VERTICAL;
        frameLogoParams.leftMargin = 15 * headerWidth / 1080;

        CardView logoCard = new CardView(getActivity());
        logoCard.setLayoutParams(frameLogoParams);
        logoCard.setRadius(10 * headerWidth / 1080f);
        logoCard.setCardElevation(4 * headerWidth / 1080f);
        logoCard.setCardBackgroundColor(Color.WHITE);
        mainFrame.addView(logoCard);

        FrameLayout.LayoutParams frameChannelLogoParams = new FrameLayout.LayoutParams(logoSize, logoSize);
        frameChannelLogoParams.gravity = Gravity.CENTER;

        channelLogoIv = new ImageView(getActivity());
        channelLogoIv.setLayoutParams(frameChannelLogoParams);
        channelLogoIv.setPadding(itemPadding / 2, itemPadding / 2, itemPadding / 2, itemPadding / 2);
        logoCard.addView(channelLogoIv);


        // Width is the screen width minus the logo's right edge, two icons and a 35-unit gap. The
        // left margin uses the same edge and gap, so the text ends before the like and drag
        // icons.
        FrameLayout.LayoutParams frameChannelNameParams = new FrameLayout.LayoutParams(
                headerWidth - (Utils.getRight(logoCard) + 2 * iconSize + 35 * headerWidth / 1080),
                logoSize);
        frameChannelNameParams.leftMargin =Utils.getRight(logoCard) + 35 * headerWidth / 1080;
        frameChannelNameParams.gravity = Gravity.CENTER_VERTICAL;

        channelNameTv = new TextView(getActivity());
        // One line, cut with an ellipsis, since the width leaves no room past the icons.
        channelNameTv.setSingleLine();
        channelNameTv.setEllipsize(TextUtils.TruncateAt.END);
        channelNameTv.setLayoutParams(frameChannelNameParams);
        channelNameTv.setGravity(Gravity.CENTER_VERTICAL);
        // Works out to 0.325 times the unit size, in pixels.
        channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Utils.getUnitSize(getActivity()) * 5.0f) / 8.0f) * .52f);
        channelNameTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerItemTextColor));
        channelNameTv.setTypeface(Utils.getSemiBoldFont(getActivity()));

        mainFrame.addView(channelNameTv);

        FrameLayout.LayoutParams dragParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        // The drag handle sits at the far end, vertically centered; the like icon below is moved
        // one icon width in from it so the two sit side by side.
        dragParams.gravity = Gravity.END  | Gravity.CENTER_VERTICAL;

        mDragView = new ImageView(getActivity());
        mDragView.setLayoutParams(dragParams);
        // A third of the icon size as padding on each side leaves the drawn image about a third of
        // the box.
        mDragView.setPadding(iconSize / 3, iconSize / 3, iconSize / 3, iconSize / 3);
        mDragView.setScaleType(ImageView.ScaleType.FIT_XY);
        mDragView.setImageResource(Utils.getThemeDrawableId(getActivity(), R.attr.menuIcon));
        mDragView.setClickable(true);
        mDragView.setContentDescription(getActivity().getString(R.string.desc_acc_drag));
        mainFrame.addView(mDragView);

        FrameLayout.LayoutParams likeParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        likeParams.gravity = Gravity.END  | Gravity.CENTER_VERTICAL;
        likeParams.rightMargin = iconSize;

        likeIconIv = new ImageView(getActivity());
        likeIconIv.setImageResource(Utils.getThemeDrawableId(getActivity(), R.attr.likePassiveIcon));
        likeIconIv.setLayoutParams(likeParams);
        likeIconIv.setPadding(iconSize / 3, iconSize / 3, iconSize / 3, iconSize / 3);
        likeIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
        likeIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first, since the icon, the saved favorite state, the
                // accessibility text and the play bar update all read the new value.
                isLiked = !isLiked;
                int resourceDrawable = isLiked ?
                        Utils.getThemeDrawableId(getActivity(), R.attr.likeActiveIcon) :
                        Utils.getThemeDrawableId(getActivity(), R.attr.likePassiveIcon);

                // The row is taken out of the list at its current adapter position before the rest
                // of the update; the code after it keeps using mediaItem from the last onBind.
                mRecyclerView.removeItem(getAdapterPosition());
                likeIconIv.setImageResource(resourceDrawable);
                // Saves the favorite flag for this item, with the activity as context.
                MediaItemHelper.updateFavoriteFieldAndSession(mediaItem,isLiked, getActivity());
                likeIconIv.setContentDescription(mediaItem.getDescription().getTitle()
                        + " "
                        + (isLiked ?
                        getActivity().getString(R.string.desc_acc_selected_favorite_icon) :
                        getActivity().getString(R.string.desc_acc_unselected_favorite_icon)));

                // Only a MainActivity host has a play bar to tell; it receives the media id and
                // the new flag.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).getPlayBar().onFavoriteChange(mediaItem.getMediaId(),isLiked);
                }
            }
        });
        mainFrame.addView(likeIconIv);

        // A divider 3 pixels thick at 1080 along the row's bottom, inset by the item padding at
        // both ends.
        FrameLayout.LayoutParams frameBelowLineParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                3 * headerWidth / 1080);
        frameBelowLineParams.gravity = Gravity.BOTTOM;
        frameBelowLineParams.leftMargin = itemPadding;
        frameBelowLineParams.rightMargin = itemPadding;

        ImageView belowLineIv = new ImageView(getActivity());
        belowLineIv.setLayoutParams(frameBelowLineParams);
        belowLineIv.setBackgroundColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerBelowLineColor));
        mainFrame.addView(belowLineIv);
    }



    @Override
    public void onBind(Object data, int position) {
        mediaItem = (MediaBrowserCompat.MediaItem) data;
        MediaDescriptionCompat description = mediaItem.getDescription();
        // The description must carry an extras Bundle; a missing "liked" key reads as false.
        final Bundle keys = description.getExtras();

        isLiked = keys.getBoolean("liked",false);
        // Both branches set the icon and the accessibility text, so a reused row never keeps the
        // previous item's liked state.
        if (isLiked) {
            likeIconIv.setImageResource(Utils.getThemeDrawableId(getActivity(), R.attr.likeActiveIcon));
            likeIconIv.setContentDescription(description.getTitle() + " " + getActivity().getString(R.string.desc_acc_selected_favorite_icon));
            likeIconIv.setFocusable(true);
        }
        else {
            likeIconIv.setImageResource(Utils.getThemeDrawableId(getActivity(), R.attr.likePassiveIcon));
            likeIconIv.setContentDescription(description.getTitle() + " " + getActivity().getString(R.string.desc_acc_unselected_favorite_icon));
            likeIconIv.setFocusable(true);
        }

        channelNameTv.setText(description.getTitle());

        // With no icon URI the bundled radio icon shows; a URI that fails to load falls back to
        // the same icon.
        if (mediaItem.getDescription().getIconUri() != null)
            getGlideRequest().load(mediaItem.getDescription().getIconUri().toString()).error(R.drawable.default_radio_icon).into(channelLogoIv);
        else
            getGlideRequest().load(R.drawable.default_radio_icon).into(channelLogoIv);
    }

    @Override
    public void onViewRecycled() {
        // Cancels a pending logo load so it cannot land in the row after reuse.
        getGlideRequests().clear(channelLogoIv);
    }

    @Override
    public boolean canSwipe() {
        // Swiping is turned off for favorite rows; only dragging is allowed.
        return false;
    }

    /**
     * Selecting and clearing a row change nothing in this holder.
     */
    @Override
    public void onItemSelect() {

    }

    @Override
    public void onItemClear() {

    }

    @Override
    public View getDraggableView() {
        // Hands back the handle icon built in the constructor as the row's draggable view.
        return mDragView;
    }

    @Override
    public boolean canDrag() {
        return true;
    }

}
