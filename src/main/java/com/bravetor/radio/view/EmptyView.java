/*
 * Shows a scrollable placeholder made of a centred image, a title and a body text, all passed to
 * the constructor, which builds the views at once. Sizes and gaps are fractions of the screen
 * width measured against a 1080 px reference, and each element's top margin is computed from the
 * one above it. destroy() empties the view and removes it from its parent.
 */
package com.bravetor.radio.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.adapters.GlideApp;

public class EmptyView extends ScrollView {

    private MainActivity activity;
    private int width;

    private String titleText;
    private String infoText;
    private int imgRes;

    public EmptyView(Context context, String title, String info, int image) {
        super(context);
        activity = (MainActivity) context;
        width = Utils.getWidthPixels(activity);

        titleText = title;
        infoText = info;
        imgRes = image;

        render();

    }

    /**
     * ScrollView allows a single direct child, so this adds its root frame only once; calling it
     * again without clearing the view first throws.
     */
    public void render() {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout rootFrame = new FrameLayout(activity);
        rootFrame.setLayoutParams(params);
        addView(rootFrame);

        //image
        params = new FrameLayout.LayoutParams(width * 650 / 1080, width * 650 / 1080);
        params.topMargin = width * 125 / 1080;
        params.gravity= Gravity.CENTER_HORIZONTAL;
        ImageView img = new ImageView(activity);
        img.setLayoutParams(params);
        // Glide loads the drawable resource id into the image, bound to this view's lifecycle.
        GlideApp.with(this).load(imgRes).into(img);
        rootFrame.addView(img);

        //info title text
        params = new FrameLayout.LayoutParams(width * 800 / 1080, width * 160 / 1080);
        params.topMargin = Utils.getBottom(img) + width * 80 / 1080;
        params.gravity= Gravity.CENTER_HORIZONTAL;
        TextView infoTitle = new TextView(activity);
        infoTitle.setLayoutParams(params);
        infoTitle.setGravity(Gravity.CENTER);
        infoTitle.setTextColor(Utils.getThemeColor(activity, R.attr.empty_titleColor));
        infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,Utils.getUnitSize(activity)*5/8*0.65f);
        infoTitle.setText(titleText);
        rootFrame.addView(infoTitle);

        //info body text
        params = new FrameLayout.LayoutParams(width * 800 / 1080, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = Utils.getBottom(infoTitle) + width * 50 / 1080;
        // Leaves twice the play bar's height below the body text, so the scroll range extends past
        // it.
        params.bottomMargin = Utils.getPlayBarHeight(activity) * 2;
        TextView infoBody = new TextView(activity);
        infoBody.setLayoutParams(params);
        infoBody.setGravity(Gravity.CENTER);
        infoBody.setText(infoText);
        infoBody.setTextColor(Utils.getThemeColor(activity, R.attr.empty_textColor));
        infoBody.setTextSize(TypedValue.COMPLEX_UNIT_PX,Utils.getUnitSize(activity)*5/8*0.48f);
        rootFrame.addView(infoBody);

    }

    public void destroy() {

        // Removing the children before detaching lets the view be dropped whether or not it is
        // still attached.
        this.removeAllViews();

        if(getParent()!=null)
            ((ViewGroup) getParent()).removeView(this);

    }


}
