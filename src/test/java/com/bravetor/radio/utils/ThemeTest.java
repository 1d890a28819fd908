/*
 * Switches through six themes from the main menu while a station plays and sleep mode runs. Each
 * choice must restart MainActivity with the matching style while the sleep timer and the current
 * song survive. Each pass ends the old activity by hand, builds the new one from the restart
 * intent and replaces the shared a and root fields, so the next pass drives the new screen.
 */
package com.bravetor.radio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.bravetor.radio.R;
import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ThemeTest extends ScreenTestCase {

    @Test
    public void eachThemeAppliesAfterTheRestartKeepingSleepTimeAndSong() {
        play("Pop", "Hit Radyo");
        a.onBackPressed();
        run();
        // Sleep time is 10 here, and the later check of more than nine minutes left reads it as
        // minutes.
        a.startSleepMode(10);
        ActivityController<MainActivity> controller = mainController;
        // Each pair holds the label shown in the theme dialog and the style the restarted activity
        // must use.
        int[][] themes = {{R.string.COSMOS_THEME, R.style.CosmosTheme}, {R.string.LIGHT_THEME, R.style.LightTheme},
                {R.string.BLUE_THEME, R.style.BlueTheme}, {R.string.PINK_THEME, R.style.PinkTheme},
                {R.string.DARK_THEME, R.style.DarkTheme}, {R.string.SUNSET_THEME, R.style.SunsetTheme}};
        for (int[] theme : themes) {
            tap(root, a.getString(R.string.desc_acc_menu));
            run();
            click(root, a.getString(R.string.SELECT_THEME));
            run();
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), a.getString(theme[0]));
            assertTrue(a.isFinishing());
            Intent restart = shadowOf(a).getNextStartedActivity();
            // The old activity only marks itself finishing, so its lifecycle is ended here before
            // the new activity is made.
            controller.pause().stop().destroy();

            controller = Robolectric.buildActivity(MainActivity.class, restart).create();
            a = controller.get();
            root = a.getWindow().getDecorView();
            assertEquals(theme[1], (int) shadowOf(a).callGetThemeResId());
            assertTrue(a.getmIsOnOpenSleepMode());
            assertTrue(a.getSleepModeRemainingTime() > 9 * 60 * 1000);
            // Any of three artist prefixes is accepted, since the playing song can differ between
            // passes.
            assertTrue(texts(root).stream().anyMatch(t -> t.startsWith("Hadise - ") || t.startsWith("Mustafa Sandal - ")
                    || t.startsWith("Kenan Doğulu - ")));
            // Finishes the lifecycle so the menu can be tapped in the next pass.
            controller.start().postCreate(null).resume().visible();
            run();
        }
    }
}
