/*
 * Drives MainActivity through Robolectric to check back-button handling and the accelerometer
 * listener's lifecycle. The first test moves from categories to a genre's stations to the expanded
 * player, then checks that each back press undoes one level. It also checks that the first press
 * on the top screen only shows a toast and that exit needs a second press in quick succession. The
 * second test checks that a row tapped while the activity is stopped still opens its fragment
 * after resume, and that destroying the activity leaves no sensor listener registered.
 */
package com.bravetor.radio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.bravetor.radio.R;
import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.view.fragment.PrivacyPolicyFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends ScreenTestCase {

    @Test
    public void backPopsScreensCollapsesThePlayerAndExitsOnASecondPress() throws Exception {
        // Seeds the session with a last-played list holding station 2 before the activity starts.
        session().put("lastPlayedChannels", "[" + station("2", "Hit Radyo") + "]");
        MainActivity a = startMain();
        View root = a.getWindow().getDecorView();
        waitUntil("categories", () -> texts(root).contains("Pop"));
        click(root, "Rock");
        waitUntil("stations", () -> texts(root).contains("Rock Ekspres"));
        click(root, "Hit Radyo");
        settle(a);
        // Tapping a station expands the player panel. The first back press must collapse it, not
        // leave the station list.
        assertEquals(PanelState.EXPANDED, panel(a).getPanelState());
        a.onBackPressed();
        settle(a);
        assertEquals(PanelState.COLLAPSED, panel(a).getPanelState());
        run();
        assertTrue(texts(root).contains("Rock Ekspres"));

        a.onBackPressed();
        waitUntil("categories again", () -> !texts(root).contains("Rock Ekspres") && texts(root).contains("Caz"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // On the top screen, the first press only warns with a toast.
        a.onBackPressed();
        assertEquals("Radyo'dan çıkmak için tekrar geriye basın.", ShadowToast.getTextOfLatestToast());
        // Lets 2,100 ms pass. The press after that still only warns (isFinishing stays false), so
        // the exit window is shorter than 2.1 s, and only an immediate further press finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void stoppedScreenStillOpensATappedRowAndLeavesNoSensorBehind() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer with the shadow SensorManager so the activity has a sensor to
        // listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity a = startMain();
        View root = a.getWindow().getDecorView();
        tap(root, a.getString(R.string.desc_acc_menu));
        run();
        mainController.pause().stop();
        click(root, a.getString(R.string.CONFIDENTIALITY_AGREEMENT));
        run();
        mainController.start().resume();
        run();
        assertTrue(a.getCurrentFragment() instanceof PrivacyPolicyFragment);

        // A listener is present while the activity is alive. Destroying the activity must remove
        // all of them.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        mainController.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
