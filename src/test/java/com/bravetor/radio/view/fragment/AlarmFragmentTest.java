/*
 * Drives the alarm screens through the UI and checks what the shadow AlarmManager holds
 * afterwards. addAlarm walks the empty list, the no-radio warning, every repeat option, a radio
 * search and the time pickers, then checks the toast, the list row and two scheduled alarms.
 * editAlarm changes an existing alarm's hour, its repeat and its on/off switch, checking the
 * schedule after each change. leavingWithChangesAsksToDiscard checks that closing an unchanged
 * editor returns without a prompt, while closing after picking a radio asks whether to discard the
 * changes.
 */
package com.bravetor.radio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.bravetor.radio.AlarmTestCase;
import com.bravetor.radio.view.NumberPicker;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

public class AlarmFragmentTest extends AlarmTestCase {

    @Test
    public void addAlarm() throws Exception {
        openAlarms();
        assertTrue(texts(root).contains("Henüz alarm yok"));
        tap(root, "Alarm ekle");
        run();
        assertTrue(texts(root).toString(), texts(root).contains("Alarm ekle"));

        tap(root, "Kaydet");
        run();
        // Saving without a radio shows a warning, which is the dialog's second text.
        assertEquals("Lütfen bir radyo seçin.", texts(dialog().getWindow().getDecorView()).get(1));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        chooseRepeat("Her gün");
        assertTrue(texts(root).contains("Her gün"));
        chooseRepeat("Pazartesi - Cuma");
        assertTrue(texts(root).contains("Pzt - Cum"));
        chooseRepeat("Özel");
        // Özel starts from the Monday to Friday days just chosen. Clicking Perşembe and Cuma
        // clears those two, which leaves Pzt, Sal, Çar.
        click(dialog().getWindow().getDecorView(), "Perşembe");
        click(dialog().getWindow().getDecorView(), "Cuma");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run();
        assertTrue(texts(root).contains("Pzt, Sal, Çar"));
        chooseRepeat("Bir kez");
        assertTrue(texts(root).contains("Bir kez"));
        // Ends on Her gün so the saved alarm repeats daily, matching the INTERVAL_DAY check below.
        chooseRepeat("Her gün");

        click(root, "Radyo");
        run();
        all(root, EditText.class).get(0).setText("Hit");
        waitUntil("search results", () -> texts(root).contains("Hit Radyo"));
        click(root, "Hit Radyo");
        run();
        assertTrue(texts(root).contains("Hit Radyo"));

        // The alarm time is set two hours ahead by scrolling the hour and minute pickers to it.
        Calendar at = later(2);
        scroll(all(root, NumberPicker.class).get(0), at.get(Calendar.HOUR_OF_DAY));
        scroll(all(root, NumberPicker.class).get(1), at.get(Calendar.MINUTE));
        // The preview sentence is the text just before the "Tekrar" label.
        assertEquals("Alarm 2 saat sonra çalacak", texts(root).get(texts(root).indexOf("Tekrar") - 1));
        tap(root, "Kaydet");
        run();

        assertEquals("Alarm 2 saat sonra çalacak", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(root).toString(), texts(root).contains("Her gün | Alarm 2 saat sonra çalacak"));
        assertTrue(texts(root).contains(hhmm(at)));
        // Two alarms are scheduled: index 1 fires at the chosen time and repeats daily, and index
        // 0 fires 3,600,000 ms (one hour) earlier.
        ScheduledAlarm play = scheduled().get(1);
        assertEquals(at.getTimeInMillis(), play.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, play.interval);
        assertEquals(at.getTimeInMillis() - 3600000, scheduled().get(0).triggerAtTime);
    }

