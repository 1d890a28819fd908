/*
 * Builds a one-line city row in code and fills it from a JSON object's "name". The constructor
 * sizes the row, a vertically centered text view and a thin divider at the bottom, all from the
 * screen width. onBind only sets the text, and there is nothing to release on recycle.
 */
package com.bravetor.radio.view.adapters.holders;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CityHolder extends BaseHolder {
    private JSONObject jData;
    private TextView cityNameTv;
    int position = 0;

    public CityHolder(RecyclerView recyclerView, View itemView, OnItemClickListener listener) {
        super(recyclerView, itemView, listener);
        int screenWidth = Utils.getWidthPixels(getActivity());
        int height = (screenWidth * 170) / 1080;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        mainFrame.setLayoutParams(lp);

        // Text width is the screen width minus the row height minus 167/1080 of the width. On a
        // 1080-pixel screen that is 1080 − 170 − 167 = 743.
        FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(screenWidth - height - ((screenWidth * 167) / 1080),
                height);
        tvLp.gravity = Gravity.CENTER_VERTICAL;
        tvLp.leftMargin = ((screenWidth * 48) / 1080);
        cityNameTv = new TextView(getActivity());
        cityNameTv.setLayoutParams(tvLp);
        cityNameTv.setGravity(Gravity.CENTER_VERTICAL);
        // Equivalent to unit size × 0.3 pixels.
        float textSize = Utils.getUnitSize(getActivity()) * 5.0f / 8.0f * 0.48f;
        cityNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cityNameTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerItemTextColor));
        mainFrame.addView(cityNameTv);

        // A divider 3/1080 of the width tall, pinned to the bottom and inset 20/1080 on both
        // sides.
        FrameLayout.LayoutParams belowLinePositionLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (screenWidth * 3) / 1080);
        belowLinePositionLp.gravity = Gravity.BOTTOM;
        belowLinePositionLp.leftMargin = (screenWidth * 20) / 1080;
        belowLinePositionLp.rightMargin = (screenWidth * 20) / 1080;
        ImageView belowLine = new ImageView(getActivity());
        belowLine.setLayoutParams(belowLinePositionLp);
        belowLine.setBackgroundColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerBelowLineColor));
        mainFrame.addView(belowLine);
    }

    @Override
    public void onBind(Object object, int pos) {
        this.position = pos;
        jData = (JSONObject) object;
        // If "name" is missing, the exception is logged and the text keeps whatever the previous
        // item set.
        try {
            String cityName = jData.getString("name");
            cityNameTv.setText(cityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onViewRecycled() {

    }

}
