/*
 * Builds a translucent dark-gray overlay that covers the screen below the status bar. It holds a
 * rounded white search field, centred horizontally near the top and showing a search icon at its
 * start. The field is made not focusable in touch mode, and the overlay absorbs taps so they don't
 * reach what lies beneath it.
 */
package com.bravetor.radio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravetor.radio.R;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;

public class SearchView extends FrameLayout {

    MainActivity activity;
    int statusBarHeight;
    int width;
    int height;
    int tabHeight;
    int actionHeight;
    Typeface mediumfont;
    Session session;

    FrameLayout container;
    EditText searchEt;
    ImageView iv;

    public SearchView(Context context) {
        super(context);
        activity = (MainActivity) context;
        statusBarHeight = Utils.getStatusBarHeight(activity);
        width = Utils.getWidthPixels(activity);
        // Subtracting the status bar makes the overlay fill only the area below it.
        height = Utils.getHeightPixels(activity) - statusBarHeight;
        tabHeight = (int) Utils.getTabHeight(activity);
        actionHeight = (int) Utils.getActionHeight(activity);
        session = Session.getSession(activity);
        mediumfont = Utils.getBoldFont(activity);

        render();
    }

    public void render() {
        LayoutParams layoutParams = new LayoutParams(width, height);
        container = new FrameLayout(activity);
        container.setLayoutParams(layoutParams);
        container.setBackgroundColor(Color.DKGRAY);
        // The alpha also applies to the child search field, so the field is drawn at 85% opacity
        // as well.
        container.setAlpha(0.85f);
                container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // consumes clicks so they don't reach the views underneath
                    }
                });

        // The field is narrower than the screen by two action-bar heights and three fifths of one
        // action bar tall. Its top margin is scaled from a 1920 reference height: a height of 1776
        // gives 1776*100/1920 = 92.
        LayoutParams searchParams = new LayoutParams(width - 2*actionHeight, 3 * actionHeight / 5);
        searchParams.topMargin = height * 100 / 1920;
        searchParams.gravity = Gravity.CENTER_HORIZONTAL;

        searchEt = new EditText(activity);
        searchEt.setLayoutParams(searchParams);
        searchEt.setHint(activity.getResources().getString(R.string.SEARCH));
        searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5f * Utils.getUnitSize(activity) / 8f * 0.5f);
        searchEt.setTextColor(Color.GRAY);
        searchEt.setBackgroundColor(Color.WHITE);
        searchEt.setGravity(Gravity.CENTER_VERTICAL);
        searchEt.setFocusableInTouchMode(false);

        // Replaces the white background color set above with the drawable from Utils.
        searchEt.setBackground(Utils.setCircleCorner());

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.action_search_icon);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set first. The
        // icon is 35/750 of the width: 35px at 750 and 50px at 1080.
        drawable.setBounds(0, 0, 35 * width / 750, 35 * width / 750);
        searchEt.setCompoundDrawables(drawable, null, null, null);
        searchEt.setPadding(10 * width / 750, 0, 0, 0);

        container.addView(searchEt);

        addView(container);
    }
}
