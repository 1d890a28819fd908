/*
 * Exercises ads for a user without the ad-free subscription: AdMob banners, interstitial, native
 * and rewarded ads, Facebook fallback banners and the record reward. Views are found by walking
 * the view tree, and the internal state of AdMob, fragments and views is read through
 * ReflectionHelpers by field name, so renaming those fields breaks the test. Native ads are handed
 * over by calling a request's listener directly through deliver, while failures come from letting
 * the ad SDK time out with no network.
 */
package com.bravetor.radio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetor.radio.R;
import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.business.remote.AdMob;
import com.bravetor.radio.business.remote.AdRequestList;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.view.PlayBarArtView;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.fragment.DiscoverFragment;
import com.bravetor.radio.view.fragment.FavoriteFragment;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsTest extends ScreenTestCase {

    /**
     * Collects views depth first: a matching view is added and its children are not searched, and
     * other ViewGroups are searched child by child. The same list is filled and returned.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Counts both AdMob and Facebook banner views in the tree.
     */
    static List<View> adViews(View root) {
        List<View> ads = new ArrayList<>();
        ads.addAll(find(root, AdView.class, new ArrayList<>()));
        ads.addAll(find(root, com.facebook.ads.AdView.class, new ArrayList<>()));
        return ads;
    }

    /** The Discover and Favorites screens that fell back to a Facebook banner. */
    private static int facebookFallbacks(FragmentManager manager) {
        // Recurses into child fragment managers, so nested Discover or Favorites screens are
        // counted too.
        int count = 0;
        for (Fragment f : manager.getFragments()) {
            if ((f instanceof DiscoverFragment || f instanceof FavoriteFragment)
                    && ReflectionHelpers.getField(f, "fbMediumBannerAdView") != null) {
                count++;
            }
            count += facebookFallbacks(f.getChildFragmentManager());
        }
        return count;
    }

    private static AdLoader nativeLoader(MainActivity a) {
        return ReflectionHelpers.getField(AdMob.getAdMob(a), "adLoader");
    }

    private static List<?> nativeQueue(MainActivity a) {
        return ReflectionHelpers.getField(AdMob.getAdMob(a), "requestList");
    }

    /**
     * The fake billing service is registered with false, and the wait confirms that the app saw no
     * subscription before categories load.
     */
    private void startUnpaid() {
        FakeBillingService.register(app, false);
        startMain(new Intent());
        waitUntil("billing and categories", () -> !MainActivity.adFreeSubscribedUser && texts(root).contains("Pop"));
    }

    private void playHitRadyo() {
        click(root, "Pop");
        waitUntil("stations", () -> texts(root).contains("Hit Radyo"));
        click(root, "Hit Radyo");
        waitUntil("song title", () -> texts(root).toString().contains("Hadise"));
    }

    @Test
    public void unpaidUserRequestsEveryAdAndTheScreensOutliveTheirFailure() throws Exception {
        Session.getSession(app).put("favorites", "[{\"id\":\"1\"},{\"id\":\"2\"},{\"id\":\"4\"}]");
        startUnpaid();
        assertFalse(AdMob.getAdFeeSubscribedStatus());
        click(root, "Keşfet");
        // Categories and Discover together show three banners; Favorites, with three saved ids,
        // brings the total to five.
        waitUntil("banners of categories and discover", () -> adViews(root).size() == 3);
        click(root, "Favoriler");
        waitUntil("banners of favorites", () -> adViews(root).size() == 5);
        for (View ad : adViews(root)) {
            assertTrue(((AdView) ad).isLoading());
        }
        click(root, "Kategoriler");
        playHitRadyo();
        InterstitialAd interstitial = ReflectionHelpers.getField(a, "mInterstitialAd");
        assertTrue(interstitial.isLoading());
        assertTrue(nativeLoader(a).isLoading());
        PlayBarArtView art = find(root, v -> v instanceof PlayBarArtView);
        // needNativeAd turns false once the song's cover is shown.
        waitUntil("the song's cover", () -> !art.getNeedNativeAd());
        click(a.getPlayBar(), "Hit Radyo");
        settle(a);
        // The expanded player asks for an ad anew when the station changes.
        Object before = ReflectionHelpers.getField(art, "adRequestList");
        tap(root, a.getString(R.string.desc_acc_next));
        waitUntil("a new ad request", () -> ReflectionHelpers.getField(art, "adRequestList") != before);
        // The new request is queued in AdMob's request list.
        assertTrue(nativeQueue(a).contains(ReflectionHelpers.getField(art, "adRequestList")));
        // With both requests served, the player shows the newer ad.
        Object first = ReflectionHelpers.getField(art, "adRequestList");
        tap(root, a.getString(R.string.desc_acc_next));
        waitUntil("another ad request", () -> ReflectionHelpers.getField(art, "adRequestList") != first);
        FakeNativeAd older = new FakeNativeAd(), newer = new FakeNativeAd();
        // The older request's ad is destroyed once the newer one arrives, and only the newer ad is
        // bound, exactly once.
        deliver(first, older);
        deliver(ReflectionHelpers.getField(art, "adRequestList"), newer);
        assertTrue(older.destroyed);
        assertEquals(1, newer.bound);

        tap(root, a.getString(R.string.desc_acc_record));
        run();
        // Asking for a rewarded ad here lets its failure toast be checked after the timeout.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.GET_THE_CHANCE_TO_WIN_A_RECORD));

        // With no network every ad fails once the SDK's 60 s timeout passes on the main looper.
        for (int s = 0; s < 61; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
        run();
        // After the failures, Discover and Favorites each hold a Facebook banner and no banners
        // are left in the tree. Every loader is idle and the native queue is empty.
        assertEquals(2, facebookFallbacks(a.getSupportFragmentManager()));
        assertEquals(0, adViews(root).size());
        assertEquals(a.getString(R.string.NOT_FOUND_REWARDED_AD), ShadowToast.getTextOfLatestToast());
        assertFalse(interstitial.isLoading());
        assertFalse(nativeLoader(a).isLoading());
        assertTrue(nativeQueue(a).isEmpty());

        // Two back presses leave the player and the station list so that Rock can be chosen.
        a.onBackPressed();
        settle(a);
        a.onBackPressed();
        run();
        click(root, "Rock");
        waitUntil("rock stations and a new native batch",
                () -> texts(root).contains("Radyo Rock Zamanı") && nativeLoader(a).isLoading());
        // Ads that arrive for the short station list are announced at the row they take.
        RecyclerViewItems stations = find(a.getContainer(), v -> v instanceof RecyclerViewItems);
        List<Integer> inserted = new ArrayList<>();
        stations.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        deliver(ReflectionHelpers.getField(stations, "adRequestList"), new FakeNativeAd());
        // With a short list, the ad goes in as the last row: four items after the insert would
        // give one insertion starting at 3.
        assertEquals(Arrays.asList(stations.getAdapter().getItemCount() - 1), inserted);
    }

    /** The ads SDK hands the request its ad. */
    private void deliver(Object request, FakeNativeAd ad) {
        ((AdRequestList) request).getNativeAdListener().onLoad(Arrays.asList(ad));
        // run lets the work started by onLoad finish before the caller asserts.
        run();
    }

    @Test
    public void rewardAddsOneRecordToTheAllowance() {
        startUnpaid();
        playHitRadyo();
        tap(root, a.getString(R.string.desc_acc_record));
        run();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Three records are left before the reward.
        assertTrue(texts(dialog).contains("3 " + a.getString(R.string.RECORDS_LEFT)));
        click(dialog, a.getString(R.string.GET_THE_CHANCE_TO_WIN_A_RECORD));

        // Calls the rewarded listener as the SDK would, with one record as the reward.
        MobileAds.getRewardedVideoAdInstance(a).getRewardedVideoAdListener().onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "record";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
        run();
        // The reward adds its amount to amountRecord, so 3 becomes 4, and the open dialog shows
        // the new count.
        assertEquals(4, Session.getSession(app).getInt("amountRecord"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("4 " + a.getString(R.string.RECORDS_LEFT)));
    }
}
