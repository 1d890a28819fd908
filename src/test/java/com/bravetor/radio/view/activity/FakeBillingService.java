/*
 * Stands in for the Play Store billing service in Robolectric tests. register clears static
 * billing and ad state, then tells the shadow application to hand back this stub whenever
 * something binds with the billing BIND intent aimed at com.android.vending. Once the stub is
 * bound, getPurchases reports one ad_free_subs subscription only when the instance was built with
 * ownsAdFree and the type asked for is "subs". getBuyIntent records each request as type:sku in
 * buyRequests and returns a pending intent. The other calls answer 0 or null.
 */
package com.bravetor.radio.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.bravetor.radio.business.remote.AdMob;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Play Store's in-app billing service, bound in place of the real one: it owns "ad_free_subs" only when a
 * test says so, and answers a purchase with a buy intent.
 */
public class FakeBillingService extends IInAppBillingService.Stub {
    /**
     * Computed once, when the class loads: ten days (10 × 86,400,000 ms) before that moment. Every
     * purchase string and the userSubscribedTime assertion therefore see the same value.
     */
    static final long PURCHASE_TIME = System.currentTimeMillis() - 10 * 86400000L;
    /**
     * Package-private so tests in this package can read it. Entries look like "subs:ad_free_subs".
     * Each register call creates a fresh instance, so the list starts empty for every test.
     */
    final List<String> buyRequests = new ArrayList<>();
    private final Application app;
    private final boolean ownsAdFree;

    private FakeBillingService(Application app, boolean ownsAdFree) {
        this.app = app;
        this.ownsAdFree = ownsAdFree;
    }

    /** Also forgets what billing settled in an earlier test of this JVM (static state). */
    public static FakeBillingService register(Application app, boolean ownsAdFree) {
        // Set to true before billing answers. PremiumTest waits for it to turn false as the sign
        // that the purchase query has run.
        MainActivity.adFreeSubscribedUser = true;
        // Drops the AdMob singleton and resets its cached status to -1, so the next access
        // rebuilds them instead of reusing a result from an earlier test.
        ReflectionHelpers.setStaticField(AdMob.class, "instance", null);
        ReflectionHelpers.setStaticField(AdMob.class, "adFeeSubscribedStatus", -1);
        FakeBillingService service = new FakeBillingService(app, ownsAdFree);
        // The intent is matched on action and package. Binding it yields this stub under the given
        // ComponentName.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), service);
        return service;
    }

    /**
     * Builds the purchase JSON for one ad_free_subs subscription. PremiumTest also sends this same
     * string back to the activity as a purchase result.
     */
    static String purchase(String packageName) {
        return "{\"orderId\":\"GPA.1\",\"packageName\":\"" + packageName + "\",\"productId\":\"ad_free_subs\",\"purchaseTime\":"
                + PURCHASE_TIME + ",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"autoRenewing\":true}";
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
        Bundle bundle = new Bundle();
        // Any type other than "subs", and any instance registered without ownsAdFree, gets an
        // empty bundle with no purchase lists.
        if (ownsAdFree && "subs".equals(type)) {
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(purchase(packageName))));
            // The signature list matches the data list index by index. Its single entry is fixed
            // and is the same value PremiumTest returns with the purchase.
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("c2lnbmF0dXJl")));
        }
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        buyRequests.add(type + ":" + sku);
        Bundle bundle = new Bundle();
        // The pending intent uses request code 0 and flags 0. The test checks the request code the
        // activity passes when it launches this intent, not this one.
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent("buy"), 0));
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Returns 0 for every type and API version.
        return 0;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extras) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        return null;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String token) {
        return 0;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> skus, String sku, String type, String payload) {
        return null;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload, Bundle extras) {
        return null;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle extras) {
        return null;
    }
}
