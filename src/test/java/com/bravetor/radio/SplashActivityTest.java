/*
 * Checks the launch path. The launcher intent resolves to SplashActivity, which starts
 * MainActivity after its delay or on a touch. MainActivity opens on the categories tab with four
 * stored favourites and on the favourites tab with five. Lists and names come from StubServer.
 */
package com.bravetor.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bravetor.radio.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

public class SplashActivityTest extends ScreenTestCase {

    @Test
    public void launcherSplashOpensMainScreenOnCategoriesUntilFiveFavourites() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // Nothing has started at 1900 ms, and 200 ms more starts MainActivity, so the splash delay
        // falls between 1.9 and 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity tapped = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A touch-down starts MainActivity at once, without the delay.
        tapped.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Session values are JSON array strings. Four favourite ids keep the categories tab
        // selected.
        session().put("lastPlayedChannels", "[" + station("2", "Hit Radyo") + "]");
        session().put("favorites", "[{\"id\":\"1\"},{\"id\":\"3\"},{\"id\":\"5\"},{\"id\":\"7\"}]");
        startService();
        // Reuses the intent the splash sent, so MainActivity starts as it does from the launcher.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        View root = a.getWindow().getDecorView();
        waitUntil("categories", () -> texts(root).contains("Pop"));
        assertTrue(texts(root).containsAll(List.of("Keşfet", "Kategoriler", "Favoriler", "Hit Radyo")));
        assertEquals("Kategoriler", selectedTab(a));
        // The menu button is found by its content description.
        assertNotNull(labelled(root, a.getString(R.string.desc_acc_menu)));
        assertTrue(panel(a).getPanelHeight() > 0);

        // A fifth favourite makes the next MainActivity open on the favourites tab, which lists
        // stations from StubServer.
        session().put("favorites", "[{\"id\":\"1\"},{\"id\":\"3\"},{\"id\":\"5\"},{\"id\":\"7\"},{\"id\":\"9\"}]");
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        View root2 = again.getWindow().getDecorView();
        waitUntil("favourites", () -> texts(root2).contains("Türkü Radyo"));
        assertEquals("Favoriler", selectedTab(again));
    }
}
