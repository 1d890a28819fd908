/*
 * Runs MainActivity against FakeBillingService to check the ad-free subscription. One test starts
 * a purchase from the menu and from a premium deep link, checking the buy request and request code
 * 32459. It then shows that a returned purchase carrying the fixed signature leaves the user
 * unsubscribed. The other test has billing report an owned subscription and checks the flag,
 * AdMob's status, the stored purchase time, the absence of ad views on the discover screen and the
 * subscribed text in the menu.
 */
package com.bravetor.radio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bravetor.radio.R;
import com.bravetor.radio.RadioTestCase;
import com.bravetor.radio.business.remote.AdMob;
import com.bravetor.radio.business.session.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class PremiumTest extends RadioTestCase {

    @Test
    public void menuAndDeepLinkStartTheSubscriptionAndAnUnverifiedPurchaseIsRefused() {
        FakeBillingService billing = FakeBillingService.register(app, false);
        MainActivity a = startMain();
        View root = a.getWindow().getDecorView();
        // register set the flag to true, so waiting for false means billing has answered and found
        // no subscription.
        waitUntil("billing", () -> !MainActivity.adFreeSubscribedUser);
        tap(root, a.getString(R.string.desc_acc_menu));
        run();
        click(root, "ExampleRadio Premium");
        assertEquals(Arrays.asList("subs:ad_free_subs"), billing.buyRequests);
        // The activity launched the buy intent with this request code. The same code is passed to
        // onActivityResult below so the result reaches the purchase handler.
        assertEquals(32459, shadowOf(a).getLastIntentSenderRequest().requestCode);

        // The purchase JSON is valid, but the flag stays false and the activity keeps running, so
        // this signed-but-unverified purchase is refused.
        a.onActivityResult(32459, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
                FakeBillingService.purchase(app.getPackageName())).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertFalse(MainActivity.adFreeSubscribedUser);
        assertFalse(a.isFinishing());

        MainActivity linked = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("androturkradio://action?type=premium"))).setup().get();
        // buyRequests belongs to the one registered stub, so the deep-linked activity's request is
        // its second entry.
        waitUntil("subscription from the link", () -> billing.buyRequests.size() == 2);
        assertEquals(32459, shadowOf(linked).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void ownedAdFreeSubscriptionHidesAds() {
        FakeBillingService.register(app, true);
        MainActivity a = startMain();
        View root = a.getWindow().getDecorView();
        waitUntil("billing", () -> Session.getSession(app).has("userSubscribedTime"));
        assertTrue(MainActivity.adFreeSubscribedUser);
        assertTrue(AdMob.getAdFeeSubscribedStatus());
        // The stored value is purchaseTime from the purchase JSON, written as a decimal string.
        assertEquals(String.valueOf(FakeBillingService.PURCHASE_TIME), Session.getSession(app).getString("userSubscribedTime"));

        click(root, "Keşfet");
        waitUntil("discover", () -> texts(root).contains("Popüler radyolar"));
        assertEquals(0, AdsTest.adViews(root).size());
        tap(root, a.getString(R.string.desc_acc_menu));
        run();
        assertTrue(texts(root).contains(a.getString(R.string.BILLING_SUBSCRIBED_TEXT) + " 349"));
    }
}