    @Test
    public void editAlarm() throws Exception {
        startMain();
        Calendar at = later(1);
        addAlarm(at, "EVERY_DAY", 0, 1, 2, 3, 4, 5, 6);
        openAlarms();
        click(root, hhmm(at));
        run();
        Calendar moved = (Calendar) at.clone();
        // The alarm was one hour ahead and is moved two more hours, so the toast reads 1 + 2 = 3
        // hours.
        moved.add(Calendar.HOUR_OF_DAY, 2);
        scroll(all(dialog().getWindow().getDecorView(), NumberPicker.class).get(0), moved.get(Calendar.HOUR_OF_DAY));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run();
        assertEquals("Alarm 3 saat sonra çalacak", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(root).contains(hhmm(moved)));
        assertEquals(moved.getTimeInMillis(), scheduled().get(1).triggerAtTime);

        click(root, hhmm(moved));
        run();
        // The neutral button on a row's dialog opens the full editor, titled "Alarmı düzenle".
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        run();
        assertTrue(texts(root).contains("Alarmı düzenle"));
        chooseRepeat("Bir kez");
        tap(root, "Kaydet");
        run();
        assertTrue(texts(root).contains("Bir kez | Alarm 3 saat sonra çalacak"));
        // Bir kez schedules without repetition, so the interval is 0.
        assertEquals(0, scheduled().get(1).interval);

        SwitchButton onOff = all(root, SwitchButton.class).get(0);
        onOff.performClick();
        run();
        assertTrue(texts(root).contains("Kapalı"));
        // Switching off removes every scheduled alarm. Switching on restores the trigger at the
        // moved time.
        assertTrue(scheduled().isEmpty());
        onOff.performClick();
        run();
        assertTrue(texts(root).contains("Bir kez | Alarm 3 saat sonra çalacak"));
        assertEquals(moved.getTimeInMillis(), scheduled().get(1).triggerAtTime);
    }

    @Test
    public void leavingWithChangesAsksToDiscard() throws Exception {
        startMain();
        Calendar at = later(1);
        addAlarm(at, "ONCE");
        openAlarms();
        openEditor(at);
        // With nothing changed, İptal goes straight back to the alarm list without asking.
        tap(root, "İptal");
        run();
        assertTrue(texts(root).contains("Alarm"));

        openEditor(at);
        pickRockEkspresAndClose();
        assertEquals("Yaptığınız değişiklikler kaydedilmeyecek.", texts(dialog().getWindow().getDecorView()).get(1));
        // Confirming the discard keeps the saved radio, Hit Radyo, and drops the picked Rock
        // Ekspres.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run();
        assertTrue(texts(root).contains("Hit Radyo"));
        assertFalse(texts(root).contains("Rock Ekspres"));

        tap(root, "Alarm ekle");
        run();
        pickRockEkspresAndClose();
        // A new, unsaved alarm with a radio chosen also asks before closing.
        assertTrue(dialog().isShowing());
        assertEquals("Yaptığınız değişiklikler kaydedilmeyecek.", texts(dialog().getWindow().getDecorView()).get(1));
    }

    /** Picks Rock Ekspres as the alarm's radio, then taps close. */
    private void pickRockEkspresAndClose() {
        click(root, "Radyo");
        run();
        all(root, EditText.class).get(0).setText("Rock");
        waitUntil("search results", () -> texts(root).contains("Rock Ekspres"));
        click(root, "Rock Ekspres");
        run();
        tap(root, "İptal");
        run();
    }

    private void openEditor(Calendar at) {
        click(root, hhmm(at));
        run();
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        run();
    }

    private void chooseRepeat(String item) {
        click(root, "Tekrar");
        run();
        click(dialog().getWindow().getDecorView(), item);
        run();
    }

    /**
     * Starts a smooth scroll, then advances the main looper in 16 ms frames, calling computeScroll
     * on each so the scroll makes progress. It stops when the value is reached or after 300
     * frames, about 4.8 simulated seconds. It does not assert anything, so a picker that falls
     * short is only caught by the caller's later checks.
     */
    private static void scroll(NumberPicker picker, int value) {
        picker.smoothScrollToPosition(value);
        for (int i = 0; i < 300 && picker.getValue() != value; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            picker.computeScroll();
        }
    }
}
