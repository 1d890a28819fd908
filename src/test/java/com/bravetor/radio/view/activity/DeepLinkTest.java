/*
 * Opens MainActivity from outside intents. A premium deep link must start the ad_free_subs
 * purchase, a share link must open the system chooser, and a notification intent must open its url
 * extra. Billing is answered by a fake in-app billing service bound through Robolectric, which
 * records each call so the test can see the purchase request.
 */
package com.bravetor.radio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import com.android.vending.billing.IInAppBillingService;
import com.bravetor.radio.ScreenTestCase;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class DeepLinkTest extends ScreenTestCase {

    @Test
    public void premiumLinkStartsTheSubscriptionAndShareLinkTheChooser() {
        List<String> asked = new ArrayList<>();
        // The fake store returns this PendingIntent as its buy screen, and the test expects its
        // IntentSender to be launched.
        PendingIntent buy = PendingIntent.getActivity(app, 0, new Intent("store.BUY"), 0);
        storeAnswers(asked, buy);
        startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("androturkradio://action?type=premium")));
        waitUntil("purchase", () -> shadowOf(a).getLastIntentSenderRequest() != null);
        assertEquals(buy.getIntentSender(), shadowOf(a).getLastIntentSenderRequest().intentSender);
        assertTrue(asked.contains("getBuyIntent ad_free_subs subs"));

        shadowOf(a).clearNextStartedActivities();
        // newIntent sends the share link to the running activity instead of a fresh one.
        mainController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("androturkradio://action?type=share")));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void notificationWithUrlOpensIt() {
        startMain(new Intent(app, MainActivity.class).putExtra(MainActivity.KEY_INTENT_TYPE,
                MainActivity.VALUE_INTENT_TYPE_NOTIFICATION).putExtra("url", "https://www.example.com/haber"));
        // The url extra is opened in a view intent.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/haber", view.getDataString());
    }

    /** A store that owns nothing and hands out the buy screen. */
    private void storeAnswers(List<String> asked, PendingIntent buy) {
        // queryLocalInterface returns a proxy, so the billing code's interface lookup gets the
        // fake in process.
        Binder store = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                Binder binder = this;
                return (IInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{IInAppBillingService.class}, (proxy, method, args) -> {
                            // Records the method name, plus args[2] and args[3] when there are
                            // more than three arguments, e.g. getBuyIntent ad_free_subs subs.
                            asked.add(method.getName() + (args != null && args.length > 3 ? " " + args[2] + " " + args[3] : ""));
                            // Integer results are 0, the billing API's OK code.
                            if (method.getReturnType() == int.class) {
                                return 0;
                            }
                            // Every Bundle result carries empty purchase lists, so nothing is
                            // owned, together with the buy intent.
                            if (method.getReturnType() == Bundle.class) {
                                Bundle answer = new Bundle();
                                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
                                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                                answer.putParcelable("BUY_INTENT", buy);
                                return answer;
                            }
                            // Other methods, such as asBinder, get the binder back.
                            return binder;
                        });
            }
        };
        // Binding to the store's billing intent now connects to this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
    }
}
