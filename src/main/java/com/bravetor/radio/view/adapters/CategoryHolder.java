/*
 * Builds a category row in code: a themed card with a logo image and a title, sized from the
 * screen width and bound from a MediaBrowserCompat.MediaItem. Clicks go through the listener wired
 * by the base constructor. Images load through the shared Glide request and are cleared on
 * recycle.
 */
package com.bravetor.radio.view.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.Utils;

/**
 * Each category item creates with this holder and binds the category view.
 */
public class CategoryHolder extends BaseHolder {
    int position = 0;

    MediaBrowserCompat.MediaItem mediaItem;

    TextView categoriesText;
    ImageView categoriesLogo;

    /**
     * The frame must be a CardView, since it is cast to one for radius, elevation and colour. At
     * width 1080 the card is 200 px high and the logo 120 px square, placed 48 px from the left.
     */
    public CategoryHolder(RecyclerView recyclerView, View mainFrame, Context context, GlideRequests glideRequests, GlideRequest<Drawable> glideRequest, OnItemClickListener listener) {
        super(recyclerView, mainFrame, context, glideRequests, glideRequest ,listener);

        int width = Utils.getWidthPixels(context);
        int sHeight = width * 200 / 1080;
        int logoSize = width * 120 / 1080;


        /** mainFrame */
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sHeight);
        mainFrame.setLayoutParams(layoutParams);
        ((CardView)mainFrame).setRadius(width * 10 / 1080.0f);
        ((CardView)mainFrame).setCardElevation(width * 4 / 1080);
        ((CardView)mainFrame).setCardBackgroundColor(Utils.getThemeColor(context,R.attr.category_itemCardColor));

        /** mainFrame -> categoriesLogo */
        layoutParams = new FrameLayout.LayoutParams(logoSize, logoSize);
        layoutParams.leftMargin = width * 48 / 1080;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        categoriesLogo = new ImageView(context);
        categoriesLogo.setLayoutParams(layoutParams);
        this.mainFrame.addView(categoriesLogo);

        /** mainFrame -> categoriesText */
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, sHeight);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The text starts at Utils.getRight(categoriesLogo) plus a 48/1080 gap. Its pixel size is
        // 0.325 of Utils.getUnitSize (5/8 times 0.52).
        layoutParams.leftMargin = Utils.getRight(categoriesLogo) + (width * 48 / 1080);
        categoriesText = new TextView(context);
        categoriesText.setLayoutParams(layoutParams);
        categoriesText.setGravity(Gravity.CENTER_VERTICAL);
        categoriesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(context) * 5.0f / 8.0f) * 0.52f);
        categoriesText.setTextColor(Utils.getThemeColor(context,R.attr.category_itemTextColor));
        categoriesText.setTypeface(Utils.getSemiBoldFont(context));

        this.mainFrame.addView(categoriesText);
    }

    @Override
    public void onBind(Object object, int position) {
        // Stores the position and the item, which must be a MediaItem. When the item has an icon
        // URI, the URI is loaded as a string and default_category_icon is used on error. With no
        // URI, the default_radio_icon resource is loaded instead.
        this.position = position;
        this.mediaItem = (MediaBrowserCompat.MediaItem) object;

        MediaDescriptionCompat mediaDescription = mediaItem.getDescription();
        categoriesText.setText(mediaDescription.getTitle());

        if(mediaItem.getDescription().getIconUri() != null) {
            glideRequest.load(mediaItem.getDescription().getIconUri().toString())
                    .error(R.drawable.default_category_icon).into(categoriesLogo);
        }else{
            glideRequest.load(Integer.valueOf(R.drawable.default_radio_icon)).into(categoriesLogo);
        }

    }

    /**
     * Cancels the logo load so a reused row doesn't receive a late image.
     */
    @Override
    public void onViewRecycled() {
        glideRequests.clear(categoriesLogo);
    }
}
