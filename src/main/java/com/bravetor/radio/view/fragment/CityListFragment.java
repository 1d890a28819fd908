/*
 * Builds the city screen in code. onActivityCreated reads the action bar size and bold font each
 * time. On the first creation it builds a RecyclerViewItems and fills it from the raw city file.
 * On later creations it only rebinds the existing list to the current activity. onResume redraws
 * the activity's action bar with a back button and a title, hides the tab bar and shows the play
 * bar. A tapped row's JSON object goes to LocalRadiosFragment.newInstance, and that fragment is
 * added.
 */
package com.bravetor.radio.view.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the cities of res/raw/city.json ({"name","key"} objects). A click opens the radios of the
 * selected city.
 */
public class CityListFragment extends BaseFragment implements IActionBar {

    /**
     * Action bar height in pixels, truncated to int; it is also the side of the square back
     * button.
     */
    private int actionHeight;

    private Typeface boldFont;

    private RecyclerViewItems recyclerView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every creation, so both values are set before onResume draws the action bar.
        initialization();
        // Once mCreated is true, the list already exists and keeps its data, so only its activity
        // reference is renewed instead of reading the file again.
        if (mCreated) {
            if (recyclerView != null)
                recyclerView.refreshActivity(mActivity, this);
        } else {
            render();
            mCreated = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        renderActionBar(mActivity.getActionBr());
        mActivity.visibleTabBar(false);
        mActivity.visiblePlayBar(true);
    }

    public void initialization() {
        this.actionHeight = (int) Utils.getActionHeight(mActivity);
        boldFont = Utils.getBoldFont(mActivity);
    }

    public void render() {
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(containerParams);
        mContainer.setBackgroundResource(Utils.getThemeDrawableId(mActivity, R.attr.fragmentBackground));
        FrameLayout.LayoutParams recyclerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = new RecyclerViewItems(mActivity, this, RecyclerViewItems.VIEWTYPE_CITY);
        recyclerView.setLayoutParams(recyclerLp);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Items are the JSONObjects passed to setAllData in getCities, so this cast holds.
                JSONObject city = (JSONObject) recyclerView.getItem(position);
                mActivity.addFragment(LocalRadiosFragment.newInstance(city));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mContainer.addView(recyclerView);

        // Must come after recyclerView is created, since getCities fills it.
        getCities();
    }

    /**
     * Malformed JSON leaves the list without data.
     */
    private void getCities() {
        try (InputStream stream = getResources().openRawResource(R.raw.city)) {
            // The \A delimiter makes next return the whole stream as one string; an empty file
            // makes next throw, and that is caught below like bad JSON.
            JSONArray cities = new JSONArray(new Scanner(stream, "UTF-8").useDelimiter("\\A").next());
            List<JSONObject> cityList = new ArrayList<>();
            for (int i = 0; i < cities.length(); ++i) {
                cityList.add(cities.getJSONObject(i));
            }
            // Data is set only after every entry has been read, so a bad entry leaves the list
            // empty rather than partly filled.
            recyclerView.setAllData(cityList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderActionBar(ActionBar actionBar) {
        final FrameLayout actionContainer = actionBar.getContainer();
        // Views left in the activity's action bar container by the previous screen are removed
        // first.
        actionContainer.removeAllViews();
        int iconWidth = this.actionHeight;
        FrameLayout.LayoutParams imageBackIconLp = new FrameLayout.LayoutParams(iconWidth, iconWidth);
        imageBackIconLp.gravity = Gravity.CENTER_VERTICAL;
        ImageButton imgBack = new ImageButton(mActivity);
        imgBack.setLayoutParams(imageBackIconLp);
        imgBack.setBackgroundColor(Color.TRANSPARENT);
        imgBack.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.backIcon));
        // A third of the side on each edge leaves the icon a third of the button; e.g. a 150 px
        // bar gives 50 px padding and a 50 px icon.
        imgBack.setPadding(iconWidth / 3, iconWidth / 3, iconWidth / 3, iconWidth / 3);
        imgBack.setScaleType(ImageView.ScaleType.FIT_XY);
        imgBack.setContentDescription(mActivity.getString(R.string.desc_acc_back));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });
        actionContainer.addView(imgBack);

        FrameLayout.LayoutParams titleTextLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleTextLp.gravity = Gravity.CENTER_VERTICAL;
        titleTextLp.leftMargin = Utils.getRight(imgBack);
        TextView titleText = new TextView(mActivity);
        titleText.setLayoutParams(titleTextLp);
        titleText.setText(getString(R.string.CITIES));
        titleText.setTypeface(boldFont);
        // The size in pixels is unitSize × 0.75 × 0.53, which is 0.3975 of it; e.g. a unit size of
        // 100 px gives 39.75 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 6.0F / 8.0F * 0.53F);
        titleText.setTextColor(Utils.getThemeColor(mActivity, R.attr.actionBarTitleColor));
        actionContainer.addView(titleText);
    }
}
