/*
 * Shows the popular radio stations in a list that can be searched from the action bar, and starts
 * playback of a tapped station. The views are built once in onActivityCreated; onResume then
 * redraws the shared action bar and, until a load has succeeded, asks the activity for the
 * children of the popular-stations parent. Those children come back through onChildrenLoaded and
 * fill the list, while onError clears the loaded flag so the next resume asks again. Tapping the
 * search icon lays a search bar over the action bar, and each change to its text is passed to the
 * list's search.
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
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PopularRadiosFragment extends BaseFragment implements IActionBar,Playlist {

    private RecyclerViewItems recyclerView;
    /**
     * Screen width and action bar height in pixels, read in initialization. The search bar is
     * width wide, and every action bar button is an actionHeight square.
     */
    private int width,actionHeight;
    private ImageView searchIcon;
    private TextView titleText;
    private Typeface boldFont,regularFont;
    /**
     * Set only when children for the popular parent arrive and cleared on error. While it is
     * false, every onResume asks for the stations again.
     */
    private boolean load = false;
    /**
     * A new field is made on each click of the search icon. The close and microphone handlers read
     * this field, so they always see the most recently made one.
     */
    private EditText searchEt;

    /**
     * initialization runs on every call, even for a fragment already built, so sizes, fonts and
     * session come from the activity now attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialization();
        // On re-attach the views built earlier are kept. The list only gets the new activity and
        // listener.
        if(mCreated){
            if(recyclerView!=null){
                recyclerView.refreshActivity(mActivity,this);
            }
            return;
        }
        render();
        mCreated = true;
    }

    /**
     * renderActionBar empties the activity's action bar container before it adds its own views, so
     * each resume replaces whatever the previous screen put there.
     */
    @Override
    public void onResume() {
        super.onResume();
        renderActionBar(mActivity.getActionBr());
        mActivity.visiblePlayBar(true);
        mActivity.visibleTabBar(false);
        // Asked for once resumed: the children reach only the activity's current fragment.
        if (!load)
            getRadios();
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

    /**
     * Reads the sizes, fonts and session that render and renderActionBar rely on; it must run
     * before either of them.
     */
    public void initialization(){
        width = Utils.getWidthPixels(mActivity);
        actionHeight = (int)Utils.getActionHeight(mActivity);
        mSession = Session.getSession(mActivity);
        boldFont = Utils.getBoldFont(mActivity);
        regularFont = Utils.getRegularFont(mActivity);
    }

    /**
     * Runs only for the first attach. It makes the container fill its parent and puts the station
     * list inside it.
     */
    public void render(){
        FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(params);
        mContainer.setBackgroundResource(Utils.getThemeDrawableId(mActivity,R.attr.fragmentBackground));

        params= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = new RecyclerViewItems(mActivity,this, 1);
        recyclerView.setLayoutParams(params);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                MediaBrowserCompat.MediaItem mediaItem = (MediaBrowserCompat.MediaItem) recyclerView.getItem(position);
                List<Object> mediaItems = recyclerView.getItems();
                List<MediaBrowserCompat.MediaItem> newList = new ArrayList<>();
                for (Object item : mediaItems) {
                    if (item instanceof MediaBrowserCompat.MediaItem) {
                        if (((MediaBrowserCompat.MediaItem) item).getMediaId().equals(mediaItem.getMediaId()))
                            position = newList.size();
                        newList.add((MediaBrowserCompat.MediaItem) item);
                    }
                }
                // The activity gets the whole list of media items together with the index of the
                // tapped one.
                mActivity.playRadio(newList,position);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
        mContainer.addView(recyclerView);
    }

    /**
     * Shows the loading dialog and pushes the popular-stations parent id onto the activity's media
     * stack. The answer comes later, through onChildrenLoaded or onError.
     */
    private void getRadios(){
        mActivity.showLoadingDialog();
        mActivity.addMediaItemToStack("__POPULAR_STATIONS__");
    }

    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        // Only a parent id that starts with the popular-stations id fills this list; children of
        // any other parent are ignored.
        if(parentId.startsWith("__POPULAR_STATIONS__")){
            // A null list leaves load false, so the stations are requested again on the next
            // onResume.
            if(children!=null) {
                recyclerView.setAllData(children);
                load = true;
            }
        }
    }

    @Override
    public void onRadioPlay(String streamId) {

    }

    @Override
    public void onRadioStop(String streamId) {

    }

    @Override
    public void onError(String errorText) {
        mActivity.dismisLoadingDialog();
        // Lets getRadios run again on the next onResume.
        load = false;
    }

    /**
     * recyclerView is null until render has run, so a favorite change that arrives earlier is
     * dropped.
     */
    @Override
    public void onFavoriteChange(String streamId,boolean favorite) {
        if(recyclerView!=null)
            recyclerView.onChangeFavorite(streamId,favorite);
    }

    @Override
    public void onRadioStartRecord(String streamId) {

    }

    /**
     * Builds a back button, the title and a search icon in the action bar container. The container
     * is cleared first so that the views are not stacked on every resume.
     */
    @Override
    public void renderActionBar(ActionBar actionBar) {
        final FrameLayout container = actionBar.getContainer();

        container.removeAllViews();

        FrameLayout.LayoutParams params;

        // Every button is an actionHeight square with a third of that as padding on each side.
        // With actionHeight 150, the padding is 50 and the icon is drawn in the 50 pixels left in
        // the middle.
        params = new FrameLayout.LayoutParams(actionHeight,actionHeight);
        params.gravity = Gravity.CENTER_VERTICAL;

        ImageView btn = new ImageView(mActivity);
        btn.setLayoutParams(params);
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

        titleText = new TextView(mActivity);
        titleText.setLayoutParams(params);
        titleText.setText(mActivity.getString(R.string.POPULAR_RADIOS));
        titleText.setTypeface(boldFont);
        // The size works out to 0.53 × 6/8 = 0.3975 of the unit size. With a unit of 100 px, the
        // text is 39.75 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.53f * Utils.getUnitSize(mActivity) * 6 / 8);
        titleText.setTextColor(Utils.getThemeColor(mActivity,R.attr.actionBarTitleColor));

        container.addView(titleText);

        params = new FrameLayout.LayoutParams(actionHeight,actionHeight);
        params.gravity = Gravity.RIGHT;

        searchIcon = new ImageView(mActivity);
        searchIcon.setLayoutParams(params);
        searchIcon.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.searchIcon));
        searchIcon.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Hides the title and the icon, then lays a full-width frame over the action bar with a
        // close button, a text field and a microphone button. The frame is added last, so it is
        // drawn on top of the views that stay there.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleText.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.INVISIBLE);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,actionHeight);
                params.gravity = Gravity.CENTER;

                final FrameLayout frameLayout = new FrameLayout(mActivity);
                frameLayout.setLayoutParams(params);
                frameLayout.setBackgroundColor(Utils.getThemeColor(mActivity,R.attr.actionBarColor));

                params = new FrameLayout.LayoutParams(actionHeight,actionHeight);
                params.gravity = Gravity.CENTER_VERTICAL;

                ImageButton btn = new ImageButton(mActivity);
                btn.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.searchBackIcon));
                btn.setLayoutParams(params);
                btn.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
                btn.setScaleType(ImageView.ScaleType.FIT_XY);
                btn.setBackgroundColor(Color.TRANSPARENT);
                btn.setContentDescription(mActivity.getString(R.string.desc_acc_close_search));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing takes two steps. While there is text, the button only clears it,
                        // which fires onTextChanged and passes the empty text to the list's
                        // search. When the field is already empty, the frame is removed, the
                        // keyboard is hidden and the title and icon come back.
                        if (searchEt.getText().toString().length() == 0) {
                            container.removeView(frameLayout);
                            Utils.hideKeyboard(mActivity);
                            titleText.setVisibility(View.VISIBLE);
                            searchIcon.setVisibility(View.VISIBLE);
                        } else
                            searchEt.setText("");
                    }
                });

                frameLayout.addView(btn);

                // The field takes the width left over by the two square buttons. With width 1080
                // and actionHeight 150, it is 1080 − 300 = 780 px wide.
                params = new FrameLayout.LayoutParams(width-actionHeight*2,actionHeight);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.leftMargin = Utils.getRight(btn);

                searchEt = new EditText(mActivity);
                searchEt.setLayoutParams(params);
                searchEt.setHint(mActivity.getString(R.string.SEARCH)+"...");
                searchEt.setHintTextColor(Utils.getThemeColor(mActivity,R.attr.searchframe_hintTextColor));
                searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.48f * Utils.getUnitSize(mActivity) * 6 / 8);
                searchEt.setTextColor(Utils.getThemeColor(mActivity,R.attr.searchframe_textColor));
                searchEt.setTypeface(regularFont);
                searchEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The list is searched again on every change to the text, including the
                        // clearing done by the close button.
                        recyclerView.search(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                frameLayout.addView(searchEt);

                params = new FrameLayout.LayoutParams(actionHeight,actionHeight);
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

                btn = new ImageButton(mActivity);
                btn.setImageResource(Utils.getThemeDrawableId(mActivity,R.attr.micIcon));
                btn.setLayoutParams(params);
                // This icon gets a quarter of actionHeight as padding, not a third, so it is drawn
                // larger than the other buttons.
                btn.setPadding(actionHeight/4,actionHeight/4,actionHeight/4,actionHeight/4);
                btn.setScaleType(ImageView.ScaleType.FIT_XY);
                btn.setBackgroundColor(Color.TRANSPARENT);
                btn.setContentDescription(mActivity.getString(R.string.desc_acc_microphone));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is given the current field, so it can use it for the voice
                        // input.
                        mActivity.startVoiceInput(searchEt);
                    }
                });

                frameLayout.addView(btn);

                container.addView(frameLayout);

                // The keyboard is opened at once so that typing can start without tapping the
                // field.
                Utils.showKeyboard(mActivity.getApplicationContext(),searchEt);
            }
        });

        container.addView(searchIcon);
    }
}
