/*
 * Shows a search screen built in code, sized from the screen width: a rounded query box holding
 * search and clear icons, a close button beside it, and a results list below. Each text change
 * filters the list locally. From three characters up, a remote query is also sent through the
 * activity, unless the text only extends the last query sent. Results arriving in onChildrenLoaded
 * get recently picked channels moved to the front, then replace the list. Tapping a result records
 * it as recently searched and plays all listed media items starting from that one, and
 * initialization must run before render because render reads the sizes and fonts it sets.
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

import com.bravetor.radio.R;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Theme;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Search Fragment
 * inherits {@link BaseFragment} and uses {@link Playlist} callback
 * to interact with the UI
 * <p>
 * this class contains search Ui that has an {@link EditText} and a {@link RecyclerViewItems}.
 * search data are displayed in recyclerView and a text listener is attached to editText
 */
public class SearchFragment extends BaseFragment implements Playlist {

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
     * Set in initialization to 120/1080 of the width, e.g. 120 px on a 1080 px screen, and also
     * used as the side of the square icons and the height of the close button.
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
     * Set to false when a query is sent or fails and to true once search results have been applied
     * to the list.
     */
    private boolean load = false;

    /**
     * Text of the last query sent remotely; it starts empty and becomes null when the box is
     * cleared, so the next text of three or more characters always sends a new query.
     */
    private String searchStr = "";


    /**
     * Default constructor
     */
    public SearchFragment() {
        super();
    }

    /**
     * activity is created
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on every call, before the theme adjustment and render, so width, fonts and bar
        // height are always filled when render reads them.
        initialization();

        //adjust system ui and paddings for light theme
        if (Theme.LIGHT.getType().equals(mSession.getString("theme")) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Passing 0 clears all system UI flags; the status bar height then becomes this
            // container's top padding while the activity container loses its top padding, so the
            // offset below the status bar is applied here instead.
            mActivity.getWindow().getDecorView().setSystemUiVisibility(0);
            mContainer.setPadding(0, Utils.getStatusBarHeight(mActivity), 0, 0);
            RelativeLayout relativeLayout = mActivity.getContainer();
            relativeLayout.setPadding(relativeLayout.getPaddingLeft(), 0,
                    relativeLayout.getPaddingRight(), relativeLayout.getPaddingBottom());
        }


        // mCreated is set only after the first render, when the header and list are already inside
        // mContainer; rendering again would add a second set of views, so only the list is rebound
        // to the current activity and this callback.
        if (mCreated) {
            if (recyclerView != null) {
                recyclerView.refreshActivity(mActivity, this);
            }
            Utils.showKeyboard(mActivity.getApplicationContext(), searchEt);
            return;
        }


        // render runs before mCreated is set, so a failure during render leaves the fragment
        // marked as not created.
        render();
        mCreated = true;
        Utils.showKeyboard(mActivity.getApplicationContext(), searchEt);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The search screen hides the action bar and tab bar but keeps the play bar, so playback
        // started from a result stays controllable.
        mActivity.visibleActionBar(false);
        mActivity.visiblePlayBar(true);
        mActivity.visibleTabBar(false);
    }

    @Override
    public void onDestroy() {
        // recyclerView is still null if render never ran, e.g. when the fragment is destroyed
        // before its activity was created.
        if (recyclerView != null) {
            recyclerView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * initialization a values
     */
    public void initialization() {

        // Width in pixels is the reference for every size below, each scaled against a 1080 px
        // wide design.
        width = Utils.getWidthPixels(mActivity);

        boldFont = Utils.getBoldFont(mActivity);
        regularFont = Utils.getRegularFont(mActivity);

        // Example: 720 px wide gives 720 * 120 / 1080 = 80 px; integer division rounds down.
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
        // A clickable container consumes touches, so taps on empty areas do not reach views lying
        // under this fragment.
        mContainer.setBackgroundResource(Utils.getThemeDrawableId(mActivity, R.attr.searchFragmentBackground));

        FrameLayout.LayoutParams fragmentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout fragmentView = new FrameLayout(mActivity);
        fragmentView.setLayoutParams(fragmentParams);
        // Top padding equals the bar's top margin plus its height, e.g. 100 + 120 = 220 px on a
        // 1080 px screen, so the list starts directly below the search bar.
        fragmentView.setPadding(0, width * 100 / 1080 + searchBarHeight, 0, 0);
        mContainer.addView(fragmentView);

        // On a 1080 px screen the bar is 800 px wide with a 40 px left margin, leaving room on the
        // right for the close button.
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
        // A padding of one third on each side leaves the middle third for the drawable, e.g. 40 px
        // of image in a 120 px button.
        searchIcon.setPadding(searchBarHeight / 3, searchBarHeight / 3, searchBarHeight / 3, searchBarHeight / 3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        searchIcon.setBackgroundResource(android.R.color.transparent);
        searchView.addView(searchIcon);


        // The edit field is the bar width minus room for the two square icons, e.g. 800 - 2 * 120
        // = 560 px on a 1080 px screen.
        FrameLayout.LayoutParams searchEditParams = new FrameLayout.LayoutParams(width * 800 / 1080 -
                searchBarHeight * 2, searchBarHeight);
        searchEditParams.leftMargin = Utils.getRight(searchIcon);

        searchEt = new EditText(mActivity);
        searchEt.setLayoutParams(searchEditParams);
        searchEt.setHint(mActivity.getString(R.string.SEARCH));
        searchEt.setHintTextColor(Color.rgb(155, 168, 191));
        // The factors multiply to about 0.33 of the unit size, in pixels.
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

                // Local filtering runs on every change, including deletions and the empty text set
                // by the clear icon.
                recyclerView.search(sequence);

                if (sequence.length() > 0) {
                    crossIcon.setVisibility(View.VISIBLE);

                    // Texts shorter than three characters are only filtered locally and never sent
                    // as a query.
                    if (sequence.length() > 2) {
                        // Example: typing "roc" sends a query and stores "roc"; "rock" starts with
                        // "roc", so it is only filtered locally; changing the text to "rap" sends
                        // a new query.
                        if (!Utils.isEmpty(searchStr) && sequence.toString().startsWith(searchStr)) {
                            recyclerView.search(sequence);
                        } else {

                            recyclerView.search(sequence);
                            searchStr = sequence.toString();
                            sendSearch();
                        }
                    }

                } else {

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
                // Setting empty text fires onTextChanged, which hides this icon and resets
                // searchStr.
                searchEt.setText("");
            }
        });
        searchView.addView(crossIcon);


