/*
 * Builds a category row on a CardView item view and fills it from a MediaBrowserCompat.MediaItem.
 * The constructor sizes everything from the screen width, picks the card elevation from the
 * session theme, and stacks a themed background image, a logo and a title inside the card. onBind
 * sets the title and loads the icon URI through Glide, with default drawables when the URI is
 * absent or fails. onViewRecycled clears that Glide load on the logo view.
 */
package com.bravetor.radio.view.adapters.holders;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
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
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.Theme;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

public class CategoryHolder extends BaseHolder {
    private TextView categoriesText;
    private ImageView categoriesLogo;
    private MediaBrowserCompat.MediaItem mediaItem;
    private int position = 0;

    public CategoryHolder(RecyclerView recyclerView, View itemView, OnItemClickListener listener) {
        super(recyclerView, itemView, listener);
        int screenWidth = Utils.getWidthPixels(getActivity());
        // On a 1080-pixel screen the row is 200 pixels tall and the logo is 120 pixels square.
        // Smaller screens scale down proportionally with truncation.
        int height = (screenWidth * 200) / 1080;
        int logoSize = (screenWidth * 120) / 1080;
        //set layout dimensions
        FrameLayout.LayoutParams cateViewLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mainFrame.setLayoutParams(cateViewLp);
        //builds mainFrame view
        float radius = (screenWidth * 10) / 1080f;
        ((CardView) mainFrame).setRadius(radius);
        // The card is raised only when the session theme is the light theme. Any other value,
        // including a missing one, gives a flat card.
        if (Theme.LIGHT.getType().equals(Session.getSession(getActivity()).getString("theme")))
            ((CardView) mainFrame).setCardElevation((screenWidth * 4) / 1080);
        else
            ((CardView) mainFrame).setCardElevation(0);
        ((CardView) mainFrame).setCardBackgroundColor(Utils.getThemeColor(getActivity(), R.attr.category_itemCardColor));
        //builds recyclerViewBackground
        FrameLayout.LayoutParams recycleViewBackgroundLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        recycleViewBackgroundLp.gravity = Gravity.CENTER_VERTICAL;
        ImageView recyclerViewBackground = new ImageView(getActivity());
        recyclerViewBackground.setBackgroundResource(Utils.getThemeDrawableId(getActivity(), R.attr.cardBackground));
        recyclerViewBackground.setLayoutParams(recycleViewBackgroundLp);
        mainFrame.addView(recyclerViewBackground);
        //builds categories logo view
        FrameLayout.LayoutParams categoriesLogoLp = new FrameLayout.LayoutParams(logoSize, logoSize);
        int margin = ((screenWidth * 48) / 1080);
        categoriesLogoLp.leftMargin = margin;
        categoriesLogoLp.gravity = Gravity.CENTER_VERTICAL;
        categoriesLogo = new ImageView(getActivity());
        categoriesLogo.setLayoutParams(categoriesLogoLp);
        mainFrame.addView(categoriesLogo);
        //builds categories title tv
        FrameLayout.LayoutParams categoriesLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                height);
        categoriesLp.gravity = Gravity.CENTER_VERTICAL;
        // The title starts after the logo's left margin plus the value Utils.getRight returns for
        // the logo.
        categoriesLp.leftMargin = margin + Utils.getRight(categoriesLogo);
        categoriesText = new TextView(getActivity());
        categoriesText.setLayoutParams(categoriesLp);
        categoriesText.setGravity(Gravity.CENTER_VERTICAL);
        // Equivalent to unit size × 0.325 pixels.
        float textSize = Utils.getUnitSize(getActivity()) * 5.0f / 8.0f * 0.52f;
        categoriesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        categoriesText.setTextColor(Utils.getThemeColor(getActivity(), R.attr.category_itemTextColor));
        categoriesText.setTypeface(Utils.getSemiBoldFont(getActivity()));
        mainFrame.addView(categoriesText);
    }
    @Override
    public void onBind(Object object, int pos) {
        this.position = pos;
        mediaItem = (MediaBrowserCompat.MediaItem) object;

        MediaDescriptionCompat description = mediaItem.getDescription();

        categoriesText.setText(description.getTitle());
        // With an icon URI, Glide loads it and shows default_category_icon if the load fails.
        // Without a URI, default_radio_icon is loaded instead.
        if (mediaItem.getDescription().getIconUri() != null) {
            getGlideRequest()
                    .load(mediaItem.getDescription().getIconUri().toString())
                    .error(R.drawable.default_category_icon)
                    .into(categoriesLogo);
        } else {
            getGlideRequest()
                    .load(R.drawable.default_radio_icon)
                    .into(categoriesLogo);
        }
    }

    @Override
    public void onViewRecycled() {
        // Clears the logo's Glide request so a load still pending from an earlier item cannot land
        // in the reused view.
        getGlideRequests().clear(categoriesLogo);
    }
}
