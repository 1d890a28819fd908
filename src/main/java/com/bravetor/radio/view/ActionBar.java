/*
 * Builds the app's top bar as a Toolbar holding one themed container, into which a header row is
 * placed: a logo on the left, a tap-only search field in the middle and a menu button on the
 * right. The constructor caches the screen width, bar height and fonts, and every later size is
 * derived from them. render() fills the container, building the header on its first call and
 * reusing the same header afterwards. Tapping the search field or the menu button creates a new
 * SearchFragment or MenuFragment and passes it to the hosting MainActivity's addFragment.
 */
package com.bravetor.radio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.bravetor.radio.R;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.fragment.MenuFragment;
import com.bravetor.radio.view.fragment.SearchFragment;

public class ActionBar extends Toolbar {

    MainActivity mActivity;
    Session mSession;

    int width,actionHeight;
    Typeface semiBoldFont,regularFont,boldFont;
    FrameLayout rootFrame;

    FrameLayout container;

    public ActionBar(Context context) {
        super(context);
        // The context must be a MainActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (MainActivity) context;
        width = Utils.getWidthPixels(mActivity);
        actionHeight = (int) Utils.getActionHeight(mActivity);
        boldFont = Utils.getBoldFont(mActivity);
        regularFont = Utils.getRegularFont(mActivity);
        semiBoldFont = Utils.getSemiBoldFont(mActivity);

        mSession = Session.getSession(context);
        setId(R.id.main_actionbar);

         ViewGroup.LayoutParams baseParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , actionHeight);
        setLayoutParams(baseParams);
        setPadding(0, 0, 0, 0);
        // Zero insets let the container span the full toolbar width, so the header's pixel
        // arithmetic starts at the left edge.
        setContentInsetsAbsolute(0, 0);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(LayoutParams.MATCH_PARENT, actionHeight);
        container = new FrameLayout(mActivity); //root
        container.setLayoutParams(params);
        container.setBackgroundColor(Utils.getThemeColor(mActivity, R.attr.actionBarColor));
        addView(container);

    }


    

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-reads the activity from the view's own context on attach, with the same MainActivity
        // cast requirement as the constructor.
        mActivity = (MainActivity) getContext();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public FrameLayout getContainer() {
        return container;
    }

    public void render() {

        // Clearing first detaches a previously added rootFrame, so adding it again below does not
        // fail because it already has a parent; repeated calls therefore reuse one header.
        container.removeAllViews();

        if(rootFrame == null)
            renderRootFrame();

        container.addView(rootFrame);

    }

    public void renderRootFrame()
    {
        //header part
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT ,actionHeight);
        rootFrame = new FrameLayout(mActivity);
        rootFrame.setLayoutParams(rootParams);
        FrameLayout.LayoutParams params;

        //logo
        params = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        ImageButton logo = new ImageButton(mActivity);
        logo.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.bravetorIcon));

        logo.setLayoutParams(params);
        logo.setBackgroundColor(Color.TRANSPARENT);
        // Padding is 10/35 of the bar height on each side; for a 140 px bar that is 40 px per
        // side, leaving a 60 px icon.
        logo.setPadding(actionHeight * 10 / 35, actionHeight * 10 / 35, actionHeight * 10 / 35, actionHeight * 10 / 35);
        logo.setScaleType(ImageView.ScaleType.FIT_XY);
        logo.setContentDescription("SampleRadio logo");
        rootFrame.addView(logo);


        //search text
        params = new FrameLayout.LayoutParams(width - (actionHeight * 2), actionHeight * 3 / 5);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = Utils.getRight(logo);
        EditText searchEditText = new EditText(mActivity);
        searchEditText.setLayoutParams(params);
        if(mActivity!=null)
            searchEditText.setHint("  "+mActivity.getResources().getString(R.string.SEARCH));
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Utils.getUnitSize(mActivity)*5/8*0.5f);
        searchEditText.setHintTextColor(Color.rgb(155, 168, 191));
        searchEditText.setTextColor( Color.GRAY );
        searchEditText.setGravity(Gravity.CENTER_VERTICAL);
        // Not focusable by touch, so a tap fires the click listener below and opens the search
        // screen instead of starting text entry.
        searchEditText.setFocusableInTouchMode(false);
        searchEditText.setTypeface(regularFont);
        searchEditText.setBackground(Utils.getCircleCorner());
        Drawable searchIcon = getContext().getResources().getDrawable(R.drawable.action_search_icon);
        // The icon side is 35/750 of the screen width, so 50 px on a 1080 px screen after integer
        // division.
        searchIcon.setBounds(0, 0, 35 * width/750, 35 * width/750);
        searchEditText.setCompoundDrawables(searchIcon, null, null, null);
        searchEditText.setPadding(10 * width/750, 0, 0, 0);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SearchFragment searchFragment = new SearchFragment();
                mActivity.addFragment(searchFragment);

            }
        });
        rootFrame.addView(searchEditText);



        //menu button
        params = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        // Right gravity pins the button to the far edge, into the square slot that the search
        // field's width leaves free.
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ImageButton menuBtn = new ImageButton(mActivity);
        menuBtn.setLayoutParams(params);
        menuBtn.setPadding(actionHeight / 4, actionHeight / 4, actionHeight / 4, actionHeight / 4);
        menuBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        menuBtn.setBackgroundColor(Color.TRANSPARENT);
        menuBtn.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.menuIcon));
        menuBtn.setContentDescription(mActivity.getString(R.string.desc_acc_menu));
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MenuFragment menuFragment = new MenuFragment();
                mActivity.addFragment(menuFragment);

            }
        });
        rootFrame.addView(menuBtn);

    }

  

}
