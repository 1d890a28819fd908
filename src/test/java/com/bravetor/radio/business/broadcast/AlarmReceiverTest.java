/*
 * Drives the alarm broadcast receiver through the alarm test base. Alarms are added, the receiver
 * is fired with one of three action names for an alarm id, and the tests then check the
 * notifications on the "alarm" channel, the scheduled alarms and any started activity. One test
 * turns an upcoming one-time alarm off from its notification. The other covers a custom-day alarm
 * that is not due today, two snoozed alarms, and an every-day alarm whose stored snooze time
 * belongs to the previous day.
 */
package com.bravetor.radio.business.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bravetor.radio.AlarmTestCase;
import com.bravetor.radio.utils.AlarmHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AlarmReceiverTest extends AlarmTestCase {

    /**
     * The actions the receiver is fired with: play the alarm, show the upcoming-alarm notice, and
     * show the snoozed-alarm notice.
     */
    private static final String PLAY = "INTENT_ACTION_ALARM_SIMPLE", NOTIFY = "INTENT_ACTION_ALARM_NOTIFICATION_SIMPLE",
            NOTIFY_SNOOZE = "INTENT_ACTION_ALARM_NOTIFICATION_SNOOZE";

    @Test
    public void upcomingAlarmNotificationTurnsItOff() throws Exception {
        startMain();
        Calendar at = later(0);
        at.add(Calendar.MINUTE, 30);
        addAlarm(at, "ONCE");
        // Ids follow the order in which alarms are added, starting at 1, as the later ids 2 to 4
        // assume.
        fire(1, NOTIFY);
        Notification upcoming = notifications().get(0);
        assertEquals("Yaklaşan alarm: " + hhmm(at), upcoming.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kapat", upcoming.actions[0].title.toString());

        // The notice's first action, "Kapat", must remove the notice, cancel everything scheduled
        // and leave the alarm listed as off ("Kapalı").
        upcoming.actions[0].actionIntent.send();
        run();
        assertTrue(notifications().isEmpty());
        assertTrue(scheduled().isEmpty());
        openAlarms();
        assertTrue(texts(root).contains("Kapalı"));
    }

    @Test
    public void receiverBranches() throws Exception {
        startMain();
        Calendar now = later(0);
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // This alarm rings only on tomorrow's weekday, so neither a notice nor a play firing today
        // may show anything or start an activity.
        addAlarm(now, "CUSTOM", AlarmHelper.getDayOfWeek(tomorrow));
        fire(1, NOTIFY);
        fire(1, PLAY);
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        AlarmHelper.setSnoozeAlarm(app, addAlarm(now, "EVERY_DAY", 0, 1, 2, 3, 4, 5, 6));
        AlarmHelper.setSnoozeAlarm(app, addAlarm(now, "ONCE"));
        // Alarms 2 and 3 are both snoozed. Each snooze notice is shown and its first action is
        // sent.
        for (int id = 2; id <= 3; id++) {
            fire(id, NOTIFY_SNOOZE);
            notifications().get(0).actions[0].actionIntent.send();
            run();
        }
        // Afterwards the every-day alarm is scheduled again for both its notice and its play,
        // while the one-time alarm has nothing left to schedule.
        assertEquals(Arrays.asList(NOTIFY, PLAY), scheduled(2));
        assertTrue(scheduled(3).isEmpty());
        fire(2, PLAY);
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("id", 0));

        Calendar soon = (Calendar) now.clone();
        soon.add(Calendar.MINUTE, 30);
        // The snooze time is one day before the alarm plus 300000 ms (five minutes), so it is a
        // snooze left over from yesterday. The notice must still show the regular time.
        JSONObject snoozedYesterday = addAlarm(soon, "EVERY_DAY", 0, 1, 2, 3, 4, 5, 6)
                .put("snoozeTime", soon.getTimeInMillis() - AlarmManager.INTERVAL_DAY + 300000);
        AlarmHelper.updateAlarmFromSession(app, snoozedYesterday);
        fire(4, NOTIFY);
        assertEquals("Yaklaşan alarm: " + hhmm(soon), notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Keeps only notifications on the "alarm" channel, so other notifications the app posts are
     * not counted.
     */
    private List<Notification> notifications() {
        List<Notification> alarms = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("alarm".equals(n.getChannelId())) {
                alarms.add(n);
            }
        }
        return alarms;
    }
}
