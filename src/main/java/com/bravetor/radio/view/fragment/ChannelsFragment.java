/*
 * Shows the radio channels of one genre as a list under an action bar holding back, title,
 * alphabetical-sort and search controls, all built in code. The genre item comes from the fragment
 * arguments or saved state. On each resume its media URI is written to a static field in
 * UrlBuilder, and the activity is asked to load "__CHANNELS__". The children arrive through
 * onChildrenLoaded and fill the list, and the load flag stops a later resume from fetching again.
 * A tapped row hands the activity every media item in the list plus the tapped one's position,
 * while favorite, play, stop and record events are passed on to the list so its rows can update.
 */
package com.bravetor.radio.view.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.net.UrlBuilder;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelsFragment extends BaseFragment implements IActionBar, Playlist {

    private RecyclerViewItems recyclerView;
    private MediaBrowserCompat.MediaItem genreItem;
    /**
     * Becomes true only after a non-null "__CHANNELS__" result is delivered, and goes back to
     * false on error, so lazyLoad fetches again on the next resume until a load has succeeded.
     */
    private boolean load = false;
    /**
     * Screen width and action height in pixels, filled in by initialization and used to size every
     * view built in renderActionBar and renderSearchFrame.
     */
    private int width;
    private int actionHeight;
    private Typeface boldFont;
    private Typeface regularFont;
    private TextView titleText;
    private EditText searchEt;
    private ImageView searchIcon;
    private ImageView sortAlphabeticallyIv;

    /**
     * Stores the genre under the key "genreItem", the same key that onCreate, onSaveInstanceState
     * and restoreState read and write.
     */
    public static ChannelsFragment newInstance(MediaBrowserCompat.MediaItem genreItem) {
        ChannelsFragment fragment = new ChannelsFragment();
        Bundle args = new Bundle();
        args.putParcelable("genreItem", genreItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            genreItem = args.getParcelable("genreItem");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restoreState runs after onCreate read the arguments, so a saved genre item overrides the
        // argument copy.
        restoreState(savedInstanceState);
        // Sizes and fonts must be cached here, before onResume calls renderActionBar; with
        // actionHeight still zero the action-bar buttons would get zero size.
        initialization();
        // mCreated makes render run once per fragment instance, so the list is not added to
        // mContainer a second time. On later calls the existing list is only rebound to the
        // current activity.
        if(mCreated) {
            if(recyclerView != null) { recyclerView.refreshActivity(mActivity, this); }
        } else {
            render();
            mCreated = true;
        }
    }
    private void lazyLoad() {
        // The Handler is created on the calling thread, so the fetch runs after the current
        // onResume work. load is read inside the posted runnable, so its value at run time decides
        // whether a fetch happens.
        new Handler().post(() -> {
            if (!load) {
                getChannels();
            }
        });
    }
    public void initialization() {
        width = Utils.getWidthPixels(mActivity);
        actionHeight = (int) Utils.getActionHeight(mActivity);
        boldFont = Utils.getBoldFont(mActivity);
        regularFont = Utils.getRegularFont(mActivity);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("genreItem", genreItem);
        super.onSaveInstanceState(outState);
    }
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) { return; }
        genreItem = savedInstanceState.getParcelable("genreItem");
    }

    @Override
    public void onResume() {
        super.onResume();
        renderActionBar(mActivity.getActionBr());
        mActivity.visiblePlayBar(true);
        mActivity.visibleTabBar(false);
        mActivity.loadInterstitialAd();
        lazyLoad();
    }

    public void render() {
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(containerParams);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The list is kept in a field because the click handler, the sort and search controls, and
        // the event forwarders below all act on this one instance.
        recyclerView = new RecyclerViewItems(mActivity, this, 11);
        recyclerView.setLayoutParams(params);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // The list may hold entries that are not MediaItems, so the tapped position is
                // recomputed inside a list filtered to MediaItems. For example, with items [other,
                // A, B, C] and a tap at index 2 (B), channels becomes [A, B, C] and i becomes 1.
                MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) recyclerView.getItem(index);
                List<Object> items = recyclerView.getItems();
                int i = index;
                List<MediaBrowserCompat.MediaItem> channels = new ArrayList<>();
                for(Object o : items) {
                    if (o instanceof MediaBrowserCompat.MediaItem) {
                        MediaBrowserCompat.MediaItem mi = (MediaBrowserCompat.MediaItem) o;
                        // Matching is by media id. If several items share the tapped id, the last
                        // one wins, and if none match, i keeps the raw adapter index.
                        if(mi.getMediaId().equals(item.getMediaId())) { i = channels.size(); }
                        channels.add(mi);
                    }
                }
                mActivity.playRadio(channels, i);
            }

            @Override
            public void onItemLongClick(View view, int position) { }
        });
        mContainer.addView(recyclerView);
    }

    @Override
    public void onPause() { super.onPause(); }
    @Override
    public void onDestroy() {
        // The list may never have been built, hence the null check before releasing it.
        if(recyclerView != null) { recyclerView.onDestroy(); }
        super.onDestroy();
    }

    private void getChannels() {
        mActivity.showLoadingDialog();
        // SELECTED_GENRE is static, so this genre URI is shared by every user of UrlBuilder and
        // must be set before the activity is asked for "__CHANNELS__".
        UrlBuilder.SELECTED_GENRE = this.genreItem.getDescription().getMediaUri().toString();
        // The result comes back asynchronously, through onChildrenLoaded on success or onError on
        // failure.
        mActivity.addMediaItemToStack("__CHANNELS__");

    }

    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        // Results for other parent ids, and null children, are ignored and leave load false so the
        // next resume retries. An empty non-null list still counts as loaded.
        if(parentId.equals("__CHANNELS__") && children != null) {
            recyclerView.setAllData(children);
            load = true;
        }
    }

    @Override
    public void onError(String parentId) {
        mActivity.dismisLoadingDialog();
        // Clearing load lets lazyLoad fetch again on the next resume.
        load = false;
    }

    @Override
    public void onFavoriteChange(String id, boolean isAddedToFavorite) {
        if(recyclerView != null) { recyclerView.onChangeFavorite(id, isAddedToFavorite); }
    }
    @Override
    public void onRadioPlay(String id) {
        if(recyclerView != null) { recyclerView.onPlayRadio(id); }
    }
    @Override
    public void onRadioStop(String id) {
        if(recyclerView != null) { recyclerView.onStopRadio(id); }
    }
    @Override
    public void onRadioStartRecord(String id) {
        if(recyclerView != null) { recyclerView.onRadioStartRecord(id); }
    }
    @Override
    public void renderActionBar(ActionBar actionBar) {
        FrameLayout actionBarContainer = actionBar.getContainer();
        // The action bar container is emptied and rebuilt on every resume, so the fields
        // titleText, searchIcon and sortAlphabeticallyIv always point at the views now on screen.
        actionBarContainer.removeAllViews();
        FrameLayout.LayoutParams backButtonParam = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        backButtonParam.gravity = Gravity.CENTER_VERTICAL;
        ImageView backButton = new ImageView(mActivity);
        backButton.setLayoutParams(backButtonParam);
        backButton.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.backIcon));
        // One third of the height on each side leaves the icon one third of the square button. For
        // example, a height of 144 gives padding 48 and a 48-pixel icon.
        backButton.setPadding(actionHeight/3, actionHeight/3, actionHeight/3, actionHeight/3);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setContentDescription(mActivity.getString(R.string.desc_acc_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { mActivity.onBackPressed(); }
        });
        actionBarContainer.addView(backButton);
        FrameLayout.LayoutParams titleTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.gravity = Gravity.CENTER_VERTICAL;
        titleTextParams.leftMargin = Utils.getRight(backButton);
        titleText = new TextView(mActivity);
        titleText.setLayoutParams(titleTextParams);
        titleText.setText(genreItem.getDescription().getTitle());
        titleText.setTypeface(boldFont);
        // The title size is 6/8 of the unit size times 0.53, so a unit size of 80 gives 60 × 0.53
        // = 31.8 pixels.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6f*Utils.getUnitSize(mActivity)/8*0.53f);
        titleText.setTextColor(Utils.getThemeColor(mActivity, R.attr.actionBarTitleColor));
        titleText.setFocusable(true);
        actionBarContainer.addView(titleText);

        FrameLayout.LayoutParams sortButtonParam = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        // The sort button sits at the far end, and the search icon below is pushed one button
        // width in from the end so it sits just before it.
        sortButtonParam.gravity = Gravity.END;
        sortAlphabeticallyIv = new ImageView(mActivity);
        sortAlphabeticallyIv.setLayoutParams(sortButtonParam);
        // The icon and content description both come from the stored sort flag, so they show the
        // saved state each time the bar is rebuilt.
        sortAlphabeticallyIv.setImageResource(Utils.getThemeDrawableId(mActivity, mSession.getBoolean("IS_SHORT_LIST_BY_ALPHABETICALLY") ? R.attr.sortActiveIcon : R.attr.sortPassiveIcon));
        sortAlphabeticallyIv.setPadding(actionHeight/3, actionHeight/3, actionHeight/3, actionHeight/3);
        sortAlphabeticallyIv.setScaleType(ImageView.ScaleType.FIT_XY);
        sortAlphabeticallyIv.setContentDescription(mSession.getBoolean("IS_SHORT_LIST_BY_ALPHABETICALLY") ?
                mActivity.getString(R.string.desc_acc_selected_alphabetical_order_icon) : mActivity.getString(R.string.desc_acc_unselected_alphabetical_order_icon));
        actionBarContainer.addView(sortAlphabeticallyIv);

        sortAlphabeticallyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read fresh from mSession and inverted, so each tap toggles the
                // stored value. The icon and description are updated first, then the flag is
                // stored and the list refreshed.
                boolean isShortListByName = !mSession.getBoolean("IS_SHORT_LIST_BY_ALPHABETICALLY");
                sortAlphabeticallyIv.setImageResource(Utils.getThemeDrawableId(mActivity, isShortListByName ? R.attr.sortActiveIcon : R.attr.sortPassiveIcon));
                sortAlphabeticallyIv.setContentDescription(isShortListByName ? mActivity.getString(R.string.desc_acc_selected_alphabetical_order_icon) :
                        mActivity.getString(R.string.desc_acc_unselected_alphabetical_order_icon));
                mSession.put("IS_SHORT_LIST_BY_ALPHABETICALLY", isShortListByName);
                recyclerView.refreshList();
            }
        });
        FrameLayout.LayoutParams searchIconParam = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        searchIconParam.gravity = Gravity.END;
        searchIconParam.rightMargin = actionHeight;
        searchIcon = new ImageView(mActivity);
        searchIcon.setLayoutParams(searchIconParam);
        searchIcon.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.searchIcon));
        searchIcon.setPadding(actionHeight/3, actionHeight/3, actionHeight/3, actionHeight/3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        searchIcon.setContentDescription(mActivity.getString(R.string.desc_acc_search_in_list));
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { renderSearchFrame(actionBarContainer); }
        });
        actionBarContainer.addView(searchIcon);
    }

    private void renderSearchFrame(FrameLayout actionBarContainer) {
        // INVISIBLE rather than GONE keeps these views in place so they can be shown again when
        // the search frame closes.
        titleText.setVisibility(View.INVISIBLE);
        searchIcon.setVisibility(View.INVISIBLE);
        sortAlphabeticallyIv.setVisibility(View.INVISIBLE);
        // The frame spans the whole screen width at action height and is painted in the action bar
        // colour, so it covers the hidden controls.
        FrameLayout.LayoutParams searchFrameParam = new FrameLayout.LayoutParams(width, actionHeight);
        searchFrameParam.gravity = Gravity.CENTER;
        // Each call creates a new frame and a new searchEt. The close handler removes only the
        // frame it was created with.
        FrameLayout searchFrame = new FrameLayout(mActivity);
        searchFrame.setLayoutParams(searchFrameParam);
        searchFrame.setBackgroundColor(Utils.getThemeColor(mActivity, R.attr.actionBarColor));
        FrameLayout.LayoutParams leftIconParam = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        leftIconParam.gravity = Gravity.CENTER_VERTICAL;
        ImageButton closeSearchFrame = new ImageButton(mActivity);
        closeSearchFrame.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.searchBackIcon));
        closeSearchFrame.setLayoutParams(leftIconParam);
        closeSearchFrame.setPadding(actionHeight/3, actionHeight/3, actionHeight/3, actionHeight/3);
        closeSearchFrame.setScaleType(ImageView.ScaleType.FIT_XY);
        closeSearchFrame.setContentDescription(mActivity.getString(R.string.desc_acc_close_search));
        closeSearchFrame.setBackgroundColor(Color.TRANSPARENT);
        closeSearchFrame.setContentDescription(mActivity.getString(R.string.desc_acc_close_search));
        closeSearchFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing takes two taps when text is present. The first tap clears the text,
                // which through onTextChanged resets the list filter. The second tap removes the
                // frame, hides the keyboard and restores the hidden controls.
                if(searchEt.getText().toString().length() == 0) {
                    actionBarContainer.removeView(searchFrame);
                    Utils.hideKeyboard(mActivity);
                    titleText.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    sortAlphabeticallyIv.setVisibility(View.VISIBLE);
                } else {
                    searchEt.setText("");
                }
            }
        });
        searchFrame.addView(closeSearchFrame);
        // The width leaves one action-height slot for the close button and one for the microphone.
        // For example, a width of 1080 and a height of 144 give 1080 − 288 = 792 pixels.
        FrameLayout.LayoutParams editTextParam = new FrameLayout.LayoutParams(width - 2*actionHeight, actionHeight);
        editTextParam.gravity = Gravity.CENTER_VERTICAL;
        // The field starts where the close button ends, measured with Utils.getRight.
        editTextParam.leftMargin = Utils.getRight(closeSearchFrame);
        searchEt = new EditText(mActivity);
        searchEt.setLayoutParams(editTextParam);
        searchEt.setHint(mActivity.getString(R.string.SEARCH) + "...");
        searchEt.setHintTextColor(Utils.getThemeColor(mActivity, R.attr.searchframe_hintTextColor));
        searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6f*Utils.getUnitSize(mActivity)/8*0.48f);
        searchEt.setTextColor(Utils.getThemeColor(mActivity, R.attr.searchframe_textColor));
        searchEt.setTypeface(regularFont);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, including clearing the text, filters the list again at once
                // with the full current text.
                recyclerView.search(s);
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        searchFrame.addView(searchEt);
        FrameLayout.LayoutParams voiceSearchParam = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        voiceSearchParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ImageButton voiceSearch = new ImageButton(mActivity);
        voiceSearch.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.micIcon));
        voiceSearch.setLayoutParams(voiceSearchParam);
        // The microphone uses quarter-height padding, so its icon is larger than the other
        // buttons' third-height padding allows.
        voiceSearch.setPadding(actionHeight/4, actionHeight/4, actionHeight/4, actionHeight/4);
        voiceSearch.setScaleType(ImageView.ScaleType.FIT_XY);
        voiceSearch.setBackgroundColor(Color.TRANSPARENT);
        voiceSearch.setContentDescription(mActivity.getString(R.string.desc_acc_microphone));
        // The activity receives the same EditText this frame created, so voice input acts on the
        // field now on screen.
        voiceSearch.setOnClickListener(view -> mActivity.startVoiceInput(searchEt));
        searchFrame.addView(voiceSearch);
        actionBarContainer.addView(searchFrame);
        // The keyboard is opened once the frame is attached, so typing can start at once.
        Utils.showKeyboard(mActivity.getApplicationContext(), searchEt);
    }
}
