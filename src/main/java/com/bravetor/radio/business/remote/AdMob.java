/*
 * Queues native-ad requests from callers and serves them from a cache of UnifiedNativeAd objects
 * that one shared AdLoader fills in batches. A request waits in the queue until the ad-free status
 * is known. Once the user is known not to be ad-free, the front request is served from the cache
 * if it holds ads. Otherwise a batch of defaultLoadSize ads is loaded, and the front request is
 * served when the batch counts as finished. Each served request starts the next queued one, and
 * once the user is marked ad-free the queue is cleared and new requests are ignored.
 */
package com.bravetor.radio.business.remote;

import android.content.Context;

import com.bravetor.radio.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AdMob {
    private static AdMob instance;
    private Context context;
    private static int adFeeSubscribedStatus = -1;// check user is subscribed for ad free or not, -1:not yet checked
    // 1:user is subscribed
    // 0: user is not subscribed

    private int defaultLoadSize = 3;

    /**
     * Cache of loaded ads, handed out from the front in the order they arrived.
     */
    private LinkedList<UnifiedNativeAd> list;
    /**
     * Pending requests, served first in, first out.
     */
    private LinkedList<AdRequestList> requestList;
    private AdLoader adLoader;
    private int loadCount = -1;//We have to load ad count of {defaultLoadSize} size, -1 means ad is not loading

    private AdMob(Context context) {
        this.context = context;
        list = new LinkedList<>();
        requestList = new LinkedList<>();
    }

    /**
     * Keeps the Context from the first call; contexts passed on later calls are ignored.
     */
    public static AdMob getAdMob(Context context) {
        if (instance == null)
            instance = new AdMob(context);
        return instance;
    }

    /**
     * Records the status, then restarts the queue so that requests which waited while the status
     * was -1 start being served; for ad-free users the queue is cleared first, so the pop finds
     * nothing.
     */
    public void setIsAdFreeSubscribedUser(boolean isAdFree) {
        if (isAdFree) {
            adFeeSubscribedStatus = 1;
            requestList.clear();
        } else {
            adFeeSubscribedStatus = 0;
        }
        popAdRequestStack();
    }

    public static boolean getAdFeeSubscribedStatus() {
        return adFeeSubscribedStatus == 1;
    }

    /**
     * Takes the front request and passes its size and listener to the private getNativeAds, which
     * appends an equal request at the back and calls loadAds unless the user is ad-free; with one
     * queued request the order is unchanged.
     */
    private void popAdRequestStack() {
        if (requestList.size() == 0)
            return;
        AdRequestList list = requestList.removeFirst();
        getNativeAds(list.getAdSize(), list.getNativeAdListener());
    }

    /**
     * Ignored for ad-free users, and only queued while the status is -1, so
     * setIsAdFreeSubscribedUser must be called before such a request is served.
     */
    public synchronized void getNativeAds(AdRequestList adRequestList) {
        //if user is subscribed then do not load ads
        if (adFeeSubscribedStatus == 1) {
            return;
        } else if (adFeeSubscribedStatus == -1) {
            requestList.add(adRequestList);
        } else {
            requestList.add(adRequestList);
            loadAds();
        }
    }

    private synchronized void getNativeAds(int adSize, NativeAdListener nativeAdListener) {
        //if user is subscribed then do not load ads
        if (adFeeSubscribedStatus == 1) {
            return;
        }
        AdRequestList adRequestList = new AdRequestList(adSize, nativeAdListener);
        if (adFeeSubscribedStatus == -1) {
            requestList.add(adRequestList);
        } else {
            requestList.add(adRequestList);
            loadAds();
        }
    }

    /**
     * Returns at once while a batch is counting; a built adLoader together with loadCount other
     * than -1 marks that state.
     */
    private synchronized void loadAds() {

        if (adLoader != null && loadCount != -1)//ad loading is already started
            return;

        // An empty cache starts a new batch; otherwise the front request is served from the cache
        // at once, and both callers add a request just before, so the queue is not empty here.
        if (getSize() == 0) {
            loadCount = 0;
            adLoader = new AdLoader.Builder(context, context.getResources().getString(R.string.ADMOB_APP_NATIVE_ID))
                    .forUnifiedNativeAd(unifiedNativeAd -> {
                        list.addLast(unifiedNativeAd);
                        // After a batch was marked idle, its later ads are only cached.
                        if (loadCount != -1 && ++loadCount == defaultLoadSize) { //loading done
                            loadCount = -1;
                            if (!requestList.isEmpty()) {
                                sendNativeAds(requestList.removeFirst());
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // When no ad has loaded, every queued request is discarded and loading
                            // is marked idle, so the next request starts a new batch or takes the
                            // batch's later ads from the cache.
                            if (isEmpty()) {
                                requestList.clear();
                                loadCount = -1;
                            } else if (loadCount != -1) {
                                loadCount += 1;
                                if (loadCount == defaultLoadSize) { //loading done
                                    loadCount = -1;
                                    if (!requestList.isEmpty()) {
                                        sendNativeAds(requestList.removeFirst());
                                    }
                                }
                            }
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();
            adLoader.loadAds(new AdRequest.Builder().build(), defaultLoadSize);
        } else {
            sendNativeAds(requestList.removeFirst());
        }
    }

    /**
     * Serves one request, then moves on to the next queued one.
     */
    private void sendNativeAds(AdRequestList adRequestList) {
        if (adRequestList == null)
            return;
        // With an empty cache the request is also put back at the end of the queue.
        if (isEmpty())
            requestList.add(adRequestList);
        // An inactive request gets no ads and leaves the cache untouched.
        if (adRequestList.getActive()) {
            int size = adRequestList.getAdSize();

            // Hands over at most the cached count: asking for 5 with 3 cached delivers 3 and
            // empties the cache, while asking for 2 leaves 1 for the next request.
            if (size > getSize())
                size = getSize();
            List<UnifiedNativeAd> unifiedNativeAds = new ArrayList<UnifiedNativeAd>();
            for (int i = 0; i < size; i++) {
                unifiedNativeAds.add(list.removeFirst());
            }
            adRequestList.getNativeAdListener().onLoad(unifiedNativeAds);
        }
        popAdRequestStack();
    }

    public boolean isEmpty() {
        return list.size() == 0;
    }

    public int getSize() {
        return list.size();
    }
}
