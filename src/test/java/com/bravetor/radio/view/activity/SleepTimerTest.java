/*
 * Checks the sleep timer, started from the main menu and then from the player's more popup. With
 * the minutes picker at 0 the toast announces 2 minutes, and after 30 simulated seconds the
 * remaining time shows 01:30. Cancelling removes the countdown, and three more minutes pass
 * without the activity finishing or the service stopping itself. Confirming the dialog again
 * announces 5 minutes, after which the activity finishes and the service has stopped itself.
 */
package com.bravetor.radio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.PopupMenu;

import com.bravetor.radio.R;
import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.view.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SleepTimerTest extends ScreenTestCase {

    @Test
    public void timerCountsDownAndExitsOrIsCancelled() {
        play("Pop", "Hit Radyo");
        a.onBackPressed();
        run();
        tap(root, a.getString(R.string.desc_acc_menu));
        run();
        click(root, a.getString(R.string.SLEEP_MODE));
        run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker minutes = find(dialog.getWindow().getDecorView(), v -> v instanceof NumberPicker);
        // Picker position 0 yields the 2-minute timer asserted in the toast below.
        minutes.setValue(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        assertEquals("2 " + a.getString(R.string.TIME_STOPED_ALERT), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 2 minutes minus the 30 simulated seconds leaves 01:30 in the remaining-time label.
        assertTrue(texts(root).contains(a.getString(R.string.REMAINING_TIME) + ": 01:30"));
        // The player's own countdown may read 01:29 or 01:30 at this point, so both are accepted.
        assertTrue(texts(root).stream().anyMatch(t -> t.matches("01:(29|30)")));

        sleepDialogFromPlayer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run();
        // The pattern matches any text ending in 01:dd, so this checks that both the label and the
        // player countdown are gone.
        assertFalse(texts(root).stream().anyMatch(t -> t.matches(".*01:\\d\\d")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(a.isFinishing() || shadowOf(service).isStoppedBySelf());

        sleepDialogFromPlayer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        assertEquals("5 " + a.getString(R.string.TIME_STOPED_ALERT), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        run();
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Opens the timer dialog through the player's more popup by firing its sleepMode item, not
     * through the main menu.
     */
    private AlertDialog sleepDialogFromPlayer() {
        tap(root, a.getString(R.string.desc_acc_more));
        run();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.sleepMode, 0);
        run();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
