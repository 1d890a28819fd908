/*
 * Shows the radio stations of one city as a full-screen list, with a search field that can open in
 * the action bar. The city comes in as JSON text through the fragment arguments and is parsed
 * again from saved state after recreation. On each resume the fragment writes the city's "key"
 * into UrlBuilder.SELECTED_CITY_CODE and pushes "__LOCAL__" through mActivity.addMediaItemToStack;
 * the children for that parent arrive in onChildrenLoaded and fill the list. The load flag stops
 * later resumes from fetching again once children have arrived, and onError clears it so the next
 * resume retries.
 */
package com.bravetor.radio.view.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.text.Editable;
import android.text.TextUtils;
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
import com.bravetor.radio.view.EmptyView;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalRadiosFragment extends BaseFragment implements IActionBar, Playlist {

    private Typeface boldFont, regularFont;
    private int width, actionHeight;
    /**
     * Parsed city object, read for its "key" in getRadios and its "name" in renderActionBar;
     * fillCity replaces it only when the JSON parses.
     */
    private JSONObject jCity;
    private TextView titleText;
    private EditText searchEt;
    private ImageView searchIcon;
    private RecyclerViewItems recyclerView;
    private EmptyView emptyView;
    /**
     * True once children for a "__LOCAL__" parent were delivered; lazyLoad skips fetching while it
     * is set, and onError sets it back to false.
     */
    private boolean load = false;

    /**
     * A Bundle cannot hold a JSONObject, so the city travels as its string form and onCreate
     * parses it back with fillCity.
     */
    public static LocalRadiosFragment newInstance(JSONObject jCity) {
        LocalRadiosFragment localRadiosFragment = new LocalRadiosFragment();
        Bundle argument = new Bundle();
        argument.putString("jCity", jCity.toString());
        localRadiosFragment.setArguments(argument);
        return localRadiosFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance; the city then stays
        // unset until saved state supplies one.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String cityJson = bundle.getString("jCity");
            if (!TextUtils.isEmpty(cityJson)) {
                fillCity(cityJson);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so a city found in saved state replaces the one parsed from the
        // arguments.
        restoreState(savedInstanceState);
        initialization();
        // mCreated comes from BaseFragment; once views exist they are only re-bound to the current
        // activity, otherwise they are built once here.
        if (mCreated) {
            if (recyclerView != null) {
                recyclerView.refreshActivity(mActivity, this);
            }
        } else {
            render();
            mCreated = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Expects jCity to be set, since its string form is written without a null check.
        outState.putString("jCity", jCity.toString());
        super.onSaveInstanceState(outState);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        String cityJson = savedInstanceState.getString("jCity");
        if (!TextUtils.isEmpty(cityJson)) {
            fillCity(cityJson);
        }
    }

    /**
     * A parse failure is swallowed, leaving jCity at its previous value, which is null on the
     * first call.
     */
    private void fillCity(String cityJson) {
        try {
            jCity = new JSONObject(cityJson);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is shared, so its content is rebuilt on every resume; the play bar is
        // shown and the tab bar hidden for this screen.
        renderActionBar(mActivity.getActionBr());
        mActivity.visiblePlayBar(true);
        mActivity.visibleTabBar(false);
        lazyLoad();
    }

    /**
     * Caches the screen width, action bar height and fonts that renderActionBar and the search
     * frame use; onActivityCreated calls it before onResume renders the bar.
     */
    public void initialization() {
        width = Utils.getWidthPixels(mActivity);
        actionHeight = (int) Utils.getActionHeight(mActivity);
        boldFont = Utils.getBoldFont(mActivity);
        regularFont = Utils.getRegularFont(mActivity);
    }

    public void render() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(layoutParams);
        mContainer.setBackgroundResource(Utils.getThemeDrawableId(mActivity, R.attr.fragmentBackground));
        FrameLayout.LayoutParams rcLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT
        );
        recyclerView = new RecyclerViewItems(mActivity, this, 1);
        recyclerView.setLayoutParams(rcLayoutParams);
        // The adapter position counts every row, but playRadio receives only media items, so the
        // index has to be remapped.
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) recyclerView.getItem(position);
                List<Object> list = recyclerView.getItems();
                List<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();
                // Play from a list of media items only, keeping the clicked item's index
                for (Object row : list) {
                    if (row instanceof MediaBrowserCompat.MediaItem) {
                        MediaBrowserCompat.MediaItem mediaItem = (MediaBrowserCompat.MediaItem) row;
                        if (mediaItem.getMediaId().equals(item.getMediaId())) {
                            // Example: rows [header, A, B, header, C] and a click on C at position
                            // 4 give mediaItemList [A, B, C] and position 2; if no id matches, the
                            // adapter position is passed on unchanged.
                            position = mediaItemList.size();
                        }
                        mediaItemList.add(mediaItem);
                    }
                }
                mActivity.playRadio(mediaItemList, position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // EMPTY destroys any earlier empty view before adding a new one, so repeated EMPTY reports
        // do not pile them up; CONTAIN only destroys it. The empty view is added after the list,
        // so it is drawn above it.
        recyclerView.setOnListListener((state, size) -> {
            if(state == RecyclerViewItems.ListState.EMPTY){
                if(emptyView != null){
                    emptyView.destroy();
                    emptyView = null;
                }
                emptyView = new EmptyView(mActivity, mActivity.getString(R.string.RADIOS_EMPTY), "", Utils.getThemeDrawableId(mActivity, R.attr.empty_image));
                mContainer.addView(emptyView);
            }else if(state == RecyclerViewItems.ListState.CONTAIN){
                if(emptyView != null){
                    emptyView.destroy();
                    emptyView = null;
                }
            }
        });
        mContainer.addView(recyclerView);
    }

    @Override
    public void onDestroy() {
        // Releases the list's resources before the base class tears the fragment down.
        if (recyclerView != null) {
            recyclerView.onDestroy();
        }
        super.onDestroy();
    }

    private void lazyLoad() {
        // The Handler is created on the thread running onResume, normally the main thread, and the
        // post defers the fetch until the current resume pass finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!load)
                    getRadios();
            }
        });
    }

    private void getRadios() {
        try {
            // The city code goes into a static field of UrlBuilder; a city without "key" returns
            // before the loading dialog is shown, so nothing is requested.
            UrlBuilder.SELECTED_CITY_CODE = jCity.getString("key");
        } catch (JSONException e) {
            return;
        }
        mActivity.showLoadingDialog();
        mActivity.addMediaItemToStack("__LOCAL__");
    }

    @Override
    public void onChildrenLoaded(String parentId,List<MediaBrowserCompat.MediaItem> children) {
        // Prefix match, so any parent id that starts with "__LOCAL__" is accepted and all other
        // parents are ignored.
        if(!parentId.startsWith("__LOCAL__")) return;
        recyclerView.setAllData(children);
        load = true;
    }

    @Override
    public void onRadioStop(String mediaID) {

    }

    @Override
    public void onRadioPlay(String mediaID) {

    }

    @Override
    public void onRadioStartRecord(String mediaId) {

    }

    @Override
    public void onError(String parentId) {
        // The parent id is not checked, so any load error hides the dialog and allows a retry on
        // the next resume.
        mActivity.dismisLoadingDialog();
        load = false;
    }

    @Override
    public void onFavoriteChange(String mediaId,boolean isFavorite){
        // Favorite changes can arrive before render has built the list, hence the null check.
        if(recyclerView != null){
            recyclerView.onChangeFavorite(mediaId,isFavorite);
        }
    }

    @Override
    public void renderActionBar(ActionBar actionBar) {
        final FrameLayout container = actionBar.getContainer();
        // Clears whatever another screen placed in the shared action bar before adding the back
        // icon, title and search icon.
        container.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        ImageView backIcon = new ImageView(mActivity);
        backIcon.setLayoutParams(layoutParams);
        backIcon.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.backIcon));
        // Padding of a third on each side shrinks the glyph to a third of the square; with
        // actionHeight 150 the icon is 150 px and its image 50 px.
        backIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setContentDescription(mActivity.getString(R.string.desc_acc_back));
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });
        container.addView(backIcon);

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        titleParams.leftMargin = Utils.getRight(backIcon);
        titleText = new TextView(mActivity);
        titleText.setLayoutParams(titleParams);
        try {
            // A city without "name" leaves the title empty rather than failing the render.
            titleText.setText(jCity.getString("name"));
        } catch (JSONException e) {}
        titleText.setTypeface(boldFont);
        // Size is unit × 0.75 × 0.53, about 0.40 of the unit; a unit of 100 px gives 39.75 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 6f / 8f * 0.53f);
        titleText.setTextColor(Utils.getThemeColor(mActivity, R.attr.actionBarTitleColor));
        container.addView(titleText);

        FrameLayout.LayoutParams searchicon_params = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        searchicon_params.gravity = Gravity.RIGHT;
        searchIcon = new ImageView(mActivity);
        searchIcon.setLayoutParams(searchicon_params);
        searchIcon.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.searchIcon));
        searchIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE keeps the title and icon in place for layout while the search frame,
                // as wide as the screen, covers them.
                titleText.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams searchFrameLayoutParams = new FrameLayout.LayoutParams(width, actionHeight);
                searchFrameLayoutParams.gravity = Gravity.CENTER;
                final FrameLayout searchFrame = new FrameLayout(mActivity);
                searchFrame.setLayoutParams(searchFrameLayoutParams);
                searchFrame.setBackgroundColor(Utils.getThemeColor(mActivity, R.attr.actionBarColor));

                FrameLayout.LayoutParams searchBackIconParams = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                searchBackIconParams.gravity = Gravity.CENTER_VERTICAL;
                ImageButton searchBackIcon = new ImageButton(mActivity);
                searchBackIcon.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.searchBackIcon));
                searchBackIcon.setLayoutParams(searchBackIconParams);
                searchBackIcon.setPadding(actionHeight / 3, actionHeight / 3,
                        actionHeight / 3, actionHeight / 3);
                searchBackIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                searchBackIcon.setBackgroundColor(Color.TRANSPARENT);
                searchBackIcon.setContentDescription(getString(R.string.desc_acc_close_search));
                searchBackIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Close the search frame when empty, otherwise clear the query
                        if (searchEt.getText().toString().length() == 0) {
                            container.removeView(searchFrame);
                            Utils.hideKeyboard(mActivity);
                            titleText.setVisibility(View.VISIBLE);
                            searchIcon.setVisibility(View.VISIBLE);
                        } else {
                            searchEt.setText("");
                        }
                    }
                });
                searchFrame.addView(searchBackIcon);

                // Leaves room for the back and microphone buttons of actionHeight each; width 1080
                // and actionHeight 150 give a field 780 px wide.
                FrameLayout.LayoutParams searchEditTextParams = new FrameLayout.LayoutParams(width - (actionHeight * 2), actionHeight);
                searchEditTextParams.gravity = Gravity.CENTER_VERTICAL;
                searchEditTextParams.leftMargin = Utils.getRight(searchBackIcon);
                searchEt = new EditText(mActivity);
                searchEt.setLayoutParams(searchEditTextParams);
                searchEt.setHint(mActivity.getResources().getString(R.string.SEARCH) + "...");
                searchEt.setHintTextColor(Utils.getThemeColor(mActivity, R.attr.searchframe_hintTextColor));
                // Search text uses 0.48 instead of the title's 0.53, so a unit of 100 px gives 36
                // px.
                searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 6f / 8f * 0.48f);
                searchEt.setTextColor(Utils.getThemeColor(mActivity, R.attr.searchframe_textColor));
                searchEt.setTypeface(regularFont);
                searchEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Filters on every change, including setText("") from the back button,
                        // which therefore also clears the filter.
                        recyclerView.search(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                searchFrame.addView(searchEt);

                FrameLayout.LayoutParams microphoneIconParams = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                microphoneIconParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                ImageButton microphoneIcon = new ImageButton(mActivity);
                microphoneIcon.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.micIcon));
                microphoneIcon.setLayoutParams(microphoneIconParams);
                // A quarter of padding instead of a third leaves a larger glyph; with actionHeight
                // 150 the image is 76 px rather than 50.
                microphoneIcon.setPadding(actionHeight / 4, actionHeight / 4,
                        actionHeight / 4, actionHeight / 4);
                microphoneIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                microphoneIcon.setBackgroundColor(Color.TRANSPARENT);
                microphoneIcon.setContentDescription(getString(R.string.desc_acc_microphone));
                microphoneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field itself is handed over, so the activity can direct the spoken
                        // result into the same EditText the filter listens to.
                        mActivity.startVoiceInput(searchEt);
                    }
                });
                searchFrame.addView(microphoneIcon);
                container.addView(searchFrame);
                // Each tap on the search icon builds a new frame and EditText, replacing searchEt,
                // and opens the keyboard on it.
                Utils.showKeyboard(mActivity.getApplicationContext(), searchEt);
            }
        });
        container.addView(searchIcon);
    }
}
