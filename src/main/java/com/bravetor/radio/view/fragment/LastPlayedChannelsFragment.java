/*
 * Shows the recently played radio channels as a full-screen list. Tapping a channel plays the
 * list's media items, starting from that channel. The list is built once, on the first
 * onActivityCreated, from MediaItemHelper's last-played items. Later creations only hand the
 * existing list the current activity and listener. Each onResume rebuilds the shared action bar
 * with a back button, a title and a search icon, hides the tab bar and shows the play bar. Tapping
 * the search icon lays a search frame over the bar, and each edit in its text field is passed to
 * the list's search.
 */
package com.bravetor.radio.view.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LastPlayedChannelsFragment extends BaseFragment implements IActionBar {

    /**
     * Screen width and action-bar height in pixels, re-read on every activity creation; they size
     * the icons, the search frame and the search field.
     */
    private int width;
    private int actionHeight;

    private Typeface boldFont, regularFont;


    /**
     * Kept as fields because the search listeners hide, show or read these views after
     * renderActionBar has returned; searchEt stays null until the search icon is first tapped.
     */
    private ImageView searchIcon;

    private TextView titleText;
    private EditText searchEt;

    /**
     * Null until render runs, which is why the re-creation branch checks it before refreshing.
     */
    private RecyclerViewItems recyclerView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every creation, before either branch, so sizes and fonts always come from the
        // current activity.
        initialization();
        // mCreated is set only after render, so a re-created fragment keeps its existing list and
        // data instead of building a second list.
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
        regularFont = Utils.getRegularFont(mActivity);
    }

    public void render() {
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(containerParams);
        mContainer.setBackgroundResource(Utils.getThemeDrawableId(mActivity, R.attr.fragmentBackground));
        FrameLayout.LayoutParams recyclerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = new RecyclerViewItems(mActivity,this,1);
        recyclerView.setLayoutParams(recyclerLp);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Assumes the tapped position holds a MediaItem; any other kind of item there
                // would fail this cast.
                MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) recyclerView.getItem(position);
                List<Object> itemsList = recyclerView.getItems();
                // Falls back to the clicked position if the item is not found among the media items
                int startFrom = position;
                // Collects only the MediaItem entries, skipping other objects, and re-maps the
                // start index into this filtered list; e.g. items [header, A, B, C] with B tapped
                // at position 2 give fromItems [A, B, C] and startFrom 1. If a media id appears
                // more than once, the last match wins.
                List<MediaBrowserCompat.MediaItem> fromItems = new ArrayList<MediaBrowserCompat.MediaItem>();
                for(Object mediaItem : itemsList) {
                    if(mediaItem instanceof MediaBrowserCompat.MediaItem) {
                        MediaBrowserCompat.MediaItem channel = (MediaBrowserCompat.MediaItem) mediaItem;
                        if(channel.getMediaId().equals(item.getMediaId()))
                            startFrom = fromItems.size();
                        fromItems.add(channel);
                    }
                }

                // Hands the whole filtered list to the player, so playback starts at the tapped
                // channel with the remaining channels in the same queue.
                mActivity.playRadio(fromItems,startFrom);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        mContainer.addView(recyclerView);

        // Loads data only after the list is in the container; on later creations this is skipped
        // and the list keeps its first data.
        this.getLastPlayedChannels();
    }

    private void getLastPlayedChannels() {
        recyclerView.setAllData(MediaItemHelper.getLastPlayedMediaItems(mActivity));
    }

    @Override
    public void renderActionBar(final ActionBar actionBar) {
        final FrameLayout actionContainer = actionBar.getContainer();
        // The bar's container is reused across onResume calls, so old views are cleared first to
        // avoid stacking duplicates.
        actionContainer.removeAllViews();
        // Icons are squares with a side equal to the bar height; padding of a third on each side
        // leaves the middle third for the image, e.g. 150 px gives 50 px padding and a 50 px
        // image.
        int iconWidth = this.actionHeight;
        FrameLayout.LayoutParams imageBackIconLp = new FrameLayout.LayoutParams(iconWidth, iconWidth);
        imageBackIconLp.gravity = Gravity.CENTER_VERTICAL;
        ImageButton imgBack = new ImageButton(mActivity);
        imgBack.setLayoutParams(imageBackIconLp);
        imgBack.setBackgroundColor(Color.TRANSPARENT);
        imgBack.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.backIcon));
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
        titleText = new TextView(mActivity);
        titleText.setLayoutParams(titleTextLp);
        titleText.setText(getString(R.string.RECENLY_LISTENED_RADIOS));
        titleText.setTypeface(boldFont);
        // Title size in px is the unit size times 6/8 times 0.53; e.g. a unit of 100 gives 100 ×
        // 0.75 × 0.53 = 39.75 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 6.0F / 8.0F * 0.53F);
        titleText.setTextColor(Utils.getThemeColor(mActivity, R.attr.actionBarTitleColor));
        actionContainer.addView(titleText);


        FrameLayout.LayoutParams searchLp = new FrameLayout.LayoutParams(iconWidth, iconWidth);
        searchLp.gravity = Gravity.RIGHT;
        searchIcon = new ImageView(mActivity);
        searchIcon.setLayoutParams(searchLp);
        searchIcon.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.searchIcon));
        searchIcon.setPadding(iconWidth / 3, iconWidth / 3, iconWidth / 3, iconWidth / 3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides rather than removes the title and icon, so closing the search only has to
                // make them visible again.
                titleText.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.INVISIBLE);

                // The frame spans the full width and bar height and uses the bar colour, so it
                // covers the title and icon beneath it.
                FrameLayout.LayoutParams searchFrameLp = new FrameLayout.LayoutParams(width, actionHeight);
                searchFrameLp.gravity = Gravity.CENTER;
                // A new frame and a new searchEt are built on every tap of the search icon; the
                // field always points to the latest one.
                final FrameLayout searchFrame = new FrameLayout(mActivity);
                searchFrame.setLayoutParams(searchFrameLp);
                searchFrame.setBackgroundColor(Utils.getThemeColor(mActivity, R.attr.actionBarColor));

                FrameLayout.LayoutParams backIconLp = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                backIconLp.gravity = Gravity.CENTER_VERTICAL;
                ImageButton backBtn = new ImageButton(mActivity);
                backBtn.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.searchBackIcon));
                backBtn.setLayoutParams(backIconLp);
                backBtn.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
                backBtn.setScaleType(ImageView.ScaleType.FIT_XY);
                backBtn.setBackgroundColor(Color.TRANSPARENT);
                backBtn.setContentDescription(getString(R.string.desc_acc_close_search));
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Two-stage close: a tap with text clears it, which fires onTextChanged
                        // with empty text; a second tap on the empty field removes the frame,
                        // hides the keyboard and restores the title and icon.
                        if (searchEt.getText().toString().length() == 0) {
                            actionContainer.removeView(searchFrame);
                            Utils.hideKeyboard(mActivity);
                            titleText.setVisibility(View.VISIBLE);
                            searchIcon.setVisibility(View.VISIBLE);
                        } else
                            searchEt.setText("");
                    }
                });

                searchFrame.addView(backBtn);

                // The field gets the width left over after the back and mic buttons, e.g. 1080 − 2
                // × 150 = 780 px.
                FrameLayout.LayoutParams editTextLp = new FrameLayout.LayoutParams(width - actionHeight * 2, actionHeight);
                editTextLp.gravity = Gravity.CENTER_VERTICAL;
                editTextLp.leftMargin = Utils.getRight(backBtn);
                searchEt = new EditText(mActivity);
                searchEt.setLayoutParams(editTextLp);
                searchEt.setHint(mActivity.getResources().getString(R.string.SEARCH) + "...");
                searchEt.setHintTextColor(Utils.getThemeColor(mActivity, R.attr.searchframe_hintTextColor));

                // Same formula as the title but with 0.48, so search text is slightly smaller than
                // the title.
                searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 6.0F / 8.0F * 0.48F);
                searchEt.setTextColor(Utils.getThemeColor(mActivity, R.attr.searchframe_textColor));
                searchEt.setTypeface(regularFont);
                searchEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Passes the full current text, not just the changed part, to the list's
                        // search on every edit.
                        recyclerView.search(charSequence);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                searchFrame.addView(searchEt);

                FrameLayout.LayoutParams micIconLp = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                micIconLp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                ImageButton micBtn = new ImageButton(mActivity);
                micBtn.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.micIcon));
                micBtn.setLayoutParams(micIconLp);
                // Quarter padding leaves half the side for the mic image, so it draws larger than
                // the back icon.
                micBtn.setPadding(actionHeight / 4, actionHeight / 4, actionHeight / 4, actionHeight / 4);
                micBtn.setScaleType(ImageView.ScaleType.FIT_XY);
                micBtn.setBackgroundColor(Color.TRANSPARENT);
                micBtn.setContentDescription(getString(R.string.desc_acc_microphone));
                micBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.startVoiceInput(searchEt);
                    }
                });
                searchFrame.addView(micBtn);

                // Added last so the frame draws above the views already in the container.
                actionContainer.addView(searchFrame);
                // Shows the keyboard for the new field so typing can begin at once.
                Utils.showKeyboard(mActivity.getApplicationContext(), searchEt);
            }
        });
        actionContainer.addView(searchIcon);

    }

}
