/*
 * Builds a clickable city row in code: a full-width frame with a name text and a bottom divider,
 * bound from a JSONObject holding a name. It uses the listener constructor without Glide and has
 * no image, so onViewRecycled is empty.
 */
package com.bravetor.radio.view.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each city item creates with this holder and binds the city view.
 */
public class CityHolder extends BaseHolder {
    int position = 0;

    JSONObject jData;
    TextView cityNameTv;

    public CityHolder(RecyclerView recyclerView, View mainFrame, Context context, OnItemClickListener listener) {
        super(recyclerView, mainFrame, context, listener);

        int width = Utils.getWidthPixels(context);
        // The row is 170/1080 of the width high. At width 1080 the name text is 1080 − 170 − 167 =
        // 743 px wide and starts 48 px in.
        int sHeight = width * 170 / 1080;

        /** mainFrame */
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, sHeight);
        mainFrame.setLayoutParams(layoutParams);

        /** mainFrame -> cityNameTv */
        layoutParams = new FrameLayout.LayoutParams(width - sHeight - (width * 167 / 1080), sHeight);
        layoutParams.leftMargin = width * 48 / 1080;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        cityNameTv = new TextView(context);
        cityNameTv.setLayoutParams(layoutParams);
        cityNameTv.setGravity(Gravity.CENTER_VERTICAL);
        cityNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(context) * 5.0f / 8.0f) * 0.48f);
        cityNameTv.setTextColor(Utils.getThemeColor(context,R.attr.mediaItem_recyclerItemTextColor));

        this.mainFrame.addView(cityNameTv);

        // The divider is 3/1080 of the width high, inset 20/1080 on each side, and sits at the
        // bottom of the frame.
        layoutParams = new FrameLayout.LayoutParams(width - (width * 40 / 1080) , (width * 3 / 1080));
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = width * 20 / 1080;

        ImageView lineView = new ImageView(context);
        lineView.setLayoutParams(layoutParams);
        lineView.setBackgroundColor(Utils.getThemeColor(context,R.attr.mediaItem_recyclerBelowLineColor));

        this.mainFrame.addView(lineView);
    }

    @Override
    public void onBind(Object object, int position) {
        this.position = position;
        // The object must be a JSONObject. If it has no name, getString throws JSONException; the
        // exception is only printed, and the text keeps whatever the previous binding of this
        // reused view set.
        this.jData = (JSONObject) object;

        try{
            cityNameTv.setText(jData.getString("name"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
    }
}
