/*
 * Helpers for alarm tests. openAlarms opens the alarm screen through the menu and keeps its decor
 * view in root. alarm builds an alarm as JSON, and addAlarm also stores it through AlarmHelper.
 * The scheduled and fire methods read Robolectric's shadow AlarmManager, match its broadcasts by
 * intent action and int "id" extra, and deliver a chosen one before running the app's follow-up
 * work.
 */
package com.bravetor.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.bravetor.radio.utils.AlarmHelper;
import com.bravetor.radio.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Alarm screens and broadcasts, reached from the menu. */
public abstract class AlarmTestCase extends RadioTestCase {

    /**
     * The decor view of the main activity, set by openAlarms. It is null until openAlarms has run.
     */
    protected View root;

    protected void openAlarms() {
        // Reuses a MainActivity that is already running; otherwise it starts the service and the
        // activity first.
        if (mainController == null) {
            startMain();
        }
        root = mainController.get().getWindow().getDecorView();
        tap(root, "Menü");
        // run after each click lets the next screen's views exist before they are looked up by
        // text.
        run();
        click(root, "Alarm");
        run();
    }

    /** Now plus the hours, to the minute, taken early enough in a minute for a test to stay in it. */
    protected static Calendar later(int hours) throws InterruptedException {
        // Waits in 100 ms steps while the second is past 50, which leaves at least ten seconds
        // before the minute read below goes stale.
        while (Calendar.getInstance().get(Calendar.SECOND) > 50) {
            Thread.sleep(100);
        }
        Calendar at = Calendar.getInstance();
        // add carries over into the date, so 23:40 plus 2 hours gives 01:40 on the next day.
        // Seconds and milliseconds are zeroed because the JSON keeps only the hour and minute.
        at.add(Calendar.HOUR_OF_DAY, hours);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    /** Stores an alarm with Hit Radyo (id 2) as the app's editor does. */
    protected JSONObject addAlarm(Calendar at, String type, int... days) throws JSONException {
        JSONObject alarm = alarm(at, type, days);
        AlarmHelper.addAlarm(app, alarm);
        return alarm;
    }

    protected static JSONObject alarm(Calendar at, String type, int... days) throws JSONException {
        // Days keep the order given. No days give an empty array.
        JSONArray jDays = new JSONArray();
        for (int day : days) {
            jDays.put(day);
        }
        // The radio url reads Constants.URL, which the @Before method of RadioTestCase sets, so
        // this must run after that setup.
        return new JSONObject()
                .put("clock", new JSONObject().put("hour", at.get(Calendar.HOUR_OF_DAY))
                        .put("minute", at.get(Calendar.MINUTE)))
                .put("repeat", new JSONObject().put("type", type).put("days", jDays))
                .put("radio", new JSONObject().put("id", "2").put("title", "Hit Radyo").put("imageUrl", "IMAGE_DEFAULT")
                        .put("url", Constants.URL + "stream/2"))
                .put("vibrate", true)
                .put("active", true);
    }

    protected List<ScheduledAlarm> scheduled() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The AlarmManager delivers the alarm now; the app runs what it starts. */
    protected void fire(ScheduledAlarm alarm) {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        run();
    }

    /** Fires the scheduled broadcast of the alarm id with the action. */
    protected void fire(int id, String action) {
        for (ScheduledAlarm alarm : scheduled()) {
            // An intent without an "id" extra reads as 0 here, so only a positive id is told apart
            // from those intents.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())
                    && shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0) == id) {
                // Only the first match fires. The return leaves any later match scheduled.
                fire(alarm);
                return;
            }
        }
        // The message lists what is scheduled for the id, to show what was there instead.
        throw new AssertionError("no " + action + " of alarm " + id + " in " + scheduled(id));
    }

    /** The actions of the alarm id's scheduled broadcasts, in time order. */
    protected List<String> scheduled(int id) {
        List<String> actions = new ArrayList<>();
        for (ScheduledAlarm alarm : scheduled()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0) == id) {
                actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
            }
        }
        return actions;
    }

    protected static String hhmm(Calendar at) {
        // Gives a zero-padded 24-hour time, e.g. hour 7 and minute 5 give 07:05.
        return String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }
}