        FrameLayout.LayoutParams cancelParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                searchBarHeight);
        // Placed 20/1080 of the width to the right of the search bar and at the same top margin,
        // so both share one row.
        cancelParam.leftMargin = Utils.getRight(searchView) + 20 * width / 1080;
        cancelParam.topMargin = width * 100 / 1080;

        Button cancelButton = new Button(mActivity);
        cancelButton.setLayoutParams(cancelParam);
        cancelButton.setBackgroundResource(android.R.color.transparent);
        cancelButton.setTypeface(boldFont);
        cancelButton.setTextColor(Utils.getThemeColor(mActivity,R.attr.searchFragment_cancelTextColor));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 4.0F /
                8.0F * 0.6F);
        cancelButton.setText(mActivity.getString(R.string.CLOSE));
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
                // The cast assumes the tapped row holds a MediaItem.
                MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) recyclerView.getItem(position);

                MediaItemHelper.updateLastSearchedChannelsFromSession(item,mActivity);

                // The list may hold objects that are not media items, so only MediaItems are
                // passed to playback and the position is recomputed within that filtered list.
                // Example: items [other, A, B] with B tapped at 2 give mediaItems [A, B] and
                // position 1.
                List<Object> items = recyclerView.getItems();
                List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
                for (Object mediaItem : items) {
                    if (mediaItem instanceof MediaBrowserCompat.MediaItem) {
                        MediaBrowserCompat.MediaItem tempItem = (MediaBrowserCompat.MediaItem) mediaItem;
                        if (tempItem.getMediaId().equals(item.getMediaId()))
                            position = mediaItems.size();

                        mediaItems.add(tempItem);
                    }
                }
                mActivity.playRadio(mediaItems, position);

                // Refreshes the tapped row at its index in the unfiltered list, which is what the
                // adapter uses.
                recyclerView.getAdapter().notifyItemChanged(items.indexOf(item));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

        });

        fragmentView.addView(recyclerView);
        searchEt.requestFocus();

        // Before any query, the list shows the channels stored as last searched in the session.
        recyclerView.setAllData(MediaItemHelper.getLastSearchedChannelsFromSession(getContext()));
    }


    /**
     * send search query that written in edit text to the media browser
     */
    private void sendSearch() {
        //avoid query empty
        if (Utils.isEmpty(searchEt.getText().toString())) return;

        // Results are marked as not loaded until onChildrenLoaded applies the new ones.
        load = false;

        // Any earlier search subscription is dropped before the new query is stored and the search
        // item is pushed again.
        mActivity.unsubscribeFromItem("__SEARCH__");

        Utils.setSearchQuery(searchEt.getText().toString());

        mActivity.addMediaItemToStack("__SEARCH__");

    }

    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        // Only results for parent ids starting with "__SEARCH__" are applied; a null list is
        // ignored.
        if(!parentId.startsWith("__SEARCH__") || children == null)return;

        // Each last-searched channel ends up at the front. Because each one is inserted at index
        // 0, they appear in reverse order of the stored list. Example: stored [A, B] and results
        // [X, B, Y] give [A, X, B, Y], then [B, A, X, Y].
        List<MediaBrowserCompat.MediaItem> lastSearch = MediaItemHelper.getLastSearchedChannelsFromSession(mActivity.getApplicationContext());
        for(MediaBrowserCompat.MediaItem item : lastSearch){
            boolean contains = false;
            for(MediaBrowserCompat.MediaItem child : children){
                if(child.getMediaId().equals(item.getMediaId())){
                    contains = true;
                    Bundle extras = child.getDescription().getExtras();
                    extras.putString("MEDIA_PARENT_ID", "__SEARCH__SESSION");
                    // The matching result is tagged as coming from the session and moved to the
                    // front. The inner loop stops right after this change to children because the
                    // list it iterates has just been modified.
                    children.add(0,children.remove(children.indexOf(child)));
                    break;
                }
            }

            // A stored channel missing from the results is still shown, inserted at the front.
            if(!contains) children.add(0,item);
        }

        recyclerView.setAllData(children);

        load = true;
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

        // A failed request closes the loading dialog and leaves results marked as not loaded.
        mActivity.dismisLoadingDialog();
        load = false;
    }

    @Override
    public void onFavoriteChange(String channelMediaId, boolean favorite) {

    }


}
