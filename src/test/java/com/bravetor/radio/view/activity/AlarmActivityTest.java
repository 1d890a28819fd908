/*
 * Follows an alarm from scheduling to the AlarmActivity screen using Robolectric's AlarmManager
 * shadow. An alarm is added, its scheduled PendingIntent is fired by hand, the radio plays on the
 * main screen, and the started AlarmActivity is built from the recorded intent. The snooze path
 * reschedules five minutes ahead, and the daily path reschedules one day on and opens the app when
 * the panel is swiped up. Both paths end with the alarm service stopping itself.
 */
package com.bravetor.radio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bravetor.radio.AlarmTestCase;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

public class AlarmActivityTest extends AlarmTestCase {

    @Test
    public void onceAlarmPlaysItsRadioAndSnoozes() throws Exception {
        View main = startMain().getWindow().getDecorView();
        addAlarm(later(2), "ONCE");
        // The tests take entry 1 of scheduled() as this alarm's play intent.
        fire(scheduled().get(1));
        waitUntil("the alarm's radio", () -> texts(main).toString().contains("Hadise"));
        AlarmActivity alarm = showAlarm();
        View screen = alarm.getWindow().getDecorView();
        assertTrue(texts(screen).contains(hhmm(Calendar.getInstance())));
        // After firing, the only action scheduled(1) reports is the simple notification.
        assertEquals(Arrays.asList("INTENT_ACTION_ALARM_NOTIFICATION_SIMPLE"), scheduled(1));

        // The expected snooze time is taken before the click; the 2 s tolerance below covers the
        // time the click takes.
        long snoozed = System.currentTimeMillis() + 5 * 60000;
        click(screen, "5 dakika ertele");
        run();
        assertEquals("Alarm 5 dakika sonra çalacak", ShadowToast.getTextOfLatestToast());
        assertTrue(alarm.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        ScheduledAlarm snooze = scheduled().get(1);
        assertEquals("INTENT_ACTION_ALARM_SNOOZE", shadowOf(snooze.operation).getSavedIntent().getAction());
        assertTrue(Math.abs(snooze.triggerAtTime - snoozed) < 2000);
    }

    @Test
    public void dailyAlarmRingsAgainNextDayAndSwipeUpOpensApp() throws Exception {
        startMain();
        Calendar at = later(0);
        addAlarm(at, "EVERY_DAY", 0, 1, 2, 3, 4, 5, 6);
        ScheduledAlarm play = scheduled().get(1);
        // An alarm set with later(0) is scheduled one day on, so the test expects it to be counted
        // as already passed.
        assertEquals(at.getTimeInMillis() + AlarmManager.INTERVAL_DAY, play.triggerAtTime);
        fire(play);
        AlarmActivity alarm = showAlarm();
        // Firing a daily alarm schedules the next one a further day ahead.
        assertEquals(play.triggerAtTime + AlarmManager.INTERVAL_DAY, scheduled().get(1).triggerAtTime);

        SlidingUpPanelLayout panel = all(alarm.getWindow().getDecorView(), SlidingUpPanelLayout.class).get(0);
        float x = panel.getWidth() / 2f, y = panel.getHeight() * 0.8f;
        // Presses at 80% of the panel's height, moves up to the top in ten steps, then releases at
        // the top.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            panel.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x, y - i * y / 10, 0));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x, 0, 0));
        // Advances up to 60 frames of 16 ms, calling computeScroll each time so the panel settles,
        // and stops once the activity is finishing.
        for (int i = 0; i < 60 && !alarm.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alarm.isFinishing());
        run();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private AlarmActivity showAlarm() {
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(AlarmActivity.class, shown).setup().get();
    }
}
