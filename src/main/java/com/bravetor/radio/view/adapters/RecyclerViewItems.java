/*
 * A RecyclerView that sets its layout, item spacing, animation, image loading and touch handling
 * from one view type fixed at construction, and shows its rows through the inner Adapter. Callers
 * pass the full data to setAllData, which stores it as the unfiltered source, may start a native
 * ad request, and then either shows everything or re-runs the current search filter. Either way
 * the shown list is rebuilt by Adapter.addAll, which can sort, inserts a native ad after every
 * seventh item and reports a ListState to the OnListListener. Ads that arrive later are spliced in
 * on the UI thread. Listeners should be set before data arrives, and onDestroy must run at the end
 * to stop the ad request and destroy loaded ads.
 */
package com.bravetor.radio.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetor.radio.business.remote.AdMob;
import com.bravetor.radio.business.remote.AdRequestList;
import com.bravetor.radio.business.remote.NativeAdListener;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.adapters.holders.AdHolder;
import com.bravetor.radio.view.adapters.holders.AlarmHolder;
import com.bravetor.radio.view.adapters.holders.BaseHolder;
import com.bravetor.radio.view.adapters.holders.CategoryHolder;
import com.bravetor.radio.view.adapters.holders.CityHolder;
import com.bravetor.radio.view.adapters.holders.DiscoverMediaItemHolder;
import com.bravetor.radio.view.adapters.holders.DiscoverRecordHolder;
import com.bravetor.radio.view.adapters.holders.DiscoverSongHolder;
import com.bravetor.radio.view.adapters.holders.FavoriteHolder;
import com.bravetor.radio.view.adapters.holders.MediaItemHolder;
import com.bravetor.radio.view.adapters.holders.RecordHolder;
import com.bravetor.radio.view.adapters.holders.SearchHolder;
import com.bravetor.radio.view.adapters.holders.SongHolder;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;
import com.bravetor.radio.view.adapters.listeners.OnListListener;
import com.bravetor.radio.view.adapters.listeners.SwipeToDeleteCallback;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureManager;
import com.thesurix.gesturerecycler.GestureViewHolder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewItems extends RecyclerView {

    /**
     * VIEWTYPE_AD is returned per position for native ad rows; every other constant picks one
     * holder class and layout for the whole list.
     */
    public static final int VIEWTYPE_AD = 0;
    public static final int VIEWTYPE_DEFAULT_MEDIA = 1;
    public static final int VIEWTYPE_DISCOVER_MEDIA = 2;
    public static final int VIEWTYPE_DISCOVER_SONG = 3;
    public static final int VIEWTYPE_DISCOVER_RECORD = 4;
    public static final int VIEWTYPE_CATEGORY = 5;
    public static final int VIEWTYPE_SONG = 6;
    public static final int VIEWTYPE_CITY = 7;
    public static final int VIEWTYPE_SEARCH = 8;
    public static final int VIEWTYPE_RECORD = 9;
    public static final int VIEWTYPE_FAVORITE = 10;
    public static final int VIEWTYPE_CHANNEL = 11;
    public static final int VIEWTYPE_ALARM = 12;

    private MainActivity mActivity;
    private Fragment mFragment;
    private Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private GlideRequests glideRequests;
    private GlideRequest<Drawable> glideRequest;
    private OnItemClickListener mOnItemClickListener;
    private OnListListener mOnListListener;
    /**
     * Last search text. setAllData reapplies it so that fresh data arrives already filtered.
     */
    private String searchStr = "";
    /**
     * VIEWTYPE_SELECTED never changes after construction. width is the screen width in pixels,
     * used to scale the grid spacing.
     */
    private int VIEWTYPE_SELECTED, width;
    /**
     * Kept so onDestroy can deactivate a pending native ad request.
     */
    private AdRequestList adRequestList;

    private GestureManager mGestureManager;

    public RecyclerViewItems(final MainActivity mActivity, final Fragment fragment, int VIEWTYPE_SELECTED) {
        super(mActivity);

        this.mActivity = mActivity;
        this.mFragment = fragment;
        this.width = Utils.getWidthPixels(mActivity);
        this.VIEWTYPE_SELECTED = VIEWTYPE_SELECTED;

        if (mAdapter == null)
            mAdapter = new Adapter();

        // Category lists use a two-column grid. All other lists use a single linear list.
        if (this.VIEWTYPE_SELECTED == VIEWTYPE_CATEGORY) {
            mLayoutManager = new GridLayoutManager(mActivity,2);

            addItemDecoration(new ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                    // Scales a 5 px gap designed for a 1080 px wide screen, using integer
                    // division. On a 720 px screen, 720*5/1080 = 3600/1080 = 3 px on each side, so
                    // two neighbouring cards end up 6 px apart.
                    outRect.set(width *5/1080, width *5/1080, width *5/1080, width *5/1080);
                }
            });

        } else {
            mLayoutManager = new LinearLayoutManager(mActivity);

            // Discover rows scroll sideways. Every other non-grid list scrolls vertically.
            if (this.VIEWTYPE_SELECTED == VIEWTYPE_DISCOVER_MEDIA
                    || this.VIEWTYPE_SELECTED == VIEWTYPE_DISCOVER_SONG
                    || this.VIEWTYPE_SELECTED == VIEWTYPE_DISCOVER_RECORD)
                ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // A 50 ms remove animation keeps swipe deletes and favorite removals snappy.
        defaultItemAnimator.setRemoveDuration(50);
        this.setItemAnimator(defaultItemAnimator);

        this.setHasFixedSize(true);
        this.setLayoutManager(mLayoutManager);
        this.setAdapter(mAdapter);

        // Image requests are tied to the fragment's lifecycle. Holders reuse the shared
        // center-crop, cross-fade request through getGlideRequest.
        glideRequests = GlideApp.with(fragment);
        glideRequest = glideRequests
                .asDrawable()
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade());

        // Every holder, ad holders included, is cast to BaseHolder, so each holder class must
        // extend it.
        this.setRecyclerListener(holder -> {
            BaseHolder baseHolder = (BaseHolder) holder;
            baseHolder.onViewRecycled();
        });

        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Nothing to do for an empty list, and the keyboard stays as it is.
                if (mAdapter.getItemCount() == 0)
                    return;

                Utils.hideKeyboard(mActivity);

                // Native ad views are filled only once scrolling stops, so ads are not bound
                // during a fling. Holders bound while the list is already idle are handled in
                // onBindViewHolder instead.
                if (mLayoutManager instanceof LinearLayoutManager && newState == SCROLL_STATE_IDLE) {
                    try {
                        for (int i = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                             i <= ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                             i++) {

                            if (mAdapter.getItem(i) instanceof UnifiedNativeAd) {
                                // findViewHolderForAdapterPosition can yield null for a position
                                // with no laid-out holder. Any exception in this pass is caught
                                // and ends the loop.
                                AdHolder viewHolder = (AdHolder) RecyclerViewItems.this.findViewHolderForAdapterPosition(i);
                                viewHolder.setUnifiedNativeAd();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

        });

        // Record lists get swipe-to-delete, which also removes the record from the session.
        if (this.VIEWTYPE_SELECTED == VIEWTYPE_RECORD)
            enableSwipeToDelete();

        if (this.VIEWTYPE_SELECTED == VIEWTYPE_FAVORITE) {
            // Favorites can be reordered only by dragging a handle, and only up or down. Swipe and
            // long-press drag are off.
            mGestureManager = new GestureManager.Builder(this)
                    .setSwipeEnabled(false)
                    .setLongPressDragEnabled(false)
                    .setManualDragEnabled(true)
                    .setDragFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN)
                    .build();

            mAdapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<Object>() {
                @Override
                public void onItemRemoved(Object item, int position) {
                    // A removal changes the item count, so the list state is reported again.
                    mAdapter.onChangeValue();
                }

                @Override
                public void onItemReorder(Object item, int fromPosition, int toPosition) {

                    if (VIEWTYPE_SELECTED != VIEWTYPE_FAVORITE)
                        return;

                    // Collects the MediaItems in their new displayed order, skipping native ads,
                    // and saves that whole order as the favorites in the session.
                    List<MediaItem> mediaItemList = new ArrayList<>();
                    for (Object object : mAdapter.getAdapterItems()) {
                        if (object instanceof MediaItem)
                            mediaItemList.add((MediaItem) object);
                    }
                    MediaItemHelper.updateAllFavoriteFromSession(mediaItemList, mActivity);
                }

            });
        }
    }

    /**
     * Rebinds the view to a new activity and fragment. Requests from the old Glide manager are
     * paused, a new base request is built, and every row is rebound so holders pick it up.
     * getFragment still returns the fragment given at construction.
     */
    public void refreshActivity(MainActivity mActivity, Fragment fragment) {

        this.mActivity = mActivity;

        glideRequests.pauseAllRequests();
        glideRequests = GlideApp.with(fragment);
        glideRequest = glideRequests
                .asDrawable()
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade());

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public GlideRequests getGlideRequests() { return glideRequests; }

    public GlideRequest<Drawable> getGlideRequest() {
        return glideRequest;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnListListener(OnListListener onListListener) {
        this.mOnListListener = onListListener;
    }

    /**
     * Copies the caller's list, so the adapter's source list can be changed without touching the
     * caller's. The raw List type lets MediaItems or JSONObjects come in.
     */
    public void setAllData(List data) {
        List<Object> list = new ArrayList<>(data);
        mAdapter.setAllData(list);
    }

    public void onPause() {
        // Resetting to NONE means the next onChangeValue reports EMPTY, SEARCH_EMPTY or CONTAIN
        // again instead of CHANGE_SIZE.
        mAdapter.setListState(ListState.NONE);
    }

    /**
     * Deactivates any pending ad request and destroys every loaded native ad. It should be the
     * last call on this view.
     */
    public void onDestroy() {

        if (adRequestList != null)
            adRequestList.setActive(false);

        List<UnifiedNativeAd> nativeAds = mAdapter.getUnifiedNativeAds();
        for (UnifiedNativeAd nativeAd : nativeAds)
            nativeAd.destroy();
    }

    /**
     * Indexes the shown list, which includes inserted ads and reflects the current filter, not the
     * full source data.
     */
    public Object getItem(int position) {
        return mAdapter.getAdapterItems().get(position);
    }

    public List<Object> getItems() {
        return mAdapter.getAdapterItems();
    }

    /**
     * NONE is the start state and the state after onPause. EMPTY means no source data.
     * SEARCH_EMPTY means data exists but the filter hides all of it. CONTAIN means rows are shown.
     * CHANGE_SIZE is sent whenever the state itself did not change.
     */
    public enum ListState {
        NONE, EMPTY, SEARCH_EMPTY, CONTAIN, CHANGE_SIZE
    }

    /**
     * Keeps two lists: allItems, the unfiltered source set by setAllData, and adapterItems, the
     * rows actually shown with ads mixed in. Every rebuild goes through addAll.
     */
    class Adapter extends GestureAdapter<Object, GestureViewHolder> {

        /**
         * Taken from the base class's getData() once in the constructor and never reassigned.
         * Later changes go through clear and add on this same reference.
         */
        private List<Object> adapterItems;
        private List<Object> allItems;
        /**
         * Loaded native ads, reused round-robin whenever the list is rebuilt.
         */
        private List<UnifiedNativeAd> unifiedNativeAds;

        private ListState listState;
        private Filter filter;

        /**
         * Compares titles with Turkish collation rules rather than raw character codes.
         */
        private Collator collator = java.text.Collator.getInstance(new Locale("tr", "TR"));

        private Adapter() {
            super();
            unifiedNativeAds = new ArrayList<>();
            adapterItems = getData();
        }

        public Filter getFilter() {
            // Created lazily and then reused, so a new search replaces the pending one on the same
            // Filter.
            if (filter == null)
                filter = new CheeseFilter();
            return filter;
        }

        class CheeseFilter extends Filter {

            /**
             * Runs on the Filter's worker thread. A non-empty constraint keeps the source items
             * whose title or "name" contains the lowercased text. Empty text restores a copy of
             * every source item. For other view types with non-empty text, values stay null, and
             * addAll ignores null, so the shown rows stay as they were.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                constraint = constraint.toString().toLowerCase();
                List<Object> filteredList = null;
                FilterResults result = new FilterResults();

                try {
                    if (constraint.length() > 0) {
                        if (VIEWTYPE_SELECTED == VIEWTYPE_DEFAULT_MEDIA
                                || VIEWTYPE_SELECTED == VIEWTYPE_SEARCH
                                || VIEWTYPE_SELECTED == VIEWTYPE_CHANNEL) {
                            filteredList = filterMediaItem(constraint);
                        } else if (VIEWTYPE_SELECTED == VIEWTYPE_SONG) {
                            filteredList = filterJSON(constraint, "name");
                        }

                        result.count = filteredList.size();
                        result.values = filteredList;
                    } else {
                        result.count = allItems.size();
                        result.values = new ArrayList<>(allItems);
                    }
                } catch (Exception scanError) {
                }

                return result;
            }

            protected List<Object> filterMediaItem(CharSequence constraint) {
                List<Object> filteredList = new ArrayList<>();
                for (Object value : allItems) {
                    value = (MediaItem) value;
                    // Case-insensitive substring match on the title. For example, "one" matches
                    // "Radio One".
                    if (((MediaItem) value).getDescription().getTitle().toString().toLowerCase().contains(constraint)) {
                        filteredList.add(value);
                    }
                }
                return filteredList;
            }

            protected List<Object> filterJSON(CharSequence constraint, String key) {
                List<Object> filteredList = new ArrayList<>();
                for (Object value : allItems) {
                    value = (JSONObject) value;
                    try {
                        // Entries without the key throw JSONException and are left out of the
                        // result.
                        if (((JSONObject) value).getString(key).toLowerCase().contains(constraint))
                            filteredList.add(value);
                    } catch (JSONException e) {

                    }
                }
                return filteredList;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. The matches go through addAll, so they are sorted again
                // if enabled and ads are re-inserted among them.
                addAll((List<Object>) results.values);
            }
        }

        void setListState(ListState listState) {
            this.listState = listState;
        }

        @Override
        public int getItemViewType(int position) {
            // Ad rows get their own view type, so ad holders are recycled separately from content
            // holders.
            if (getData().get(position) instanceof UnifiedNativeAd) {
                return VIEWTYPE_AD;
            } else {
                return VIEWTYPE_SELECTED;
            }
        }

        @Override
        public GestureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Holders are built on a new FrameLayout or CardView created from the application
            // context, not inflated into parent. A selected type that no branch handles yields
            // null.
            if (viewType == VIEWTYPE_AD) {
                Context context = mActivity.getApplicationContext();
                AdView adView = new AdView(context);
                return new AdHolder(RecyclerViewItems.this, adView);
            } else  if (VIEWTYPE_SELECTED == VIEWTYPE_DEFAULT_MEDIA
                    || VIEWTYPE_SELECTED == VIEWTYPE_CHANNEL) {
                Context context = mActivity.getApplicationContext();
                FrameLayout parentLayout = new FrameLayout(context);
                return new MediaItemHolder(RecyclerViewItems.this, parentLayout, mOnItemClickListener);
            }  else  if (VIEWTYPE_SELECTED == VIEWTYPE_FAVORITE) {
                Context context = mActivity.getApplicationContext();
                FrameLayout parentLayout = new FrameLayout(context);
                return new FavoriteHolder(RecyclerViewItems.this, parentLayout, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_DISCOVER_MEDIA) {
                Context context = mActivity.getApplicationContext();
                FrameLayout parentLayout = new FrameLayout(context);
                return new DiscoverMediaItemHolder(RecyclerViewItems.this, parentLayout, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_DISCOVER_SONG) {
                Context context = mActivity.getApplicationContext();
                FrameLayout parentLayout = new FrameLayout(context);
                return new DiscoverSongHolder(RecyclerViewItems.this, parentLayout, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_DISCOVER_RECORD) {
                Context context = mActivity.getApplicationContext();
                FrameLayout parentLayout = new FrameLayout(context);
                return new DiscoverRecordHolder(RecyclerViewItems.this, parentLayout, mOnItemClickListener);
            }else if (VIEWTYPE_SELECTED == VIEWTYPE_CATEGORY) {
                Context context = mActivity.getApplicationContext();
                CardView parentLayout = new CardView(context);
                return new CategoryHolder(RecyclerViewItems.this, parentLayout, mOnItemClickListener);
            }  else if (VIEWTYPE_SELECTED == VIEWTYPE_SONG) {
                Context context = mActivity.getApplicationContext();
                FrameLayout parentLayout = new FrameLayout(context);
                return new SongHolder(RecyclerViewItems.this, parentLayout, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_CITY) {
                Context context = mActivity.getApplicationContext();
                FrameLayout parentLayout = new FrameLayout(context);
                return new CityHolder(RecyclerViewItems.this, parentLayout, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_SEARCH) {
                Context context = mActivity.getApplicationContext();
                FrameLayout parentLayout = new FrameLayout(context);
                return new SearchHolder(RecyclerViewItems.this, parentLayout, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_RECORD) {
                Context context = mActivity.getApplicationContext();
                FrameLayout parentLayout = new FrameLayout(context);
                return new RecordHolder(RecyclerViewItems.this, parentLayout, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_ALARM) {
                Context context = mActivity.getApplicationContext();
                FrameLayout parentLayout = new FrameLayout(context);
                return new AlarmHolder(RecyclerViewItems.this, parentLayout, mOnItemClickListener);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(GestureViewHolder holder, int position) {
            // The base call lets GestureAdapter set up its drag handling before the holder binds
            // its item.
            super.onBindViewHolder(holder, position);
            BaseHolder baseHolder = (BaseHolder) holder;
            baseHolder.onBind(adapterItems.get(position), position);
            // Matches the scroll listener: an ad bound while the list is idle is filled right
            // away. Otherwise it waits for the scroll to stop.
            if (RecyclerViewItems.this.getScrollState() == SCROLL_STATE_IDLE) {
                if (holder instanceof AdHolder)
                {
                    ((AdHolder) holder).setUnifiedNativeAd();
                }
            }
        }

        @Override
        public int getItemCount() {
            return adapterItems.size();
        }

        private List<Object> getAdapterItems() {
            return adapterItems;
        }

        public int getPosition(Object object) {
            return adapterItems.indexOf(object);
        }

        public Object getPosition(int position) {
            return adapterItems.get(position);
        }

        /**
         * Removes the item from the source list by identity of the shown object, then from the
         * shown rows, then reports the new state. Removing from allItems first keeps a later
         * filter or refreshList from bringing the item back.
         */
        private void removeItem(int pos) {
            try {
                allItems.remove(getItem(pos));
                remove(pos);
                onChangeValue();
            } catch (Exception e) {

            }
        }

        /**
         * Rebuilds the shown rows in source order, keeping only source items that are still shown.
         * For example, source A,B,C with B,A shown (an ad among them is dropped) gives A,B. addAll
         * then sorts if enabled and re-inserts ads.
         */
        private void refreshList() {

            if (allItems == null)
                return;

            List<Object> tempAllItems = new ArrayList<>();
            for (Object object : allItems) {
                for (Object adapterItem : adapterItems) {
                    if (object.equals(adapterItem)) {
                        tempAllItems.add(object);
                        break;
                    }
                }
            }
            addAll(tempAllItems);
        }

        public void setAllData(List<Object> list) {
            this.allItems = list;

            // Only these list kinds request native ads. Other kinds still show ads that are
            // already loaded.
            if (VIEWTYPE_SELECTED == VIEWTYPE_DEFAULT_MEDIA
                    || VIEWTYPE_SELECTED == VIEWTYPE_SONG
                    || VIEWTYPE_SELECTED == VIEWTYPE_RECORD
                    || VIEWTYPE_SELECTED == VIEWTYPE_CHANNEL)
                addAdMobByMediaItems(list);

            // With no active search the source is shown in full. Otherwise the filter runs
            // asynchronously and its results replace the rows.
            if (Utils.isEmpty(searchStr))
                addAll(new ArrayList<>(list));
            else
                mAdapter.getFilter().filter(searchStr);
        }

        /**
         * Sorting mutates items in place, so callers pass a copy or a temporary list. For 15 items
         * and 2 loaded ads, ads go after items 7 and 14, giving 17 rows. For 3 items, one ad goes
         * at the end. For exactly 7 items, the loop adds the single ad and the short-list rule
         * does not apply.
         */
        public void addAll(List<Object> items) {
            if (items == null)
                return;

            adapterItems.clear();

            // The session flag only asks for sorting. sortByAlphabetically still returns early
            // unless this is a channel list.
            if (Session.getSession(mActivity).getBoolean("IS_SHORT_LIST_BY_ALPHABETICALLY")) {
                sortByAlphabetically(items);
            }

            // one native ad after every seventh item
            int adIndex = 0;
            int adSize = unifiedNativeAds.size();
            int dataSize = 0;
            for (Object item : items) {
                adapterItems.add(item);
                dataSize++;

                if (adSize == 0 || dataSize % 7 != 0)
                    continue;

                adapterItems.add(unifiedNativeAds.get((adIndex++) % adSize));
            }

            if (adSize != 0 && items.size() < 7 && items.size() != 0)
                adapterItems.add(unifiedNativeAds.get(0));

            onChangeValue();

            this.notifyDataSetChanged();
        }

        private void addAdMobByMediaItems(List<Object> fallBackData) {

            // No request is made for an empty list or when getAdFeeSubscribedStatus returns true.
            if (fallBackData.size() == 0 || AdMob.getAdFeeSubscribedStatus())
                return;

            // Requests one ad per seven items, with at least one. For example, 20 items gives 20/7
            // = 2 ads, and 5 items gives 1.
            int adCount = fallBackData.size() / 7;
            if (adCount == 0)
                adCount = 1;

            // Once ads have loaded, later data sets reuse them instead of starting a new request.
            if (unifiedNativeAds.size() > 0)
                return;

            adRequestList = new AdRequestList(adCount, new NativeAdListener() {
                        @Override
                        public void onLoad(List<UnifiedNativeAd> nativeAds) {
                            // The ads are stored when the callback fires. Splicing them into the
                            // rows is posted to the UI thread, because it changes adapter data and
                            // notifies the RecyclerView.
                            unifiedNativeAds.addAll(nativeAds);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onLoadAdMod();
                                }
                            });
                        }

                        @Override
                        public void onFailed(String message) {

                        }
                    });

            AdMob.getAdMob(mActivity).getNativeAds(adRequestList);
        }

        /**
         * Splices freshly loaded ads into rows built without them. The state is reported first, so
         * its count excludes the ads. With 1 to 6 rows, one ad is added at the end.
         */
        private void onLoadAdMod() {
            onChangeValue();

            if (getItemCount() < 7 && getItemCount() != 0) {
                adapterItems.add(unifiedNativeAds.get(0));
                notifyItemInserted(getItemCount() - 1);
                return;
            }

            int adIndex = 0;
            int adSize = unifiedNativeAds.size();
            // getItemCount() is read again on each pass, so every insertion extends the bound.
            // With 16 rows: insert at 7 (17 rows), insert at 15 (18 rows), then 23 > 18 stops, so
            // the ads sit after items 7 and 14, as addAll would place them.
            for (int i = 7; i <= getItemCount(); i += 8) {
                adapterItems.add(i, unifiedNativeAds.get(adIndex++ % adSize));
                notifyItemInserted(i);
            }
        }

        private List<UnifiedNativeAd> getUnifiedNativeAds() {
            return unifiedNativeAds;
        }

        /**
         * Checks run in order, and each state is reported only on entry. For example, a search
         * hiding every row of a non-empty source reports SEARCH_EMPTY once, and later calls in
         * that state report CHANGE_SIZE with the current row count, ads included.
         */
        private void onChangeValue() {

            if (mOnListListener == null)
                return;

            if (allItems.size() == 0 && listState != ListState.EMPTY) {
                listState = ListState.EMPTY;
                mOnListListener.onListStateChanged(listState, getItemCount());
            } else if (allItems.size() != 0 && adapterItems.size() == 0 && listState != ListState.SEARCH_EMPTY) {
                listState = ListState.SEARCH_EMPTY;
                mOnListListener.onListStateChanged(listState, getItemCount());
            } else if (adapterItems.size() != 0 && listState != ListState.CONTAIN) {
                listState = ListState.CONTAIN;
                mOnListListener.onListStateChanged(listState, getItemCount());
            } else {
                mOnListListener.onListStateChanged(ListState.CHANGE_SIZE, getItemCount());
            }
        }

        /**
         * Works only when the source holds playable MediaItems, judged by its first item. It
         * updates the favorite field on the first source item with this id, then rebinds the first
         * shown row with that id. Positions count ad rows too, so they match adapter positions.
         */
        private void changeFavoriteById(String id, boolean isFavorite) {

            if (Utils.isEmpty(id) || allItems == null || allItems.size() == 0)
                return;

            if (!(allItems.get(0) instanceof MediaItem) || ((MediaItem) allItems.get(0)).isBrowsable())
                return;

            for (MediaItem mediaItem : (List<MediaItem>) (List) allItems) {
                if (id.equals(mediaItem.getMediaId())) {
                    MediaItemHelper.updateFavoriteField(mediaItem, isFavorite);
                    break;
                }
            }

            int pos = 0;
            for (Object object : adapterItems) {
                if (object instanceof MediaItem && id.equals(((MediaItem) object).getMediaId())) {
                    notifyItemChanged(pos);
                    break;
                }
                pos++;
            }
        }

        /**
         * Same guards as changeFavoriteById. Only the matching shown row is rebound, so its holder
         * can redraw the new play or record state.
         */
        private void onChangeMediaItem(String mediaId) {

            if (Utils.isEmpty(mediaId) || allItems == null || allItems.size() == 0)
                return;

            if (!(allItems.get(0) instanceof MediaItem) || ((MediaItem) allItems.get(0)).isBrowsable())
                return;

            int pos = 0;
            for (Object object : adapterItems) {
                if (object instanceof MediaItem && mediaId.equals(((MediaItem) object).getMediaId())) {
                    notifyItemChanged(pos);
                    break;
                }
                pos++;
            }
        }

        private void sortByAlphabetically(List<Object> list) {

            if (list == null || list.size() < 2)
                return;

            if (!isListSortable())
                return;

            // The first element decides the comparator, so the list is expected to hold a single
            // element type.
            if (list.get(0) instanceof MediaItem) {
                Collections.sort(list, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return collator.compare(((MediaItem) o1).getDescription().getTitle().toString(),
                                ((MediaItem) o2).getDescription().getTitle().toString());
                    }
                });
            } else if (list.get(0) instanceof JSONObject) {
                Collections.sort(list, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        try {
                            return collator.compare(((JSONObject) o1).getString("name"),
                                    ((JSONObject) o2).getString("name"));
                        } catch (JSONException e) {
                            // Items without a "name" compare as equal to their neighbour and keep
                            // their relative order, since Collections.sort is stable.
                            return 0;
                        }
                    }
                });
            }
        }

        private boolean isListSortable() {
            // Only channel lists are ever sorted alphabetically.
            if (VIEWTYPE_SELECTED == VIEWTYPE_CHANNEL)
                return true;
            else
                return false;
        }

        private void sortMediaItemsByAlphabetically(List<Object> list) {
            Collections.sort(list, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return collator.compare(((MediaItem) o1).getDescription().getTitle().toString(),
                            ((MediaItem) o2).getDescription().getTitle().toString());
                }
            });
        }

        private List<Object> sortJSONObjectsByAlphabetically(List<Object> list, String key) {
            Object temp;
            boolean swapped;
            for (int i = 0; i < list.size() - 1; i++) {
                swapped = false;
                for (int j = 0; j < list.size() - 1; j++) {
                    try {
                        if (((JSONObject) list.get(j)).getString(key).compareTo(((JSONObject) list.get(j + 1)).getString(key)) > 0) {
                            temp = list.get(j);
                            list.set(j, list.get(j + 1));
                            list.set(j + 1, temp);
                            swapped = true;
                        }
                    } catch (JSONException e) {

                    }
                }
                if (!swapped)
                    break;
            }
            return list;
        }
    }

    public String getSearchStr() {
        return searchStr;
    }

    /**
     * The text is stored before filtering so that a later setAllData applies the same search.
     * Results appear asynchronously through publishResults.
     */
    public void search(CharSequence text) {
        searchStr = text.toString();
        mAdapter.getFilter().filter(text);
    }

    public void refreshList() {
        mAdapter.refreshList();
    }

    public void removeItem(int pos) {
        mAdapter.removeItem(pos);
    }

    public void onChangeFavorite(String mediaID, boolean isFavorite) {
        mAdapter.changeFavoriteById(mediaID, isFavorite);
    }

    /**
     * Playing, stopping and recording all just rebind the affected row.
     */
    public void onPlayRadio(String mediaID) {
        mAdapter.onChangeMediaItem(mediaID);
    }

    public void onStopRadio(String mediaID) {
        mAdapter.onChangeMediaItem(mediaID);
    }

    public void onRadioStartRecord(String mediaID) {
        mAdapter.onChangeMediaItem(mediaID);
    }

    private void enableSwipeToDelete() {
        // Reads the record's "id" extra, removes that record from the session, then removes the
        // row and its source item. A row whose item has no extras is left in the data.
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(mActivity) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                //Remove swiped item from list and notify the RecyclerView
                int pos = viewHolder.getAdapterPosition();
                // getItem reads the shown rows, so pos here is an adapter position that includes
                // ad rows.
                Object object = getItem(pos);

                if (object == null || mActivity == null)
                    return;

                MediaItem mediaItem = (MediaItem) object;
                if (mediaItem.getDescription().getExtras() == null)
                    return;

                String id = mediaItem.getDescription().getExtras().getString("id");
                MediaItemHelper.removeRecordByIdFromSession(id, mActivity);

                removeItem(pos);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(this);
    }
}
