/*
 * Shows the radio category list under an adaptive banner ad, in a scroll view built once inside
 * the retained container. Each resume sets up the action, tab and play bars and resumes the ad. It
 * then posts a task that asks the activity for the "__CATEGORIES__" media item, if no load has
 * succeeded yet, and retries the banner. Results arrive through onChildrenLoaded, which fills the
 * list and sets load; onError clears load so the next resume fetches again. Tapping a category
 * opens either the city list or that category's channels, and logs the choice.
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
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class CategoryFragment extends BaseFragment implements IActionBar, Playlist {

    private RecyclerViewItems recyclerView;
    private FrameLayout adaptiveBannerAdFrame;
    private AdView adaptiveBannerAdView;
    private int width;
    /**
     * -1 matches no orientation value, so the first banner load records the current one.
     */
    private int lastOrientation = -1;
    /**
     * Set once categories have arrived, so lazyLoad stops requesting them on later resumes.
     */
    private boolean load = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialization();
        // Views in mContainer survive view recreation, so the layout is built only on first
        // creation; after that the existing list is only handed the current activity and this
        // fragment again.
        if (!mCreated) {
            render();
            mCreated = true;
        } else {
            if (recyclerView != null)
                recyclerView.refreshActivity(mActivity, this);
        }
    }

    public void initialization() {
        // Screen width in pixels, used to scale the list padding in render.
        width = Utils.getWidthPixels(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        renderActionBar(mActivity.getActionBr());
        mActivity.visibleTabBar(true);
        mActivity.visiblePlayBar(true);
        resumeAdaptiveBannerAd();
        // Runs after onResume returns, through a message posted to the main thread.
        lazyLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAdaptiveBannerAd();
    }

    @Override
    public void onDestroy() {
        destroyAdaptiveBannerAd();
        if (this.recyclerView != null)
            this.recyclerView.onDestroy();
        super.onDestroy();
    }

    private void resumeAdaptiveBannerAd() {
        if (adaptiveBannerAdView != null)
            adaptiveBannerAdView.resume();
    }

    private void pauseAdaptiveBannerAd() {
        if (adaptiveBannerAdView != null)
            adaptiveBannerAdView.pause();
    }

    private void destroyAdaptiveBannerAd() {
        if (adaptiveBannerAdView != null)
            adaptiveBannerAdView.destroy();
        // Emptying the frame lets loadGoogleAdaptiveBannerAd build a fresh banner, since it only
        // creates one when the frame has no children.
        if (adaptiveBannerAdFrame != null)
            adaptiveBannerAdFrame.removeAllViews();
    }


    private void lazyLoad() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!load) {
                    getCategories();
                }
                loadGoogleAdaptiveBannerAd();
            }
        });
    }

    public void render() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        NestedScrollView scrollView = new NestedScrollView(mActivity);
        scrollView.setLayoutParams(scrollViewParams);
        LinearLayout liner = new LinearLayout(mActivity);
        liner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        liner.setFocusableInTouchMode(true);
        liner.setOrientation(LinearLayout.VERTICAL);
        adaptiveBannerAdFrame = new FrameLayout(mActivity);
        adaptiveBannerAdFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        liner.addView(adaptiveBannerAdFrame);
        // On this first call lastOrientation is -1, so the orientation is recorded before a banner
        // is considered.
        loadGoogleAdaptiveBannerAd();
        recyclerView = new RecyclerViewItems(mActivity, this, 5);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Padding scaled from a 1080px-wide reference layout
        recyclerView.setPadding(width * 15 / 1080, width * 15 / 1080, width * 15 / 1080, width * 15 / 1080);
        // With a width of 720 the padding is 720*15/1080 = 10 px per side; integer division
        // truncates, so 700 gives 9. Clipping is off so items scroll through the padded area.
        recyclerView.setClipToPadding(false);
        // The outer NestedScrollView does all the scrolling and the list lays out at full height.
        recyclerView.setNestedScrollingEnabled(false);
        liner.addView(recyclerView);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) recyclerView.getItem(position);
                // Items without a media URI are ignored, with no navigation and no log.
                if (item != null && item.getDescription().getMediaUri() != null) {
                    // A URI of "Locale" marks the local entry, which opens the city list instead
                    // of a channel list.
                    if ("Locale".equals(item.getDescription().getMediaUri().toString())) {
                        mActivity.addFragment(new CityListFragment());
                    } else {
                        mActivity.addFragment(ChannelsFragment.newInstance(item));
                    }
                    // The item's title is logged under the event name "category".
                    mActivity.logEvent("category", item.getDescription().getTitle().toString());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        scrollView.addView(liner);
        mContainer.addView(scrollView);
    }

    private void getCategories() {
        mActivity.showLoadingDialog();
        // The activity loads this media ID, and its children come back later through
        // onChildrenLoaded.
        mActivity.addMediaItemToStack("__CATEGORIES__");
    }

    @Override
    public void renderActionBar(ActionBar actionBar) {
        actionBar.render();
    }

    @Override
    public void onChildrenLoaded(String parentId,
                                 List<MediaBrowserCompat.MediaItem> children) {
        // This is a prefix match, so any parent ID starting with "__CATEGORIES__" fills this list.
        // A null child list leaves load false, and the next resume asks again.
        if (parentId.startsWith("__CATEGORIES__")) {
            if (children != null) {
                recyclerView.setAllData(children);
                load = true;
            }
        }
    }

    @Override
    public void onError(String id) {
        // Resetting load makes the next resume request the categories again.
        mActivity.dismisLoadingDialog();
        load = false;
    }

    @Override
    public void onFavoriteChange(String mediaId, boolean favorite) {

    }

    @Override
    public void onRadioStartRecord(String mediaId) {

    }

    @Override
    public void onRadioPlay(String mediaId) {

    }

    @Override
    public void onRadioStop(String mediaId) {

    }

    public void loadGoogleAdaptiveBannerAd() {
        // After a rotation the old banner was sized for the previous width, so it is destroyed and
        // its frame cleared, letting the block below build a new one.
        if (lastOrientation != Utils.getOrientation(mActivity)) {
            lastOrientation = Utils.getOrientation(mActivity);
            destroyAdaptiveBannerAd();
        }
        // The frame must be empty, which keeps at most one banner in it; no banner is built while
        // the fragment is detached or for ad-free subscribers.
        if (mIsAttach && !MainActivity.adFreeSubscribedUser && adaptiveBannerAdFrame.getChildCount() == 0) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            adaptiveBannerAdView = new AdView(mActivity);
            // The size is computed from the current screen, which is why a rotation forces a new
            // banner.
            adaptiveBannerAdView.setAdSize(Utils.getGoogleAdaptiveBannerAdSize(mActivity));
            adaptiveBannerAdView.setLayoutParams(layoutParams);
            adaptiveBannerAdView.setAdUnitId(mActivity.getString(R.string.ADMOB_APP_CATEGORY_ADAPTIVE_BANNER_ID));
            adaptiveBannerAdFrame.addView(adaptiveBannerAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adaptiveBannerAdView.loadAd(adRequest);
            if (adaptiveBannerAdView.getAdListener() == null)
                adaptiveBannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        // A failed load empties the frame, so the banner is retried on the next
                        // resume.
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
    }
}
