/*
 * Lists the recordings that MediaItemHelper returns. A tap plays the list from the tapped item,
 * and a long press opens the activity's stop-record dialog for that item. The list is built and
 * filled once, in render on the first onActivityCreated; a later re-attach only hands the list the
 * new activity and listener. Each resume redraws the action bar with a back button and a title,
 * and shows the play bar while it hides the tab bar.
 */
package com.bravetor.radio.view.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class RecordsFragment extends BaseFragment implements IActionBar{

    private RecyclerViewItems recyclerView;
    private int actionHeight;
    private Typeface boldFont;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one has
     * to exist.
     */
    public RecordsFragment(){}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initialization runs on every call so that sizes, fonts and session come from the
        // activity now attached.
        initialization();
        if(mCreated){
            if(recyclerView!=null){
                recyclerView.refreshActivity(mActivity,this);
            }
            return;
        }
        render();
        mCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        renderActionBar(mActivity.getActionBr());
        mActivity.visibleTabBar(false);
        mActivity.visiblePlayBar(true);
    }

    /**
     * The list is released before the fragment itself is torn down.
     */
    @Override
    public void onDestroy() {
        if(recyclerView!=null)
            recyclerView.onDestroy();
        super.onDestroy();
    }

    public void initialization(){
        actionHeight = (int)Utils.getActionHeight(mActivity);
        mSession = Session.getSession(mActivity);
        boldFont = Utils.getBoldFont(mActivity);
    }

    public void render(){
        FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(params);

        params= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = new RecyclerViewItems(mActivity,this,9);
        // The themed background is put on the list, not on the container as on the popular screen.
        recyclerView.setBackgroundResource(Utils.getThemeDrawableId(mActivity,R.attr.fragmentBackground));
        recyclerView.setLayoutParams(params);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                MediaBrowserCompat.MediaItem mediaItem = (MediaBrowserCompat.MediaItem) recyclerView.getItem(position);
                List<Object> mediaItems = recyclerView.getItems();
                List<MediaBrowserCompat.MediaItem> newList = new ArrayList<>();
                for(Object item:mediaItems){
                    if(item instanceof MediaBrowserCompat.MediaItem){
                        if(((MediaBrowserCompat.MediaItem) item).getMediaId().equals(mediaItem.getMediaId()))
                            position = newList.size();
                        newList.add((MediaBrowserCompat.MediaItem)item);
                    }
                }
                mActivity.playRadio(newList,position);
            }

            @Override
            public void onItemLongClick(View v, int position) {
                // The dialog is opened only when the item exists and its description has extras.
                // It gets the "id" extra together with the title and the subtitle.
                MediaBrowserCompat.MediaItem record = (MediaBrowserCompat.MediaItem) recyclerView.getItem(position);
                if(record!=null&&record.getDescription().getExtras()!=null)
                    mActivity.showStopRecordDialog(record.getDescription().getExtras().getString("id"), record.getDescription().getTitle().toString(), record.getDescription().getSubtitle().toString(), true);
            }
        });
        mContainer.addView(recyclerView);

        // Recordings are read only here, on the first build. onResume does not read them again, so
        // a later recording shows up only after getRecords is called again.
        getRecords();
    }

    /**
     * Replaces everything in the list with the recordings that MediaItemHelper returns now.
     * recyclerView must already exist, so this can only be called after render.
     */
    public void getRecords(){
        recyclerView.setAllData(MediaItemHelper.getRecordMediaItems(mActivity));
    }

    /**
     * Clears the shared action bar container and adds a back button and the records title to it.
     */
    @Override
    public void renderActionBar(ActionBar actionBar) {
        final FrameLayout container = actionBar.getContainer();

        container.removeAllViews();

        FrameLayout.LayoutParams params;

        params = new FrameLayout.LayoutParams(actionHeight,actionHeight);
        params.gravity = Gravity.CENTER_VERTICAL;

        ImageButton btn = new ImageButton(mActivity);
        btn.setLayoutParams(params);
        // The button is an ImageButton, so its default background is made transparent to leave
        // only the icon visible.
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.backIcon));
        btn.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
        btn.setScaleType(ImageView.ScaleType.FIT_XY);
        btn.setContentDescription(mActivity.getString(R.string.desc_acc_back));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        container.addView(btn);

        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // The title starts where Utils.getRight puts the end of the back button.
        params.leftMargin = Utils.getRight(btn);

        TextView textView = new TextView(mActivity);
        textView.setLayoutParams(params);
        textView.setText(getString(R.string.MY_RECORDS));
        textView.setTypeface(boldFont);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.53f * Utils.getUnitSize(mActivity) * 6 / 8);
        textView.setTextColor(Utils.getThemeColor(mActivity,R.attr.actionBarTitleColor));

        container.addView(textView);
    }
}
