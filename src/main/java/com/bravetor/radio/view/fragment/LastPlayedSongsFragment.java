/*
 * Shows the recently played songs as a full-screen list and passes a tapped song's JSON object to
 * the activity's openYoutubeDialog. The list is built once, on the first onActivityCreated, from
 * the JSON array stored as a string under the session's lastSongs key. Later creations only
 * refresh the existing list's activity and listener. Each onResume rebuilds the shared action bar
 * with a back button and a title, hides the tab bar and shows the play bar.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastPlayedSongsFragment extends BaseFragment implements IActionBar {

    private int width;
    /**
     * Action-bar height in pixels, re-read on each creation; it sets the back button's size and
     * padding.
     */
    private int actionHeight;

    private Typeface boldFont;

    private RecyclerViewItems recyclerView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before either branch so the font and sizes come from the current activity.
        initialization();
        // mCreated is set only after render, so a re-created fragment keeps its list instead of
        // reloading from the session.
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
        this.width = Utils.getWidthPixels(mActivity);
        this.actionHeight = (int) Utils.getActionHeight(mActivity);
        boldFont = Utils.getBoldFont(mActivity);
    }

    public void render() {
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(containerParams);
        mContainer.setBackgroundResource(Utils.getThemeDrawableId(mActivity, R.attr.fragmentBackground));
        FrameLayout.LayoutParams recyclerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = new RecyclerViewItems(mActivity,this,6);
        recyclerView.setLayoutParams(recyclerLp);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast holds because getSongsFromSession adds only JSONObjects to the list.
                JSONObject song = (JSONObject) recyclerView.getItem(position);
                mActivity.openYoutubeDialog(song);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mContainer.addView(recyclerView);

        getSongsFromSession();
    }

    public void getSongsFromSession() {
        // Stays null when the session has no lastSongs key, in which case the list is given an
        // empty list.
        JSONArray lastPlayedSongs = null;
        try {
            List lastPlayedSongsList = new ArrayList<>();
            if (mSession.has("lastSongs")) {
                // The session holds the array as a string, so it is parsed afresh on each call.
                lastPlayedSongs = new JSONArray(mSession.getString("lastSongs"));
            }
            if (lastPlayedSongs != null) {
                // getJSONObject throws on a non-object element, and a malformed string throws
                // while parsing above; either way control jumps to the catch before setAllData, so
                // the list gets no data rather than a partial list.
                for (int i = 0; i < lastPlayedSongs.length(); ++i) {
                    lastPlayedSongsList.add(lastPlayedSongs.getJSONObject(i));
                }
            }
            recyclerView.setAllData(lastPlayedSongsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderActionBar(ActionBar actionBar) {
        final FrameLayout actionContainer = actionBar.getContainer();
        // Clears views left by earlier calls, since the same container is rebuilt on every
        // onResume.
        actionContainer.removeAllViews();
        int iconWidth = this.actionHeight;
        FrameLayout.LayoutParams imageBackIconLp = new FrameLayout.LayoutParams(iconWidth, iconWidth);
        imageBackIconLp.gravity = Gravity.CENTER_VERTICAL;
        ImageButton imgBack = new ImageButton(mActivity);
        imgBack.setLayoutParams(imageBackIconLp);
        imgBack.setBackgroundColor(Color.TRANSPARENT);
        imgBack.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.backIcon));
        // Padding of a third on each side leaves the middle third of the square button for the
        // image.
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
        titleText.setText(getString(R.string.RECENLY_LISTENED_SONGS));
        titleText.setTypeface(boldFont);
        // Title size in px is unit size × 6/8 × 0.53, e.g. 100 gives 39.75 px, matching the
        // channels screen.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 6.0F / 8.0F * 0.53F);
        titleText.setTextColor(Utils.getThemeColor(mActivity, R.attr.actionBarTitleColor));
        actionContainer.addView(titleText);

    }

}
