/*
 * Shows the same code-built search screen as a picker for choosing one radio channel. The header
 * with its query box, clear icon and close button sits over a results list, and queries flow
 * exactly as in the search screen: local filtering on each change, and a remote query from three
 * characters up. Results from onChildrenLoaded are merged with the channels stored as last
 * searched. A tapped result is handed to the fragment that opened the picker when that is an
 * EditAlarmFragment, and the picker then closes; nothing is played or recorded as recently
 * searched.
 */
package com.bravetor.radio.view.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Theme;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

import java.util.List;

public class SearchPickerFragment extends BaseFragment implements Playlist {

    /**
     * fonts
     */
    private Typeface boldFont;
    private Typeface regularFont;
    /**
     * width and height of search bar
     * width is screen width
     */
    private int width;
    /**
     * Set in initialization to 120/1080 of the screen width; it also sizes the square icons and
     * the close button height.
     */
    private int searchBarHeight;


    /**
     * recycler view that display search result
     */
    private RecyclerViewItems recyclerView;

    /**
     * used to clear edit text content
     */
    private ImageButton crossIcon;

    /**
     * an edit text that user write his search query there
     */
    private EditText searchEt;

    /**
     * Last query text sent remotely; it is reset to null when the box is emptied, which forces a
     * new query for the next long enough text.
     */
    private String searchStr = "";

    /**
     * Receives the picked channel; left null by the no-argument constructor, in which case a tap
     * only closes the picker.
     */
    private Fragment requestFragment;


    /**Default constructor*/
    public SearchPickerFragment() {
        super();
    }

    /**
     * Package-private, so only fragments in this package can open the picker with a receiver.
     */
    SearchPickerFragment(Fragment requestFragment) {
        super();

        this.requestFragment = requestFragment;
    }

    /**
     * activity is created
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Recomputes sizes and fonts on every call, before render or the theme adjustment can need
        // them.
        initialization();

        //adjust system ui and paddings for light theme
        if (Theme.LIGHT.getType().equals(mSession.getString("theme")) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For the light theme the status bar offset moves from the activity container to this
            // fragment's container, after clearing all system UI flags.
            mActivity.getWindow().getDecorView().setSystemUiVisibility(0);
            mContainer.setPadding(0, Utils.getStatusBarHeight(mActivity), 0, 0);
            RelativeLayout relativeLayout = mActivity.getContainer();
            relativeLayout.setPadding(relativeLayout.getPaddingLeft(), 0,
                    relativeLayout.getPaddingRight(), relativeLayout.getPaddingBottom());
        }


        // After the first render the views already exist in mContainer; only the list is rebound
        // to the current activity, and the keyboard is shown again.
        if (mCreated) {
            if (recyclerView != null) {
                recyclerView.refreshActivity(mActivity, this);
            }
            Utils.showKeyboard(mActivity.getApplicationContext(), searchEt);
            return;
        }


        render();
        mCreated = true;
        Utils.showKeyboard(mActivity.getApplicationContext(), searchEt);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Same bar visibility as the search screen: no action or tab bar, play bar shown.
        mActivity.visibleActionBar(false);
        mActivity.visiblePlayBar(true);
        mActivity.visibleTabBar(false);
    }

    @Override
    public void onDestroy() {
        // Guards against destruction before render created the list.
        if (recyclerView != null) {
            recyclerView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * initialization a values
     */
    public void initialization() {

        // Screen width in pixels; every position and size below scales it against a 1080 px wide
        // reference.
        width = Utils.getWidthPixels(mActivity);

        boldFont = Utils.getBoldFont(mActivity);
        regularFont = Utils.getRegularFont(mActivity);

        searchBarHeight = width * 120 / 1080;
    }

