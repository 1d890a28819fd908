/*
 * Plays a station, opens the side menu and taps each row. Every tap is checked through the Intent
 * that Robolectric records as started. The test also covers the forever-mode switch and its
 * session flag, the battery row collapsing after a result, the privacy WebView, and the close
 * button stopping the service and finishing.
 */
package com.bravetor.radio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.bravetor.radio.R;
import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.business.session.Session;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;

public class MenuFragmentTest extends ScreenTestCase {

    @Test
    public void menuRowsDoTheirWork() {
        play("Pop", "Hit Radyo");
        a.onBackPressed();
        run();
        tap(root, a.getString(R.string.desc_acc_menu));
        run();
        // The version value is expected as the text right after the VERSION label in on-screen
        // order.
        assertEquals("1.0", texts(root).get(texts(root).indexOf(a.getString(R.string.VERSION)) + 1));

        // Sharing wraps an ACTION_SEND inside a chooser, so the inner Intent is read from
        // EXTRA_INTENT. Contact is unwrapped the same way.
        Intent share = tap(R.string.SHARE);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(a.getString(R.string.RECOMMEND) + "\nhttp://share.example/sonara", send.getStringExtra(Intent.EXTRA_TEXT));

        Intent instagram = tap(R.string.follow_us_on_instagram);
        assertEquals("http://instagram.com/_u/exampleradio", instagram.getDataString());
        // Setting the package makes the Instagram link open in that app rather than in any
        // browser.
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("market://details?id=com.bravetor.radio", tap(R.string.RATE_ON_GOOGLE_PLAY).getDataString());
        Intent mail = tap(R.string.CONTACT_US).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@exampleradio.example", mail.getData().getSchemeSpecificPart());

        SwitchButton forever = find(root, v -> v instanceof SwitchButton);
        assertTrue(forever.isChecked());
        // The switch starts checked. Clicking its row turns it off, and after that the session's
        // isFocusOpen reads true.
        click(root, a.getString(R.string.PLAYING_FOREVER_MODE));
        run();
        assertFalse(forever.isChecked());
        assertTrue(Session.getSession(a).getBoolean("isFocusOpen"));

        Intent battery = tap(R.string.BATTERY_SAVE_PERMISSION);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:com.bravetor.radio", battery.getDataString());
        View batteryRow = find(root, v -> v.getId() == R.id.menu_item_battery_save);
        // Handing RESULT_OK back for the battery request collapses that row to height 0.
        shadowOf(a).receiveResult(battery, Activity.RESULT_OK, null);
        run();
        assertEquals(0, batteryRow.getLayoutParams().height);

        click(root, a.getString(R.string.CONFIDENTIALITY_AGREEMENT));
        run();
        WebView page = find(a.getCurrentFragment().getView(), v -> v instanceof WebView);
        assertEquals("https://app.example/privacy/", shadowOf(page).getLastLoadedUrl());
        a.onBackPressed();
        run();

        tap(root, a.getString(R.string.desc_acc_close_app));
        run();
        // Closing the app must both stop the service itself and finish the activity.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(a.isFinishing());
    }

    /**
     * Clicks the row named by the string resource and drains pending work. It then takes the next
     * started activity from Robolectric's queue, which is null if the row started none. Taking it
     * removes it, so each call sees only its own row's Intent.
     */
    private Intent tap(int row) {
        click(root, a.getString(row));
        run();
        return shadowOf(a).getNextStartedActivity();
    }
}
