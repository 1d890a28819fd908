/*
 * Shows one kind of media row per list, chosen by the constructor's view type, in a RecyclerView
 * that sets up its own layout manager and adapter, and mixes loaded native ads into the rows.
 * setData passes a copy of the list to the adapter. The adapter keeps the full list in allItems
 * and the displayed list, with ads, in adapterItems. search narrows the displayed list through a
 * Filter whose results are rebuilt by addAll. Ads are requested once per adapter for default-media
 * and song lists, added to the rows when they arrive, and given their content only while scrolling
 * is idle; onDestroy stops the pending request and destroys loaded ads.
 */
package com.bravetor.radio.view.adapters;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.support.v4.media.MediaBrowserCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;

import com.bravetor.radio.business.remote.AdMob;
import com.bravetor.radio.business.remote.AdRequestList;
import com.bravetor.radio.business.remote.NativeAdListener;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class RecyclerViewMediaItems extends RecyclerView {
    public static final int VIEWTYPE_AD = 0;
    public static final int VIEWTYPE_DEFAULT_MEDIA = 1;
    public static final int VIEWTYPE_DISCOVER_MEDIA = 2;
    public static final int VIEWTYPE_DISCOVER_SONG = 3;
    public static final int VIEWTYPE_CATEGORY = 4;
    public static final int VIEWTYPE_SONG = 5;
    public static final int VIEWTYPE_CITY = 6;
    public static final int VIEWTYPE_SEARCH = 7;

    /**
     * Screen width in pixels, used to scale the grid item spacing against a 1080-pixel reference.
     */
    int width;
    OnItemClickListener mOnItemClickListener;
    RecyclerViewMediaItems.Adapter adapter;
    /**
     * Row type for every non-ad item; it decides the layout manager in the constructor, the holder
     * class in onCreateViewHolder and which filter search uses.
     */
    private int VIEWTYPE_SELECTED;

    GlideRequests glideRequests;
    private GlideRequest<Drawable> glideRequest;
    public enum ListState {
        EMPTY,
        SEARCH_EMPTY,
        CONTAIN
    }
    OnListListener onListListener;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Last search text; setAllData reapplies it so new data stays filtered, and an empty value
     * means no filter.
     */
    String searchStr = "";
    /**
     * Kept so onDestroy can mark an in-flight ad request inactive.
     */
    AdRequestList adRequestList;
    MainActivity activity;

    Fragment fragment;
    public RecyclerViewMediaItems(MainActivity activity, Fragment fragment, int viewtypeSelect) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
        width = Utils.getWidthPixels(activity);
        VIEWTYPE_SELECTED = viewtypeSelect;
        if (adapter == null)
            adapter = new Adapter();

        if (VIEWTYPE_SELECTED == VIEWTYPE_CATEGORY) {
            layoutManager = new GridLayoutManager(activity, 2);
            addItemDecoration(new ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                    // Offsets scale with screen width: a 1080-pixel screen gets 5 px per side, a
                    // 1440-pixel screen 5*1440/1080 = 6 px after integer division.
                    outRect.set(5* width / 1080, 5* width / 1080, 5* width / 1080, 5* width / 1080);
                }
            });
        }else {
            layoutManager = new LinearLayoutManager(activity);
            // Discover lists scroll sideways; every other non-category type uses a vertical list.
            if (VIEWTYPE_SELECTED == VIEWTYPE_DISCOVER_MEDIA || VIEWTYPE_SELECTED == VIEWTYPE_DISCOVER_SONG)
                ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        setItemAnimator(new DefaultItemAnimator());
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        setHasFixedSize(true);

        glideRequests = GlideApp.with(fragment);

        // One shared Glide request, center-cropped with a cross-fade, handed to the holders that
        // load images.
        glideRequest = glideRequests
                .asDrawable()
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade());

        // Casts every recycled holder to BaseHolder, so each holder this adapter creates must
        // extend it; the holder releases its own resources here.
        setRecyclerListener(holder -> {
            BaseHolder baseHolder = ((BaseHolder) holder);
            baseHolder.onViewRecycled();

        });

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter.getItemCount() == 0)
                    return;

                // Any scroll start or stop on a non-empty list hides the soft keyboard, for
                // example one opened for search.
                Utils.hideKeyboard(activity);

                // Ad content is bound only after scrolling stops.
                // Any exception here, such as a holder not yet laid out, ends the loop without a
                // message.
                if (layoutManager instanceof LinearLayoutManager && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // GridLayoutManager extends LinearLayoutManager, so the category grid also
                        // reaches this loop, which visits only visible positions and gives each ad
                        // holder its content.
                        for (int i = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition(); i <= ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition(); i++) {
                            if (adapter.getItem(i) instanceof UnifiedNativeAd) {
                                ((AdHolder)findViewHolderForAdapterPosition(i)).setUnifiedNativeAd();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

    }

    /**
     * Keeps three lists: allItems, the unfiltered data from setAllData; adapterItems, what is
     * shown with ads inserted; and unifiedNativeAds, the loaded ads reused cyclically.
     */
    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<UnifiedNativeAd> unifiedNativeAds = new ArrayList<>();
        private List<Object> adapterItems = new ArrayList<>();
        private List<Object> allItems;
        Filter filter;
        /**
         * Last state reported to onListListener; it starts null, so the first onChangeValue call
         * always reports.
         */
        ListState listState;

        public Adapter() {
        }

        public List<UnifiedNativeAd> getUnifiedNativeAds() {
            return unifiedNativeAds;
        }

        public int getAdSize() {
            return unifiedNativeAds.size();
        }

        public void setAllData(List<Object> allItems) {
            this.allItems = allItems;
            // Only default-media and song lists request ads, and this runs before the rows are
            // built so ads already loaded are placed by addAll.
            if (VIEWTYPE_SELECTED == VIEWTYPE_DEFAULT_MEDIA || VIEWTYPE_SELECTED == VIEWTYPE_SONG)
                addAdMobByMediaItems(allItems);

            // An active search keeps filtering new data; the filter later calls addAll with the
            // matches.
            if (Utils.isEmpty(searchStr))
                addAll(allItems);
            else
                adapter.getFilter().filter(searchStr);

        }

        // Rebuilds the visible list, inserting a native ad after every 7 items
        public void addAll(List<Object> mediaItems) {
            if (mediaItems == null)
                return;

            adapterItems.clear();

            int adSize = unifiedNativeAds.size();
            int count = 0;
            // Example with 15 items and 2 ads: ad 0 goes after item 7, since (7/7-1)%2 = 0, and ad
            // 1 after item 14, since (14/7-1)%2 = 1, giving 17 rows.
            for (Object item : mediaItems) {
                adapterItems.add(item);
                count++;
                if (adSize != 0 && count%7 == 0) {
                    adapterItems.add(unifiedNativeAds.get((count/7-1) % adSize));
                }
            }

            // Lists shorter than 7 get no ad from the loop, so one ad is appended at the end; an
            // empty list gets none.
            if (adSize != 0 && mediaItems.size() < 7 && mediaItems.size() != 0) {
                adapterItems.add(unifiedNativeAds.get(0));
            }

            // onChangeValue reads adapterItems, so it must follow the rebuild.
            onChangeValue();

            notifyDataSetChanged();
        }

        public void addAdMobByMediaItems(List<Object> mediaItems) {

            // No ads are requested for an empty list or when getAdFeeSubscribedStatus is true.
            if (mediaItems.size() == 0 || AdMob.getAdFeeSubscribedStatus())
                return;

            // One ad per 7 items, with a minimum of one: 20 items ask for 2, 5 items for 1.
            int maxAdSize = mediaItems.size()/7 == 0 ? 1 : mediaItems.size()/7;

            // Ads are requested only once per adapter; later data sets reuse the loaded ones.
            if (unifiedNativeAds.size() > 0)
                return;

            adRequestList = new AdRequestList(maxAdSize, new NativeAdListener() {
                @Override
                public void onLoad(List<UnifiedNativeAd> unifiedNativeAdList) {
                    unifiedNativeAds.addAll(unifiedNativeAdList);
                    // Inserting rows touches the adapter, so that work is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLoadAdMod();
                        }
                    });

                }

                @Override
                public void onFailed(String s) {

                }
            });

            AdMob.getAdMob(activity).getNativeAds(adRequestList);
        }

        /**
         * Only lists of playable MediaItems are checked, judged by the first item. Each item's
         * stored liked extra is compared with MediaItemHelper.checkFavori; on a mismatch it is
         * flipped and its displayed row refreshed.
         */
        public void onUserVisibilityHint() {
            if (allItems == null || allItems.size() == 0)
                return;

            if (allItems.get(0) instanceof MediaBrowserCompat.MediaItem) {

                if (!((MediaBrowserCompat.MediaItem) allItems.get(0)).isBrowsable()) {

                    for (MediaBrowserCompat.MediaItem item : (List<MediaBrowserCompat.MediaItem>)(List<?>)allItems) {
                        boolean isFavorite = item.getDescription().getExtras().getBoolean("liked",false);
                        boolean isFavoriteLastStatus = MediaItemHelper.checkFavori(item.getMediaId(), activity);
                        if (isFavorite != isFavoriteLastStatus) {
                            MediaItemHelper.updateFavoriteField(item,!isFavorite);
                            for (int i = 0; i < adapterItems.size(); i++) {
                                if (adapterItems.get(i) instanceof MediaBrowserCompat.MediaItem) {
                                    if (item.getMediaId().equals(((MediaBrowserCompat.MediaItem) adapterItems.get(i)).getMediaId())) {
                                        notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        public void onLoadAdMod() {
            // Runs before the ads are inserted, so the reported state reflects the rows without
            // ads.
            onChangeValue();
            // Short lists get a single ad at the end, as addAll does.
            if (getItemCount() < 7 && getItemCount() != 0) {
                adapterItems.add(unifiedNativeAds.get(0));
                notifyItemInserted(getItemCount() - 1);
                return;
            }

            int adSize = unifiedNativeAds.size();
            int count = 0;
            // Inserts into the live list, so getItemCount grows each pass and the step is 8, seven
            // items plus the ad. With 14 items the first ad goes in at 7 (15 rows), then the next
            // at 15, the end (16 rows).
            for (int i = 7; i <= getItemCount(); i+=8) {
                adapterItems.add(i,unifiedNativeAds.get(count % adSize));
                notifyItemInserted(i);
                count++;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Only ads get their own view type; every other row uses the holder for
            // VIEWTYPE_SELECTED, and an unmatched selection returns null.
            if (viewType == VIEWTYPE_AD) {
                return new AdHolder(RecyclerViewMediaItems.this,new AdView(activity.getApplicationContext()), activity, glideRequests, glideRequest);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_DEFAULT_MEDIA) {
                return new MediaItemHolder(RecyclerViewMediaItems.this, new FrameLayout(activity.getApplicationContext()), activity, glideRequests, glideRequest, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_DISCOVER_MEDIA) {
                return new DiscoverMediaItemHolder(RecyclerViewMediaItems.this, new FrameLayout(activity.getApplicationContext()), activity, glideRequests, glideRequest, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_DISCOVER_SONG) {
                return new DiscoverSongHolder(RecyclerViewMediaItems.this, new FrameLayout(activity.getApplicationContext()), activity, glideRequests, glideRequest, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_CATEGORY) {
                return new CategoryHolder(RecyclerViewMediaItems.this, new CardView(activity.getApplicationContext()), activity, glideRequests, glideRequest, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_SONG) {
                return new SongHolder(RecyclerViewMediaItems.this, new FrameLayout(activity.getApplicationContext()), activity, glideRequests, glideRequest, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_CITY) {
                // City and search holders take no Glide request.
                return new CityHolder(RecyclerViewMediaItems.this, new FrameLayout(activity.getApplicationContext()), activity, mOnItemClickListener);
            } else if (VIEWTYPE_SELECTED == VIEWTYPE_SEARCH) {
                return new SearchHolder(RecyclerViewMediaItems.this, new FrameLayout(activity.getApplicationContext()), activity, mOnItemClickListener);
            }
            return null;
        }

        public void add(Object o) {
            adapterItems.add(o);
        }

        public Object getItem(int position) {
            return adapterItems.get(position);
        }

        public List<Object> getAdapterItems() {
            return adapterItems;
        }

        public int getPosition(Object item) {
            return adapterItems.indexOf(item);
        }

        private void onChangeValue() {
            if (onListListener != null) {
                // Checks run in order: no data at all is EMPTY, data but no shown rows (a search
                // with no matches) is SEARCH_EMPTY, and anything shown is CONTAIN. The listener
                // hears only changes, and allItems must already be set, as setAllData does before
                // any rebuild.
                if (allItems.size() == 0 && listState != ListState.EMPTY) {
                    listState = ListState.EMPTY;
                    onListListener.onListStateChanged(listState);
                } else if (adapterItems.size() == 0 && listState != ListState.SEARCH_EMPTY) {
                    listState = ListState.SEARCH_EMPTY;
                    onListListener.onListStateChanged(listState);
                } else if (adapterItems.size() != 0 && listState != ListState.CONTAIN) {
                    listState = ListState.CONTAIN;
                    onListListener.onListStateChanged(listState);
                }
            }
        }

        public void remove(Object o) {
            remove(getPosition(o));
        }

        public void remove(int position) {
            // Position -1 (item not found) and out-of-range positions are ignored.
            if (position == -1 || adapterItems.size() <= position)
                return;

            // The row leaves the shown list and the same object leaves allItems; an ad matches
            // nothing in allItems. addAll then rebuilds from allItems, re-spacing the ads and
            // showing the unfiltered list even during a search.
            allItems.remove(adapterItems.remove(position));

            addAll(allItems);

        }

        public void changeFavoriteById(String likeMediaId, boolean likeStatus) {
            if (Utils.isEmpty(likeMediaId))
                return;

            if (allItems == null || allItems.size() == 0)
                return;

            if (allItems.get(0) instanceof MediaBrowserCompat.MediaItem) {
                if (!((MediaBrowserCompat.MediaItem) allItems.get(0)).isBrowsable()) {
                    // Updates only the first item with that id, then refreshes the first row
                    // showing it; lists of browsable items or of non-MediaItems are left alone.
                    for (MediaBrowserCompat.MediaItem item : (List<MediaBrowserCompat.MediaItem>)(List<?>)allItems) {
                        if (likeMediaId.equals(item.getMediaId())) {
                            MediaItemHelper.updateFavoriteField(item,likeStatus);
                            break;
                        }
                    }

                    int i = 0;
                    for(Object o : adapterItems) {
                        if (o instanceof MediaBrowserCompat.MediaItem && likeMediaId.equals(((MediaBrowserCompat.MediaItem)o).getMediaId())) {
                            notifyItemChanged(i);
                            break;
                        }
                        i++;
                    }

                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (adapterItems.get(position) instanceof UnifiedNativeAd) {
                return VIEWTYPE_AD;
            } else {
                return VIEWTYPE_SELECTED;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseHolder baseHolder = ((BaseHolder) holder);
            baseHolder.onBind(adapterItems.get(position), position);

            // Ads bound while scrolling get their content later from the idle scroll listener.
            if (getScrollState() == RecyclerView.SCROLL_STATE_IDLE && holder instanceof AdHolder) {
                ((AdHolder) holder).setUnifiedNativeAd();
            }
        }

        public int getItemCount() {
            return adapterItems.size();
        }

        public Filter getFilter() {
            if (filter == null)
                filter = new CheeseFilter();
            return filter;
        }

        class CheeseFilter extends Filter {

            /**
             * Android's Filter runs this off the UI thread and then runs publishResults on the UI
             * thread. The constraint is lowercased and matched as a substring, and an empty one
             * restores all items.
             */
            protected FilterResults performFiltering(CharSequence constraint) {
                constraint = constraint.toString().toLowerCase();
                Filter.FilterResults results = new Filter.FilterResults();

                try {
                    if (constraint.length() > 0) {

                        List<Object> filteredList = null;

                        // For list types other than these three filteredList stays null, so the
                        // size call throws, the catch leaves values null and addAll ignores the
                        // null, keeping the shown list as it was.
                        if (VIEWTYPE_SELECTED == VIEWTYPE_DEFAULT_MEDIA || VIEWTYPE_SELECTED == VIEWTYPE_SEARCH) {
                            filteredList = filterMediaItem(constraint);
                        } else if (VIEWTYPE_SELECTED == VIEWTYPE_SONG) {
                            filteredList = filterJSON(constraint,"name");
                        }

                        results.count = filteredList.size();
                        results.values = filteredList;

                    } else {
                        results.count = allItems.size();
                        results.values = allItems;
                    }

                } catch (Exception e) {
                }
                return results;

            }

            protected List<Object> filterMediaItem(CharSequence constraint) {
                List<Object> filteredList = new ArrayList<>();

                for (Object item : allItems) {
                    MediaBrowserCompat.MediaItem mi = (MediaBrowserCompat.MediaItem)item;
                    // The title is lowercased too, so matching ignores case; each item must be a
                    // MediaItem with a title.
                    if (mi.getDescription().getTitle().toString().toLowerCase().contains(constraint)) {
                        filteredList.add(item);
                    }
                }
                return filteredList;
            }

            protected List<Object> filterJSON(CharSequence constraint, String key) {
                List<Object> filteredList = new ArrayList<>();

                for (Object item : allItems) {
                    JSONObject jsonObject = (JSONObject) item;
                    try {
                        // Items without the key are logged and left out.
                        if (jsonObject.getString(key).toLowerCase().contains(constraint)) {
                            filteredList.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return filteredList;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                List<Object> filteredList = (List<Object>) results.values;
                // Goes through addAll so ads are reinserted and the list state is reported.
                adapter.addAll(filteredList);
            }
        }
    }

    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    public List<Object> getItems() {
        return adapter.getAdapterItems();
    }

    public void removeItem(int position) {
        adapter.remove(position);
    }

    public void search(CharSequence constraint) {
        // Stored so later setData calls keep this filter.
        searchStr = constraint.toString();
        adapter.getFilter().filter(constraint);
    }

    public String getSearchStr() {
        return searchStr;
    }

    public void onUserVisibilityHint() {
    }

    public void setData(List mediaItems) {
        // Copies the caller's list so remove changes only this copy; the raw List is accepted
        // without element checks.
        List<Object> tempList = new ArrayList<>();
        tempList.addAll(mediaItems);
        adapter.setAllData(tempList);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void onChangeFavorite(String likeMediaId, boolean likeStatus) {
        adapter.changeFavoriteById(likeMediaId, likeStatus);
    }

    public void setOnListListener(OnListListener onListListener) {
        this.onListListener = onListListener;
    }

    /**
     * Marks the pending ad request inactive and destroys every loaded native ad.
     */
    public void onDestroy() {
        if (adRequestList != null) {
            adRequestList.setActive(false);
        }
        for (UnifiedNativeAd nativeAd : adapter.getUnifiedNativeAds()) {
            nativeAd.destroy();
        }
    }
}