    /**
     * render a frame layout container, header contains editText,
     * search icon, clear icon and close button
     */
    public void render() {

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(containerParams);
        mContainer.setClickable(true);
        mContainer.setFocusable(true);
        mContainer.setBackgroundResource(Utils.getThemeDrawableId(mActivity, R.attr.searchFragmentBackground));

        FrameLayout.LayoutParams fragmentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout fragmentView = new FrameLayout(mActivity);
        fragmentView.setLayoutParams(fragmentParams);
        // 100/1080 of the width for the bar's top margin plus the bar height, e.g. 220 px on a
        // 1080 px screen.
        fragmentView.setPadding(0, width * 100 / 1080 + searchBarHeight, 0, 0);
        mContainer.addView(fragmentView);

        FrameLayout.LayoutParams searchViewParams = new FrameLayout.LayoutParams(width * 800 / 1080,
                searchBarHeight);
        searchViewParams.leftMargin = width * 40 / 1080;
        searchViewParams.topMargin = width * 100 / 1080;

        FrameLayout searchView = new FrameLayout(mActivity);
        searchView.setLayoutParams(searchViewParams);
        searchView.setBackground(Utils.getCircleCorner());
        mContainer.addView(searchView);

        FrameLayout.LayoutParams searchIconParams = new FrameLayout.LayoutParams(searchBarHeight, searchBarHeight);
        searchIconParams.gravity = Gravity.CENTER_VERTICAL;

        ImageButton searchIcon = new ImageButton(mActivity);
        searchIcon.setImageResource(R.drawable.action_search_icon);
        searchIcon.setLayoutParams(searchIconParams);
        searchIcon.setPadding(searchBarHeight / 3, searchBarHeight / 3, searchBarHeight / 3, searchBarHeight / 3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        searchIcon.setBackgroundResource(android.R.color.transparent);
        searchView.addView(searchIcon);


        FrameLayout.LayoutParams searchEditParams = new FrameLayout.LayoutParams(width * 800 / 1080 -
                searchBarHeight * 2, searchBarHeight);
        searchEditParams.leftMargin = Utils.getRight(searchIcon);

        searchEt = new EditText(mActivity);
        searchEt.setLayoutParams(searchEditParams);
        searchEt.setHint(mActivity.getResources().getString(R.string.SEARCH));
        searchEt.setHintTextColor(Color.rgb(155, 168, 191));
        // About 0.33 of the unit size in pixels; the close button text below uses 4/8 * 0.6 = 0.3.
        searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 5.0F /
                8.0F * 0.53F);
        searchEt.setTextColor(Color.DKGRAY);
        searchEt.setGravity(Gravity.CENTER_VERTICAL);
        searchEt.setTypeface(regularFont);
        searchEt.setBackgroundResource(android.R.color.transparent);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                // Filters the shown list on every change before deciding whether a remote query is
                // needed.
                recyclerView.search(sequence);

                if (sequence.length() > 0) {
                    crossIcon.setVisibility(View.VISIBLE);

                    if (sequence.length() > 2) {
                        // A text that extends the last sent query, e.g. "jazzy" after "jazz", is
                        // filtered locally only; any other text of three or more characters
                        // replaces searchStr and sends a query.
                        if (!Utils.isEmpty(searchStr) && sequence.toString().startsWith(searchStr)) {
                            recyclerView.search(sequence);
                        } else {

                            recyclerView.search(sequence);
                            searchStr = sequence.toString();
                            sendSearch();
                        }
                    }

                } else {

                    // Emptying the box hides the clear icon and forgets the last query.
                    searchStr = null;
                    crossIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchView.addView(searchEt);


        FrameLayout.LayoutParams crossIconParam = new FrameLayout.LayoutParams(searchBarHeight, searchBarHeight);
        crossIconParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        crossIcon = new ImageButton(mActivity);
        crossIcon.setImageResource(R.drawable.cross_icon_search);
        crossIcon.setLayoutParams(crossIconParam);
        crossIcon.setVisibility(View.INVISIBLE);
        crossIcon.setPadding(searchBarHeight / 3, searchBarHeight / 3, searchBarHeight / 3,
                searchBarHeight / 3);
        crossIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        crossIcon.setBackgroundResource(android.R.color.transparent);
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resulting empty-text change hides this icon through onTextChanged.
                searchEt.setText("");
            }
        });
        searchView.addView(crossIcon);


        FrameLayout.LayoutParams cancelParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                searchBarHeight);
        // Starts 20/1080 of the width past the search bar's right edge, on the bar's row.
        cancelParam.leftMargin = Utils.getRight(searchView) + 20 * width / 1080;
        cancelParam.topMargin = width * 100 / 1080;

        Button cancelButton = new Button(mActivity);
        cancelButton.setLayoutParams(cancelParam);
        cancelButton.setBackgroundResource(android.R.color.transparent);
        cancelButton.setTypeface(boldFont);
        cancelButton.setTextColor(Utils.getThemeColor(mActivity, R.attr.searchFragment_cancelTextColor));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 4.0F /
                8.0F * 0.6F);
        cancelButton.setText(getString(R.string.CLOSE));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });
        mContainer.addView(cancelButton);

        FrameLayout.LayoutParams recyclerViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        recyclerView = new RecyclerViewItems(mActivity, this, 8);
        recyclerView.setLayoutParams(recyclerViewParam);

        recyclerView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // The tapped row is cast to a MediaItem, the type the list shows after render and
                // onChildrenLoaded.
                MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) recyclerView.getItem(position);

                // Only an EditAlarmFragment receives the pick; for any other requester or null,
                // the tap just closes the picker.
                if(requestFragment instanceof EditAlarmFragment){
                    ((EditAlarmFragment)requestFragment).onPickRadio(item);
                }

                // Closes the picker after the pick has been handed over.
                mActivity.onBackPressed();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

        });

        fragmentView.addView(recyclerView);
        searchEt.requestFocus();

        // Until a query returns, the list shows the channels stored as last searched in the
        // session.
        recyclerView.setAllData(MediaItemHelper.getLastSearchedChannelsFromSession(getContext()));
    }


    /**
     * send search query that written in edit text to the media browser
     */
    private void sendSearch() {
        //avoid query empty
        if (Utils.isEmpty(searchEt.getText().toString())) return;

        // Drops the earlier search subscription, then stores the query before pushing the search
        // item again.
        mActivity.unsubscribeFromItem("__SEARCH__");

        Utils.setSearchQuery(searchEt.getText().toString());

        mActivity.addMediaItemToStack("__SEARCH__");

    }

    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        // Ignores results whose parent id does not start with "__SEARCH__", and null lists.
        if(!parentId.startsWith("__SEARCH__") || children == null)return;

        // Stored channels are pushed to the front one by one, so they end up in reverse stored
        // order. A result matching a stored channel is tagged and moved rather than duplicated; a
        // stored channel without a match is inserted.
        List<MediaBrowserCompat.MediaItem> lastSearch = MediaItemHelper.getLastSearchedChannelsFromSession(mActivity.getApplicationContext());
        for (MediaBrowserCompat.MediaItem item : lastSearch) {
            boolean contains = false;
            for (MediaBrowserCompat.MediaItem child : children) {
                if (child.getMediaId().equals(item.getMediaId())) {
                    contains = true;
                    Bundle extras = child.getDescription().getExtras();
                    extras.putString("MEDIA_PARENT_ID", "__SEARCH__SESSION");
                    // Stops scanning right after moving the match, since children has just been
                    // changed under the loop.
                    children.add(0, children.remove(children.indexOf(child)));
                    break;
                }
            }

            if (!contains) children.add(0, item);
        }

        // Replaces the whole list with the merged results.
        recyclerView.setAllData(children);
    }

    @Override
    public void onRadioPlay(String id) {

    }

    @Override
    public void onRadioStop(String id) {

    }

    @Override
    public void onRadioStartRecord(String id) {

    }

    @Override
    public void onError(String id) {

        // A failed request only closes the loading dialog; the list keeps its current content.
        mActivity.dismisLoadingDialog();
    }

    @Override
    public void onFavoriteChange(String channelMediaId, boolean favorite) {

    }
}
