/*
 * Checks the ad consent dialog. It shows on each start until a choice is saved. Choosing the
 * ad-free version starts the ad_free_subs subscription purchase, and choosing non-personalised ads
 * stores the choice and hides the form on later starts.
 */
package com.bravetor.radio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.bravetor.radio.RadioTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ConsentTest extends RadioTestCase {

    /**
     * Returns the decor view of the first showing dialog that contains the consent title, or null.
     */
    private static View consentForm() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.getWindow().getDecorView();
            if (dialog.isShowing() && texts(view).contains("Reklam tercihiniz")) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void formShowsUntilAChoiceIsStoredAndAdFreeStartsTheSubscription() {
        FakeBillingService billing = FakeBillingService.register(app, false);
        MainActivity a = startMain();
        waitUntil("consent form", () -> consentForm() != null);
        click(consentForm(), "Reklamsız sürüm");
        run();
        assertEquals(Arrays.asList("subs:ad_free_subs"), billing.buyRequests);
        // The purchase flow is started with request code 32459.
        assertEquals(32459, shadowOf(a).getLastIntentSenderRequest().requestCode);

        mainController.recreate();
        waitUntil("consent form again", () -> consentForm() != null);
        click(consentForm(), "Kişiselleştirilmemiş reklamlar");
        run();
        assertNull(consentForm());

        mainController.recreate();
        // Waiting for billing first shows that the form stays hidden because of the stored choice,
        // not because billing has yet to answer.
        waitUntil("billing", () -> !MainActivity.adFreeSubscribedUser);
        run();
        assertNull(consentForm());
    }
}
