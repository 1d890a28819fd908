/*
 * Shows the user's favorite stations in a vertically scrolling column, with an adaptive banner
 * slot above the list and a medium-rectangle slot below it, and plays a tapped station with the
 * other favorites as its queue. The view tree is built once, on the first onActivityCreated.
 * Favorites are requested from the host activity under the "__FAVORITES__" id and come back
 * through onChildrenLoaded, which fills the list. The list's state listener then either shows an
 * empty view or loads ads. Each resume posts a fresh favorites request and ad load, while pause
 * and destroy pass through to the ad views and the list. A failed Google medium ad is replaced by
 * a Facebook rectangle in the same frame.
 */
package com.bravetor.radio.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.bravetor.radio.R;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
import com.bravetor.radio.view.EmptyView;
import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends BaseFragment implements IActionBar, Playlist {

    /**
     * recycler view for favorites
     */
    private RecyclerViewItems recyclerView;

    /** The view that will be shown if there are no items */
    private EmptyView emptyView;

    /**
     * Tracks whether the favorites have been loaded
     */
    private boolean load = false;

    /**
     * Holds the adaptive banner, which is created only when adaptiveBannerAdFrame is empty. That
     * frame therefore carries at most one banner at a time.
     */
    private AdView adaptiveBannerAdView;
    private FrameLayout adaptiveBannerAdFrame;
    /**
     * -1 means no orientation has been recorded yet. When the current orientation differs from the
     * stored one, the adaptive banner is torn down so it can be rebuilt at the size for the new
     * orientation.
     */
    private int lastOrientation = -1;

    /**
     * The Google and Facebook medium ads share mediumBannerAdFrame. The Facebook view is created
     * only after the Google request fails, and it takes the Google view's place.
     */
    private AdView mediumBannerAdView;
    private com.facebook.ads.AdView fbMediumBannerAdView;
    private FrameLayout mediumBannerAdFrame;


    // width of device
    private int width;

    /**
     * initialization runs on every call, so width and the session always come from the current
     * activity. Building the view tree happens only once, guarded by mCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initialization();

        // If the views were built on an earlier call, the list is only rebound to the current
        // activity and this fragment. render is skipped so that a second scroll container is not
        // added to mContainer.
        if (mCreated){
            if (recyclerView != null){
                recyclerView.refreshActivity(mActivity, this);
            }

            return;
        }

        render();

        mCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action bar comes from the host activity and is rendered again on each resume.
        renderActionBar(mActivity.getActionBr());

        // show play bar
        mActivity.visiblePlayBar(true);

        // show tab bar
        mActivity.visibleTabBar(true);

        // resume banner ads if they exist
        resumeAllBannerAds();

        // load all items
        lazyLoad();
    }

    @Override
    public void onPause() {

        // pause banner ads if they exist
        pauseAllBannerAds();

        recyclerView.onPause();

        super.onPause();
    }

    @Override
    public void onDestroy() {

        // destroy banner ads if they exist
        destroyAllBannerAds();

        if (recyclerView != null){
            recyclerView.onDestroy();
        }

        super.onDestroy();
    }

    /**
     * resume all banner ads
     */
    private void resumeAllBannerAds() {
        resumeAdaptiveBannerAd();
        resumeMediumBannerAds();
    }

    /**
     * resume adaptive banner ad
     */
    private void resumeAdaptiveBannerAd() {
        if (adaptiveBannerAdView != null){
            adaptiveBannerAdView.resume();
        }
    }

    /**
     * resume medium banner ads
     */
    private void resumeMediumBannerAds() {
        if (mediumBannerAdView != null){
            mediumBannerAdView.resume();
        }
    }

    /**
     * pause all banner ads
     */
    private void pauseAllBannerAds() {
        pauseAdaptiveBannerAd();
        pauseMediumBannerAds();
    }

    /**
     * pause adaptive banner ad
     */
    private void pauseAdaptiveBannerAd() {
        if (adaptiveBannerAdView != null){
            adaptiveBannerAdView.pause();
        }
    }

    /**
     * pause medium banner ad
     */
    private void pauseMediumBannerAds() {
        if (mediumBannerAdView != null){
            mediumBannerAdView.pause();
        }
    }

    /**
     * destroy all banner ads
     */
    private void destroyAllBannerAds() {
        destroyAdaptiveBannerAd();
        destroyMediumBannerAds();
    }

    /**
     * destroy medium banner ad
     */
    private void destroyMediumBannerAds() {
        // Clearing the frame matters as much as destroying the views. loadGoogleMediumBannerAd
        // returns early while the frame has a child, so it can run again only after this.
        if (mediumBannerAdView != null){
            mediumBannerAdView.destroy();
        }

        if (fbMediumBannerAdView != null){
            fbMediumBannerAdView.destroy();
        }

        if (mediumBannerAdFrame != null){
            mediumBannerAdFrame.removeAllViews();
        }
    }

    /**
     * destroy adaptive banner ad
     */
    private void destroyAdaptiveBannerAd() {
        if (adaptiveBannerAdView != null){
            adaptiveBannerAdView.destroy();
        }

        if (adaptiveBannerAdFrame != null){
            adaptiveBannerAdFrame.removeAllViews();
        }
    }

    /**
     * load favorites and banner ads on the next loop iteration
     */
    private void lazyLoad() {
        // A Handler made here posts to the current thread's looper. The favorites request and ad
        // loads therefore run after onResume has returned, not inside it.
        new Handler().post(() -> {
            getFavorites();
            loadAllBannerAds();
        });
    }

    public void initialization() {

        // The screen width is kept for scaling the ad margins in the load callbacks.
        width = Utils.getWidthPixels(mActivity);

        // init session
        mSession = Session.getSession(mActivity);
    }

    /**
     * render favorite view
     */
    public void render() {

        // mContainer's layout params
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(params);

        // create contentContainer's layout params
        FrameLayout.LayoutParams contentContainerParams = new
                FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // create content container
        NestedScrollView contentContainer = new NestedScrollView(mActivity);
        contentContainer.setLayoutParams(contentContainerParams);

        // create container layout
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        layout.setFocusableInTouchMode(true);
        layout.setOrientation(LinearLayout.VERTICAL);

        // The adaptive banner frame is added before the list, so the banner sits above the
        // favorites inside the scroll view.
        adaptiveBannerAdFrame = new FrameLayout(mActivity);
        adaptiveBannerAdFrame.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(adaptiveBannerAdFrame);

        recyclerView = new RecyclerViewItems(mActivity,this,10);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Nested scrolling is disabled so that the outer NestedScrollView scrolls the list
        // together with the ad frames above and below it as one column.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The list can hold objects that are not MediaItems. The queue is built from
                // MediaItems only, and position is remapped to the tapped item's index in that
                // filtered list. Example: for items [other, A, B, C], tapping C at adapter
                // position 3 gives position 2, because C matches when mediaItemList already holds
                // A and B. If several items share C's media id, the last match wins.
                MediaBrowserCompat.MediaItem item = (MediaBrowserCompat
                        .MediaItem) recyclerView.getItem(position);

                List<Object> allItemList = recyclerView.getItems();
                List<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();
                for (Object object : allItemList){
                    if (!(object instanceof MediaBrowserCompat.MediaItem))
                        continue;
                    MediaBrowserCompat.MediaItem mediaItem = (MediaBrowserCompat
                            .MediaItem) object;
                    if (mediaItem.getMediaId().equals(item.getMediaId())) {
                        position = mediaItemList.size();
                    }


                    mediaItemList.add(mediaItem);
                }

                mActivity.playRadio(mediaItemList, position);
            }

            @Override
            public void onItemLongClick(View view, int position) {}
        });
        // EMPTY tears down both ads and shows an empty view. CONTAIN drops any empty view and asks
        // for both ads, and each load method checks its own conditions. CHANGE_SIZE keeps the
        // medium ad only for 3 or more items. Example: dataSize 2 removes the medium ad but still
        // ensures the adaptive banner. dataSize 0 triggers neither load.
        recyclerView.setOnListListener((state, dataSize) -> {
            if (state == RecyclerViewItems.ListState.EMPTY) {
                destroyAllBannerAds();

                // remove empty view if exist
                if (emptyView != null) {
                    // The previous empty view is destroyed first so that repeated EMPTY states do
                    // not stack several empty views in mContainer.
                    emptyView.destroy();
                    emptyView = null;
                }

                // create an empty view
                emptyView = new EmptyView(mActivity,
                        mActivity.getString(R.string.FAVORITE_EMPTY),
                        mActivity.getString(R.string.FAVORITE_EXPLANATION),
                        Utils.getThemeDrawableId(mActivity,R.attr.empty_image));
                mContainer.addView(emptyView);
            } else if (state == RecyclerViewItems.ListState.CONTAIN) {
                // remove empty view if exist
                if (emptyView != null) {
                    emptyView.destroy();
                    emptyView = null;
                }

                // Both loads are no-ops when their frame already holds an ad, so repeated CONTAIN
                // states do not duplicate banners.
                loadGoogleAdaptiveBannerAd();
                loadGoogleMediumBannerAd();
            } else if (state == RecyclerViewItems.ListState.CHANGE_SIZE) {
                if (dataSize < 3){
                    destroyMediumBannerAds();
                }
                else {
                    loadGoogleMediumBannerAd();
                }

                if (dataSize != 0)
                    loadGoogleAdaptiveBannerAd();
            }

        });
        layout.addView(recyclerView);

        mediumBannerAdFrame = new FrameLayout(mActivity);
        mediumBannerAdFrame.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(mediumBannerAdFrame);

        //add layout to content container
        contentContainer.addView(layout);

        //add container to mainContainer
        mContainer.addView(contentContainer);

        // get favorite's and set data
        getFavorites();
    }

    /**
     * request the favorites list
     */
    private void getFavorites() {
        // The id pushed here must match the id checked in onChildrenLoaded. Otherwise the reply is
        // ignored and the list never fills.
        mActivity.addMediaItemToStack("__FAVORITES__");
    }

    /**
     * Loads both Google ads, each under its own conditions.
     */
    public void loadAllBannerAds() {
        loadGoogleAdaptiveBannerAd();
        loadGoogleMediumBannerAd();
    }

    /**
     * load google adaptive banner ad
     */
    private void loadGoogleAdaptiveBannerAd() {

        // This orientation check runs before the other guards. A rotation clears the old banner
        // even when a later guard stops a new one from loading.
        if (lastOrientation != Utils.getOrientation(mActivity)) {
            lastOrientation = Utils.getOrientation(mActivity);
            destroyAdaptiveBannerAd();
        }

        // Ads are loaded only while the fragment is attached.
        if (!mIsAttach) {
            return;
        }

        // user is ad free user
        if (MainActivity.adFreeSubscribedUser){
            return;
        }

        // No adaptive banner is shown for an empty favorites list.
        if (recyclerView.getItems().size() == 0){
            return;
        }

        // A child in the frame means a banner already exists or is loading, so a second one is not
        // added.
        if (adaptiveBannerAdFrame.getChildCount() != 0){
            return;
        }

        // banner ad yerleşeceği frame layout
        // parameter set et
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // reklamı al
        adaptiveBannerAdView = new AdView(mActivity);
        // The size is computed from the current activity each time, which is why the rotation
        // check above forces a rebuild.
        adaptiveBannerAdView.setAdSize(Utils.getGoogleAdaptiveBannerAdSize(mActivity));
        adaptiveBannerAdView.setLayoutParams(layoutParams);
        adaptiveBannerAdView.setAdUnitId(mActivity.getString(R.string.ADMOB_APP_FAVORITE_ADAPTIVE_BANNER_ID));
        adaptiveBannerAdFrame.addView(adaptiveBannerAdView);

        //load the ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adaptiveBannerAdView.loadAd(adRequest);

        // listener is already set
        if (adaptiveBannerAdView.getAdListener() != null) {
            return;
        }
        adaptiveBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                // Destroying and clearing the frame after a failure lets a later load call retry
                // with a new banner.
                destroyAdaptiveBannerAd();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * load google medium banner ad
     */
    private void loadGoogleMediumBannerAd() {

        if (!mIsAttach) {
            return;
        }

        // user is ad free user
        if (MainActivity.adFreeSubscribedUser){
            return;
        }

        // The medium rectangle needs at least 3 favorites, the same threshold the CHANGE_SIZE
        // branch uses to remove it.
        if (recyclerView == null || recyclerView.getItems().size() < 3){
            return;
        }

        // Any child, Google or Facebook, blocks a new request. This keeps a pending Facebook
        // fallback from being replaced.
        if (mediumBannerAdFrame.getChildCount() != 0){
            return;
        }

        // banner ad yerleşeceği frame layout
        // parameter set et
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // reklamı al
        mediumBannerAdView = new AdView(mActivity);
        mediumBannerAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mediumBannerAdView.setLayoutParams(layoutParams);
        mediumBannerAdView.setAdUnitId(mActivity.getString(R.string.ADMOB_APP_FAVORITE_MEDIUM_BANNER_ID));
        mediumBannerAdFrame.addView(mediumBannerAdView);

        //load the ad
        AdRequest adRequest = new AdRequest.Builder().build();
        mediumBannerAdView.loadAd(adRequest);

        // listener is already set
        if (mediumBannerAdView.getAdListener() != null) {
            return;
        }
        mediumBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                        mediumBannerAdView.getLayoutParams();
                // Margins scale 30 px on a 1080 px wide screen to the actual width, using integer
                // division. Example: width 720 gives 720*30/1080 = 20 px, and width 1000 gives 27
                // px after truncation.
                layoutParams.topMargin = width * 30 / 1080;
                layoutParams.bottomMargin = width * 30 / 1080;
                mediumBannerAdView.setLayoutParams(layoutParams);

            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The failed Google view is destroyed and the frame cleared, which also destroys
                // any earlier Facebook view. A Facebook rectangle is then loaded into the emptied
                // frame.
                super.onAdFailedToLoad(i);

                // banner ad'ı kaldır
                destroyMediumBannerAds();

                // yerine facebook'un vermiş olduğu medium bannerı ekle
                loadFacebookMediumBannerAd();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * load facebook medium banner ad
     */
    private void loadFacebookMediumBannerAd() {
        // The frame is emptied before the Facebook view is added, so only one medium ad occupies
        // it.
        mediumBannerAdFrame.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) this.getResources().getDimension(R.dimen.facebook_bannner_with),
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        fbMediumBannerAdView = new com.facebook.ads.AdView(mActivity,
                mActivity.getString(R.string.FACEBOOK_MEDIUM_BANNER_ID),
                com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        fbMediumBannerAdView.setLayoutParams(layoutParams);
        fbMediumBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                // On a Facebook error the frame is emptied, so a later loadGoogleMediumBannerAd
                // call can try Google again.
                mediumBannerAdFrame.removeAllViews();
                fbMediumBannerAdView.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                        fbMediumBannerAdView.getLayoutParams();
                // Uses the same width-scaled vertical margins as the Google medium ad, so both
                // fill the slot the same way.
                layoutParams.topMargin = width * 30 / 1080;
                layoutParams.bottomMargin = width * 30 / 1080;
                fbMediumBannerAdView.setLayoutParams(layoutParams);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // The view is attached before loadAd, so the frame is already non-empty while the request
        // is pending. This blocks Google reloads in the meantime.
        mediumBannerAdFrame.addView(fbMediumBannerAdView);
        fbMediumBannerAdView.loadAd();
    }

    /**
     * @see Playlist
     */
    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat
            .MediaItem> children) {

        // if data from favorite is loaded
        if (parentId.equals("__FAVORITES__")) {

            // if children is not null
            if (children != null) {

                // set items
                recyclerView.setAllData(children);

                // set load to true
                load = true;
            }
        }
    }

    /**
     * @see Playlist
     */
    @Override
    public void onError(String mediaId) {
        // Marks the favorites as not loaded after the activity reports an error for a request.
        load = false;
    }

    /**
     * @see Playlist
     */
    @Override
    public void onRadioPlay(String mediaId) {

    }

    /**
     * @see Playlist
     */
    @Override
    public void onRadioStop(String mediaId) {

    }

    /**
     * @see Playlist
     */
    @Override
    public void onRadioStartRecord(String mediaId) {

    }

    /**
     * @see Playlist
     */
    @Override
    public void onFavoriteChange(String mediaId, boolean isFavorite) {
        // Any favorite change re-requests the whole list rather than editing it in place. The
        // reply replaces all items through onChildrenLoaded.
        getFavorites();
    }

    /**
     * @see IActionBar
     */
    @Override
    public void renderActionBar(ActionBar actionBar) {
        // Renders the action bar with no fragment-specific changes.
        actionBar.render();
    }
}
