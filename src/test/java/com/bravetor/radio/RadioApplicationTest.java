/*
 * Checks that RadioApplication stores its first-open time once and reports mcc and mnc as
 * analytics user properties. The UserProperties shadow replaces FirebaseAnalytics.setUserProperty
 * and records each name and value in a static map. The test calls onCreate again after changing
 * the shadow telephony state and compares that map each time.
 */
package com.bravetor.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadioApplicationTest.UserProperties.class)
public class RadioApplicationTest {

    @Implements(FirebaseAnalytics.class)
    public static class UserProperties {
        /**
         * The map is static so the test can read what the shadow recorded. Later calls overwrite
         * the same keys.
         */
        static final Map<String, String> set = new HashMap<>();

        @Implementation
        protected void setUserProperty(String name, String value) {
            set.put(name, value);
        }
    }

    @Test
    public void recordsTheFirstOpenOnceAndTheOperatorsMccAndMnc() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RadioApplication);
        long firstOpen = Session.getLong(app, Session.APP_FIRST_OPEN);
        assertTrue(firstOpen > 0);

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setNetworkOperator("28601");
        UserProperties.set.clear();
        // A second onCreate must leave the stored first-open time unchanged.
        app.onCreate();
        assertEquals(firstOpen, Session.getLong(app, Session.APP_FIRST_OPEN));
        // The operator string is split after its third digit: "28601" gives 286 and 01.
        assertEquals(Map.of("mcc", "286", "mnc", "01"), UserProperties.set);

        // With a CDMA phone and a ready SIM, the values come from the SIM operator instead:
        // "310260" gives 310 and 260, and both keys are overwritten.
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimOperator("310260");
        app.onCreate();
        assertEquals(Map.of("mcc", "310", "mnc", "260"), UserProperties.set);
    }
}
