/*
 * Builds the discover screen in code and fills it from the activity's media browser, local storage
 * and ad networks. onActivityCreated recomputes sizes and builds a skeleton of cards once; the
 * popular stations card is full size, and the recent radios, recent songs and records cards start
 * at zero height. Each onResume posts lazyLoad. It requests popular stations through the activity,
 * with results arriving in onChildrenLoaded or onError. It then fills the other three cards from
 * local data, building a card's content only when it has items, and loads the banners. A Google
 * medium banner falls back to a Facebook banner in the same slot, and every ad view is paused,
 * resumed and destroyed along with the fragment.
 */
package com.bravetor.radio.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment implements IActionBar, Playlist {

    /**
     * Screen width in pixels. Every size on this screen scales from a 1080 px design width, so on
     * a 720 px screen a 20 px margin becomes 720*20/1080 = 13 px.
     */
    private int width;
    /**
     * Height of each horizontal list, 370/1080 of the width: 370 px on a 1080 px screen, 246 px on
     * a 720 px screen.
     */
    private int elementSize;
    private Typeface mediumfont;
    /**
     * These cards are added in render with height 0 and only get a height and children in their
     * render*Frame method, once data exists.
     */
    private CardView lastRadiosFrame, recordsFrame, lastSongsFrame;
    /**
     * JSON array of song objects parsed from the session key "lastSongs". It is empty when the key
     * is absent or unparsable, and getLastSongs re-reads it on every call.
     */
    private JSONArray lastSongs;
    /**
     * Null until their card is built, which is why the lifecycle methods null-check each one
     * before use.
     */
    private RecyclerViewItems popularRV, lastPlayedRV, songRV, recordRv;
    /**
     * Height of every card, 404/900 of the width: a 1080 px screen gives 436320/900 = 484 px after
     * integer division.
     */
    private int menuFrameHeight;
    /**
     * Starts at -1 so the first adaptive banner load always sees an orientation change and records
     * the current one.
     */
    private int lastOrientation = -1;

    /**
     * Google ad views. Each is recreated whenever its frame is empty at load time, and each
     * frame's child count is the guard that decides whether a new ad is built.
     */
    private AdView adaptiveBannerAdView, mediumBannerAdView;
    private com.facebook.ads.AdView fbMediumBannerAdView;
    private FrameLayout adaptiveBannerAdFrame, mediumBannerAdFrame;


    /**
     * May run again on an existing fragment instance. In that case mCreated is already true, so
     * the view tree is kept and only the lists are re-pointed at the new activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on every call so sizes follow the current screen width and the stored song list is
        // re-read.
        this.initialization();
        if (mCreated) {
            if (popularRV != null) popularRV.refreshActivity(mActivity, this);
            if (lastPlayedRV != null) lastPlayedRV.refreshActivity(mActivity, this);
            if (songRV != null) songRV.refreshActivity(mActivity, this);
            if (recordRv != null) recordRv.refreshActivity(mActivity, this);
        } else {
            // The skeleton is built only once; building it again would stack a second scroll view
            // inside mContainer.
            render();
            mCreated = true;
        }
    }

    /**
     * Each resume redraws the action bar and shows the play and tab bars. It then schedules a data
     * and ad refresh, so returning from a "see more" page updates the cards.
     */
    @Override
    public void onResume() {
        super.onResume();
        renderActionBar(mActivity.getActionBr());
        // visiblePlayBar and visibleTabBar are both set to true, so the shared bars show on this
        // screen.
        mActivity.visiblePlayBar(true);
        mActivity.visibleTabBar(true);
        resumeAllBannerAds();
        // lazyLoad posts its work to the handler, so it runs after onResume returns rather than
        // inside it.
        lazyLoad();
    }

    @Override
    public void onPause() {
        // Ads are paused before the base class pauses, mirroring onResume, which resumes them
        // after super.
        pauseAllBannerAds();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Ad views and list adapters are released before super.onDestroy, while the frames still
        // exist.
        destroyAllBannerAds();
        if (popularRV != null) popularRV.onDestroy();
        if (lastPlayedRV != null) lastPlayedRV.onDestroy();
        if (songRV != null) songRV.onDestroy();
        if (recordRv != null) recordRv.onDestroy();
        super.onDestroy();
    }

    /**
     * Each helper null-checks its view, because a view only exists after a load was attempted and
     * the user is not ad-free.
     */
    private void resumeAllBannerAds() {
        resumeAdaptiveBannerAd();
        resumeMediumBannerAds();
    }
    private void resumeAdaptiveBannerAd() {
        if (adaptiveBannerAdView != null) {
            adaptiveBannerAdView.resume();
        }
    }
    /**
     * Only the Google medium view is resumed here; the Facebook fallback view gets no resume or
     * pause call.
     */
    private void resumeMediumBannerAds() {
        if (mediumBannerAdView != null) {
            mediumBannerAdView.resume();
        }

    }

    private void pauseAllBannerAds() {
        pauseAdaptiveBannerAd();
        pauseMediumBannerAds();
    }
    private void pauseAdaptiveBannerAd() {
        if (adaptiveBannerAdView != null) {
            adaptiveBannerAdView.pause();
        }
    }
    private void pauseMediumBannerAds() {
        if (mediumBannerAdView != null) {
            mediumBannerAdView.pause();
        }

    }

    private void destroyAllBannerAds() {
        destroyAdaptiveBannerAd();
        destroyMediumBannerAds();
    }
    /**
     * Also used on rotation and on load failure. Emptying the frame sets its child count to zero,
     * so the next loadGoogleAdaptiveBannerAd builds a fresh view.
     */
    private void destroyAdaptiveBannerAd() {
        if (adaptiveBannerAdView != null) {
            adaptiveBannerAdView.destroy();
        }
        if (adaptiveBannerAdFrame != null) {
            adaptiveBannerAdFrame.removeAllViews();
        }
    }
    /**
     * Destroys whichever medium banner is present, Google or the Facebook fallback, then empties
     * the shared frame.
     */
    private void destroyMediumBannerAds() {
        if (mediumBannerAdView != null) {
            mediumBannerAdView.destroy();
        }
        if (fbMediumBannerAdView != null) {
            fbMediumBannerAdView.destroy();
        }
        if (mediumBannerAdFrame != null) {
            mediumBannerAdFrame.removeAllViews();
        }
    }

    /**
     * A new Handler here binds to the looper of the calling thread; onResume runs on the main
     * thread, so the posted block runs there later.
     */
    private void lazyLoad() {
        Handler handler = new Handler();
        handler.post(()->{
            // Popular stations are requested again only until one succeeds. The other cards come
            // from local data and are refreshed on every resume.
            if (!load) getPopularRadios();
            getLastRadios();
            getLastSongs();
            getRecords();
            loadAllBannerAds();
        });
    }

    /**
     * Set true by onChildrenLoaded after popular stations arrive and reset by onError, so a failed
     * request is retried on the next resume.
     */
    private boolean load = false;

    public void initialization() {
        width = Utils.getWidthPixels(mActivity);
        // 370/1080 of the width; for example, 720 px gives 266400/1080 = 246 px.
        elementSize = (width * 370) / 1080;
        mediumfont = Utils.getBoldFont(mActivity);
        menuFrameHeight = (width * 404) / 900;
        lastSongs = new JSONArray();
        try {
            // Same parsing as getLastSongs. On a JSONException the stack trace is printed and
            // lastSongs stays an empty array.
            if (mSession.has("lastSongs")) {
                lastSongs = new JSONArray(mSession.getString("lastSongs"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cards are chained vertically with RelativeLayout BELOW rules: adaptive banner, popular
     * card, recent radios, medium banner, recent songs, records. Each view's id must be set before
     * the next view's rule reads it with getId, or that view would fall to the top.
     */
    public void render() {

        FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(containerParam);

        FrameLayout.LayoutParams scrollViewParamas = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ScrollView scrollView = new ScrollView(mActivity);
        scrollView.setLayoutParams(scrollViewParamas);
        mContainer.addView(scrollView);

        FrameLayout.LayoutParams relativeLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout relativeLayout = new RelativeLayout(mActivity);
        relativeLayout.setLayoutParams(relativeLayoutParams);
        // A ScrollView takes a single child, so every card goes into this RelativeLayout, whose
        // height wraps its content.
        scrollView.addView(relativeLayout);

        RelativeLayout.LayoutParams bannerAdaptiveAdParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 20/1080 gap below the adaptive banner frame; it remains even while the frame is empty.
        bannerAdaptiveAdParams.bottomMargin = width * 20 / 1080;
        adaptiveBannerAdFrame = new FrameLayout(mActivity);
        adaptiveBannerAdFrame.setId(R.id.discover_adaptiveBannerAd);
        adaptiveBannerAdFrame.setLayoutParams(bannerAdaptiveAdParams);
        relativeLayout.addView(adaptiveBannerAdFrame);

        // This is the only card sized at creation, since popular stations are requested on the
        // first resume.
        RelativeLayout.LayoutParams popularCardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuFrameHeight);
        popularCardParams.addRule(RelativeLayout.BELOW, adaptiveBannerAdFrame.getId());
        popularCardParams.bottomMargin = (width * 20) / 1080;


        CardView cardView = new CardView(mActivity);
        cardView.setId(R.id.discover_popular);
        cardView.setLayoutParams(popularCardParams);
        cardView.setContentDescription(mActivity.getString(R.string.POPULAR_RADIOS));
        cardView.setCardBackgroundColor(Utils.getThemeColor(mActivity, R.attr.discover_cardColor));

        // The title box is 500x120 on a 1080 design width, which is 333x80 px on a 720 px screen.
        FrameLayout.LayoutParams title = new FrameLayout.LayoutParams((width * 500) / 1080, (width * 120) / 1080);
        title.leftMargin = (width * 30) / 1080;

        TextView cardViewTitle = new TextView(mActivity);
        cardViewTitle.setLayoutParams(title);
        cardViewTitle.setGravity(Gravity.CENTER_VERTICAL);
        cardViewTitle.setText(mActivity.getString(R.string.POPULAR_RADIOS));
        // 5/8 of 0.48 is 0.3, so the title text is 30% of Utils.getUnitSize; the "see more" label
        // below uses 4/8 of 0.47, or 23.5%.
        cardViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 5.0F / 8.0F * 0.48F);
        cardViewTitle.setGravity(Gravity.CENTER_VERTICAL);
        cardViewTitle.setTextColor(Utils.getThemeColor(mActivity, R.attr.discover_cardTitleColor));
        cardViewTitle.setTypeface(mediumfont);
        cardView.addView(cardViewTitle);

        FrameLayout.LayoutParams seeAllParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (width * 120) / 1080);
        seeAllParams.gravity = Gravity.END;
        seeAllParams.rightMargin = (width * 50) / 1080;

        TextView seeAll = new TextView(mActivity);
        seeAll.setLayoutParams(seeAllParams);
        seeAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 4.0F / 8.0F * 0.47F);
        seeAll.setGravity(Gravity.CENTER_VERTICAL);
        seeAll.setTextColor(Utils.getThemeColor(mActivity, R.attr.discover_cardSeeAllTextColor));
        seeAll.setTypeface(mediumfont);
        seeAll.setText(mActivity.getString(R.string.SEE_MORE));
        // Opens the full popular stations list as a new fragment through the activity.
        seeAll.setOnClickListener(view -> {
            PopularRadiosFragment frag = new PopularRadiosFragment();
            mActivity.addFragment(frag);
        });
        cardView.addView(seeAll);

        // BOTTOM gravity puts the list under the 120/1080 title row inside the card.
        FrameLayout.LayoutParams recyclerViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, elementSize);
        recyclerViewParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        popularRV = new RecyclerViewItems(mActivity, this, 2);
        popularRV.setLayoutParams(recyclerViewParams);
        popularRV.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Every item is cast to MediaItem while copying into a typed list, so the adapter
                // must hold only MediaItems. The whole list and the tapped position go to the
                // activity, which plays the chosen item from that list.
                List<Object> objectList = popularRV.getItems();
                List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
               for(MediaBrowserCompat.MediaItem mediaItem : (List<MediaBrowserCompat.MediaItem>)(List<?>) objectList) {
                   mediaItems.add(mediaItem);
               }
               mActivity.playRadio(mediaItems, position);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });

        cardView.addView(popularRV);

        relativeLayout.addView(cardView);

        // Height 0 keeps this card hidden until getLastRadios finds played items and
        // renderLastRadiosFrame gives it menuFrameHeight.
        RelativeLayout.LayoutParams lastRadiosParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        lastRadiosParams.addRule(RelativeLayout.BELOW, cardView.getId());

        lastRadiosFrame = new CardView(mActivity);
        lastRadiosFrame.setId(R.id.discover_lastRadio);
        lastRadiosFrame.setLayoutParams(lastRadiosParams);
        lastRadiosFrame.setContentDescription(mActivity.getString(R.string.RECENLY_LISTENED_RADIOS));
        lastRadiosFrame.setCardBackgroundColor(Utils.getThemeColor(mActivity, R.attr.discover_cardColor));

        relativeLayout.addView(lastRadiosFrame);

        //Inject medium banner after lastRadioFrame
        RelativeLayout.LayoutParams bannerAdParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The frame's WRAP_CONTENT height collapses to nothing while no ad is inside, so the songs
        // card sits directly under recent radios.
        bannerAdParams.addRule(RelativeLayout.BELOW, lastRadiosFrame.getId());
        mediumBannerAdFrame = new FrameLayout(mActivity);
        mediumBannerAdFrame.setId(R.id.discover_mediumBannerAd);
        mediumBannerAdFrame.setLayoutParams(bannerAdParams);
        relativeLayout.addView(mediumBannerAdFrame);

        RelativeLayout.LayoutParams lastSongsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // Songs are anchored to the banner frame rather than to the radios card, so a loaded
        // banner pushes this card and the records card down.
        lastSongsParams.addRule(RelativeLayout.BELOW, mediumBannerAdFrame.getId());

        lastSongsFrame = new CardView(mActivity);
        lastSongsFrame.setId(R.id.discover_lastSong);
        lastSongsFrame.setLayoutParams(lastSongsParams);
        lastSongsFrame.setContentDescription(mActivity.getString(R.string.RECENLY_LISTENED_SONGS));
        lastSongsFrame.setCardBackgroundColor(Utils.getThemeColor(mActivity, R.attr.discover_cardColor));

        relativeLayout.addView(lastSongsFrame);

        // Hidden at height 0 until getRecords finds at least one record.
        RelativeLayout.LayoutParams recordsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        recordsParams.addRule(RelativeLayout.BELOW, lastSongsFrame.getId());

        recordsFrame = new CardView(mActivity);
        recordsFrame.setId(R.id.discover_record);
        recordsFrame.setLayoutParams(recordsParams);
        recordsFrame.setContentDescription(mActivity.getString(R.string.MY_RECORDS));
        recordsFrame.setCardBackgroundColor(Utils.getThemeColor(mActivity, R.attr.discover_cardColor));


        relativeLayout.addView(recordsFrame);

    }

    /**
     * The adaptive banner is handled first, including its rotation check, then the medium banner.
     */
    public void loadAllBannerAds() {
        loadGoogleAdaptiveBannerAd();
        loadGoogleMediumBannerAd();
    }

    private void loadGoogleMediumBannerAd() {
        // The ad is built only when the fragment is attached, the user is not an ad-free
        // subscriber and the frame is empty. The empty-frame check stops each resume from stacking
        // another ad.
        if(mIsAttach && !MainActivity.adFreeSubscribedUser && mediumBannerAdFrame.getChildCount() == 0) {
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerParams.gravity = Gravity.CENTER_HORIZONTAL;
            mediumBannerAdView = new AdView(mActivity);
            // MEDIUM_RECTANGLE is the standard 300x250 dp AdMob size.
            mediumBannerAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mediumBannerAdView.setLayoutParams(bannerParams);
            mediumBannerAdView.setAdUnitId(mActivity.getString(R.string.ADMOB_APP_DISCOVER_MEDIUM_BANNER_ID));
            mediumBannerAdFrame.addView(mediumBannerAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mediumBannerAdView.loadAd(adRequest);

            // The listener is attached after loadAd has been issued; this early return only skips
            // that step when the view already reports a listener.
            if (mediumBannerAdView.getAdListener() != null) return;
            mediumBannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The margin is added only on success, so the gap below the slot appears only
                    // when an ad actually shows. It is 20 px at a width of 1080.
                    FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams) mediumBannerAdView.getLayoutParams();
                    bannerParams.bottomMargin = (width * 20) / 1080;
                    mediumBannerAdView.setLayoutParams(bannerParams);
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // On failure the Google view is released and the frame emptied before the
                    // Facebook banner is placed in the same frame.
                    mediumBannerAdView.destroy();
                    mediumBannerAdFrame.removeAllViews();
                    loadFacebookBannerAd();
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
        }
    }

    /**
     * Called only from the Google failure callback, so it does not repeat the attached, ad-free or
     * empty-frame checks. Its width comes from a dimension resource and its height is fixed at 250
     * by RECTANGLE_HEIGHT_250.
     */
    private void loadFacebookBannerAd() {
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.facebook_bannner_with), ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerParams.gravity = Gravity.CENTER;
        fbMediumBannerAdView = new com.facebook.ads.AdView(mActivity, mActivity.getString(R.string.FACEBOOK_MEDIUM_BANNER_ID), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        fbMediumBannerAdView.setLayoutParams(bannerParams);
        fbMediumBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the frame is emptied, so the next resume finds zero children and tries
                // the Google medium banner again.
                fbMediumBannerAdView.destroy();
                mediumBannerAdFrame.removeAllViews();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Like the Google medium banner, it gains its bottom margin only once an ad is
                // shown.
                FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams) fbMediumBannerAdView.getLayoutParams();
                bannerParams.bottomMargin = (width * 20) / 1080;
                fbMediumBannerAdView.setLayoutParams(bannerParams);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // The view is placed in the frame before loadAd, so the ad can lay out as soon as it
        // arrives.
        mediumBannerAdFrame.addView(fbMediumBannerAdView);
        fbMediumBannerAdView.loadAd();
    }

    /**
     * An adaptive banner's size depends on the current width. On rotation the old banner is
     * destroyed and its frame emptied, so the guard below builds one sized for the new
     * orientation.
     */
    private void loadGoogleAdaptiveBannerAd() {
        if (lastOrientation != Utils.getOrientation(mActivity)) {
            lastOrientation = Utils.getOrientation(mActivity);
            // On the first call the view is still null, so this only clears the frame.
            destroyAdaptiveBannerAd();
        }

        // Same three conditions as the medium banner, so a banner already showing in the current
        // orientation is reused.
        if(mIsAttach && !MainActivity.adFreeSubscribedUser && adaptiveBannerAdFrame.getChildCount() == 0) {
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerParams.gravity = Gravity.CENTER_HORIZONTAL;
            adaptiveBannerAdView = new AdView(mActivity);
            adaptiveBannerAdView.setAdSize(Utils.getGoogleAdaptiveBannerAdSize(mActivity));
            adaptiveBannerAdView.setLayoutParams(bannerParams);
            adaptiveBannerAdView.setAdUnitId(mActivity.getString(R.string.ADMOB_APP_DISCOVER_ADAPTIVE_BANNER_ID));
            adaptiveBannerAdFrame.addView(adaptiveBannerAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adaptiveBannerAdView.loadAd(adRequest);

            if (adaptiveBannerAdView.getAdListener() != null) return;
            adaptiveBannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load empties the frame, so the next resume builds and requests a
                    // new adaptive banner.
                    destroyAdaptiveBannerAd();
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
        }
    }


    /**
     * Called from getLastRadios only when the card has no children. It grows the card from 0 to
     * menuFrameHeight with a 20/1080 bottom margin and adds the title, the "see more" link and the
     * list.
     */
    private void renderLastRadiosFrame() {
        RelativeLayout.LayoutParams lastRadiosParams = (RelativeLayout.LayoutParams) lastRadiosFrame.getLayoutParams();
        lastRadiosParams.height = menuFrameHeight;
        lastRadiosParams.bottomMargin = (width * 20) / 1080;
        lastRadiosFrame.setLayoutParams(lastRadiosParams);

        // Title and "see more" sizes match the popular card, so all cards line up.
        FrameLayout.LayoutParams title = new FrameLayout.LayoutParams((width * 500) / 1080, (width * 120) / 1080);

        title.leftMargin = (width * 30) / 1080;

        TextView cardViewTitle = new TextView(mActivity);
        cardViewTitle.setLayoutParams(title);
        cardViewTitle.setGravity(Gravity.CENTER_VERTICAL);
        cardViewTitle.setText(mActivity.getString(R.string.RECENLY_LISTENED_RADIOS));
        cardViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 5.0F / 8.0F * 0.48F);
        cardViewTitle.setGravity(Gravity.CENTER_VERTICAL);
        cardViewTitle.setTextColor(Utils.getThemeColor(mActivity, R.attr.discover_cardTitleColor));
        cardViewTitle.setTypeface(mediumfont);
        lastRadiosFrame.addView(cardViewTitle);

        FrameLayout.LayoutParams seeAllParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (width * 120) / 1080);
        seeAllParams.gravity = Gravity.END;
        seeAllParams.rightMargin = (width * 50) / 1080;

        TextView seeAll = new TextView(mActivity);
        seeAll.setLayoutParams(seeAllParams);
        seeAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 4.0F / 8.0F * 0.47F);
        seeAll.setGravity(Gravity.CENTER_VERTICAL);
        seeAll.setTextColor(Utils.getThemeColor(mActivity, R.attr.discover_cardSeeAllTextColor));
        seeAll.setTypeface(mediumfont);
        seeAll.setText(mActivity.getString(R.string.SEE_MORE));
        // Opens the full list of recently played stations.
        seeAll.setOnClickListener(view -> {
            LastPlayedChannelsFragment frag = new LastPlayedChannelsFragment();
            mActivity.addFragment(frag);
        });
        lastRadiosFrame.addView(seeAll);

        FrameLayout.LayoutParams recyclerViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, elementSize);
        recyclerViewParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // Uses the same layout mode value as popularRV.
        lastPlayedRV = new RecyclerViewItems(mActivity, this, 2);
        lastPlayedRV.setLayoutParams(recyclerViewParams);
        lastPlayedRV.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Every item is cast to MediaItem here too, and the whole list goes to the
                // activity with the tapped position.
                List<Object> objectList = lastPlayedRV.getItems();
                List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
                for(MediaBrowserCompat.MediaItem mediaItem : (List<MediaBrowserCompat.MediaItem>)(List<?>) objectList) {
                    mediaItems.add(mediaItem);
                }
                mActivity.playRadio(mediaItems, position);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
        lastRadiosFrame.addView(lastPlayedRV);

    }

    /**
     * Built only by getLastSongs when the card has no children. The steps match the radios card,
     * but the list holds JSON song objects instead of media items.
     */
    private void renderLastSongsFrame() {
        RelativeLayout.LayoutParams lastSongsParams = (RelativeLayout.LayoutParams) lastSongsFrame.getLayoutParams();
        lastSongsParams.height = menuFrameHeight;
        lastSongsParams.bottomMargin = (width * 20) / 1080;
        lastSongsFrame.setLayoutParams(lastSongsParams);

        FrameLayout.LayoutParams title = new FrameLayout.LayoutParams((width * 500) / 1080, (width * 120) / 1080);

        title.leftMargin = (width * 30) / 1080;

        TextView cardViewTitle = new TextView(mActivity);
        cardViewTitle.setLayoutParams(title);
        cardViewTitle.setGravity(Gravity.CENTER_VERTICAL);
        cardViewTitle.setText(mActivity.getString(R.string.RECENLY_LISTENED_SONGS));
        cardViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 5.0F / 8.0F * 0.48F);
        cardViewTitle.setGravity(Gravity.CENTER_VERTICAL);
        cardViewTitle.setTextColor(Utils.getThemeColor(mActivity, R.attr.discover_cardTitleColor));
        cardViewTitle.setTypeface(mediumfont);
        lastSongsFrame.addView(cardViewTitle);

        FrameLayout.LayoutParams seeAllParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (width * 120) / 1080);
        seeAllParams.gravity = Gravity.END;
        seeAllParams.rightMargin = (width * 50) / 1080;

        TextView seeAll = new TextView(mActivity);
        seeAll.setLayoutParams(seeAllParams);
        seeAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 4.0F / 8.0F * 0.47F);
        seeAll.setGravity(Gravity.CENTER_VERTICAL);
        seeAll.setTextColor(Utils.getThemeColor(mActivity, R.attr.discover_cardSeeAllTextColor));
        seeAll.setTypeface(mediumfont);
        seeAll.setText(mActivity.getString(R.string.SEE_MORE));
        seeAll.setOnClickListener(view -> {
            // Opens the full list of recently heard songs.
            LastPlayedSongsFragment frag = new LastPlayedSongsFragment();
            mActivity.addFragment(frag);
        });
        lastSongsFrame.addView(seeAll);

        FrameLayout.LayoutParams recyclerViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, elementSize);
        recyclerViewParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // This list is built with mode 3 and is filled with JSONObject items from the session, not
        // MediaItems.
        songRV = new RecyclerViewItems(mActivity, this, 3);
        songRV.setLayoutParams(recyclerViewParams);
        songRV.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The tapped item is cast to JSONObject and handed to the activity's YouTube
                // dialog, which relies on getLastSongs filling this list only with objects.
                mActivity.openYoutubeDialog((JSONObject) songRV.getItem(position));
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
        lastSongsFrame.addView(songRV);

    }


    /**
     * Built by getRecords when the card is empty. getRecords can clear it again, in which case
     * this runs once more on the next non-empty load.
     */
    private void renderRecordsFrame() {
        RelativeLayout.LayoutParams recordsParams = (RelativeLayout.LayoutParams) recordsFrame.getLayoutParams();
        recordsParams.height = menuFrameHeight;
        recordsParams.bottomMargin = (width * 20) / 1080;
        recordsFrame.setLayoutParams(recordsParams);

        FrameLayout.LayoutParams title = new FrameLayout.LayoutParams((width * 500) / 1080, (width * 120) / 1080);

        title.leftMargin = (width * 30) / 1080;

        TextView cardViewTitle = new TextView(mActivity);
        cardViewTitle.setLayoutParams(title);
        cardViewTitle.setGravity(Gravity.CENTER_VERTICAL);
        cardViewTitle.setText(mActivity.getString(R.string.MY_RECORDS));
        cardViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 5.0F / 8.0F * 0.48F);
        cardViewTitle.setGravity(Gravity.CENTER_VERTICAL);
        cardViewTitle.setTextColor(Utils.getThemeColor(mActivity, R.attr.discover_cardTitleColor));
        cardViewTitle.setTypeface(mediumfont);
        recordsFrame.addView(cardViewTitle);

        FrameLayout.LayoutParams seeAllParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (width * 120) / 1080);
        seeAllParams.gravity = Gravity.END;
        seeAllParams.rightMargin = (width * 50) / 1080;

        TextView seeAll = new TextView(mActivity);
        seeAll.setLayoutParams(seeAllParams);
        seeAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(mActivity) * 4.0F / 8.0F * 0.47F);
        seeAll.setGravity(Gravity.CENTER_VERTICAL);
        seeAll.setTextColor(Utils.getThemeColor(mActivity, R.attr.discover_cardSeeAllTextColor));
        seeAll.setTypeface(mediumfont);
        seeAll.setText(mActivity.getString(R.string.SEE_MORE));
        seeAll.setOnClickListener(view -> {
            // Opens the full records list.
            RecordsFragment frag = new RecordsFragment();
            mActivity.addFragment(frag);
        });
        recordsFrame.addView(seeAll);

        FrameLayout.LayoutParams recyclerViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, elementSize);
        recyclerViewParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // Built with mode 4; its items are MediaItems from MediaItemHelper.getRecordMediaItems.
        recordRv = new RecyclerViewItems(mActivity, this, 4);
        recordRv.setLayoutParams(recyclerViewParams);
        recordRv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Records are played through the same playRadio path as stations: the full list
                // plus the tapped position.
                List<Object> objectList = recordRv.getItems();
                List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
                for(MediaBrowserCompat.MediaItem mediaItem : (List<MediaBrowserCompat.MediaItem>)(List<?>) objectList) {
                    mediaItems.add(mediaItem);
                }
                mActivity.playRadio(mediaItems, position);

            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });

        recordsFrame.addView(recordRv);

    }

    /**
     * Asynchronous. A loading dialog is shown and the popular stations id is pushed onto the
     * activity's media stack, and the answer returns through onChildrenLoaded or onError.
     */
    private void getPopularRadios() {
        mActivity.showLoadingDialog();
        mActivity.addMediaItemToStack("__POPULAR_STATIONS__");

    }

    /**
     * The empty case differs from the other cards. Height is set back to 0 and all children are
     * removed, so the card disappears when the last record goes and is rebuilt once a record
     * exists.
     */
    public void getRecords() {

        List<MediaBrowserCompat.MediaItem> recordMediaItems = MediaItemHelper.getRecordMediaItems(mActivity);
        if (recordMediaItems.size() == 0) {
            Utils.setViewHeight(recordsFrame, 0);
            recordsFrame.removeAllViewsInLayout();
            return;
        }

        // Zero children means the card is not yet built, or was cleared by the empty case above.
        if (recordsFrame.getChildCount() == 0) renderRecordsFrame();

        List<MediaBrowserCompat.MediaItem> shownRecords = recordMediaItems;
        // At most 20 records are shown. With 35, subList(0, 20) passes items 0 to 19, as a view
        // onto the original list rather than a copy.
        if(recordMediaItems.size() > 20) {
            shownRecords = recordMediaItems.subList(0, 20);
        }
        recordRv.setAllData(shownRecords);
    }

    /**
     * On an empty list this returns without collapsing the card, so a card that was already shown
     * keeps its previous items.
     */
    public void getLastRadios() {
        List<MediaBrowserCompat.MediaItem> lastPlayedMediaItems = MediaItemHelper.getLastPlayedMediaItems(mActivity);
        // If no station was ever played, the card stays at height 0 and lastPlayedRV stays null.
        if (lastPlayedMediaItems.size() == 0) return;
        if (lastRadiosFrame.getChildCount() == 0) renderLastRadiosFrame();

        List<MediaBrowserCompat.MediaItem> shownRadios = lastPlayedMediaItems;
        // Capped at 20 like the records list; for example, 25 played stations show the first 20.
        if(lastPlayedMediaItems.size() > 20) {
            shownRadios = lastPlayedMediaItems.subList(0, 20);
        }
        lastPlayedRV.setAllData(shownRadios);
    }

    /**
     * Re-parses the session string on every call, so songs stored while another screen was open
     * appear on return. An empty array leaves the card as it was.
     */
    public void getLastSongs() {
        try {
            lastSongs = new JSONArray();
            if (mSession.has("lastSongs")) {
                lastSongs = new JSONArray(mSession.getString("lastSongs"));
            }
            if (lastSongs.length() == 0) return;
            if (lastSongsFrame.getChildCount() == 0) {
                renderLastSongsFrame();
            }
            List<JSONObject> allLastSongs = new ArrayList<>();
            for (int i = 0; i < lastSongs.length(); i++) {
                // Each array element is cast to JSONObject; a JSONException from get or from
                // parsing ends the refresh with only a printed stack trace.
                allLastSongs.add((JSONObject) lastSongs.get(i));
            }
            List<JSONObject> shownSongs = allLastSongs;
            // The same 20-item cap applies to songs.
            if(allLastSongs.size() > 20) {
                shownSongs = allLastSongs.subList(0, 20);
            }
            songRV.setAllData(shownSongs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The action bar draws its default layout; this screen adds no buttons of its own.
     */
    @Override
    public void renderActionBar(ActionBar actionBr) {
        actionBr.render();
    }

    /**
     * Only the popular stations id is handled. A null result returns before load is set, so the
     * next resume requests the list again.
     */
    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        if (parentId.equals("__POPULAR_STATIONS__")) {
            if (children == null) {
                return;
            }

            popularRV.setAllData(children);
            // Set only after the data reaches the list, which stops lazyLoad from re-requesting
            // popular stations.
            load = true;
        }
    }

    /**
     * Closes the dialog opened by getPopularRadios and clears load so the next resume retries.
     */
    @Override
    public void onError(String message) {
        mActivity.dismisLoadingDialog();
        load = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing beyond the base state is saved; data is rebuilt from the session and media
        // helpers on resume.
        super.onSaveInstanceState(outState);
    }

    /**
     * This screen ignores favorite, play, stop and record events; its lists are refreshed by
     * lazyLoad on resume instead.
     */
    @Override
    public void onFavoriteChange(String mediaId, boolean favorite) {

    }

    @Override
    public void onRadioPlay(String mediaId) {

    }

    @Override
    public void onRadioStop(String mediaId) {

    }

    @Override
    public void onRadioStartRecord(String mediaId) {

    }

}
