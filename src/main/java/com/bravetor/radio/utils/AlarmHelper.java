package com.bravetor.radio.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.bravetor.radio.R;
import com.bravetor.radio.business.broadcast.AlarmReceiver;
import com.bravetor.radio.business.session.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alarms are JSON objects kept as an array in the Session under "ALARMS", ids counted in
 * "LAST_ALARM_ID". Each alarm has up to four AlarmManager broadcasts to AlarmReceiver, all with the
 * alarm id as request code: the play action (INTENT_ACTION_ALARM + "_" + type) and the
 * upcoming-alarm notification (INTENT_ACTION_ALARM_NOTIFICATION + "_" + type) an hour earlier,
 * for type SIMPLE (the clock time) and SNOOZE (snoozeTime). A SIMPLE alarm with repeat days fires
 * every day and AlarmReceiver plays it only on a listed day; a once alarm fires one time.
 */
public class AlarmHelper {

    public enum AlarmType {
        SIMPLE, SNOOZE;

        public String getType() {
            return name();
        }
    }

    public enum AlarmRepeatType {
        ONCE, EVERY_DAY, MON_TO_FRI, CUSTOM;

        public String getType() {
            return name();
        }
    }

    public static final String[] HOURS = labels(24);
    public static final String[] MINUTES = labels(60);

    private static final long NOTIFICATION_BEFORE = DateUtils.HOUR_IN_MILLIS;
    private static final long SNOOZE_TIME = 5 * DateUtils.MINUTE_IN_MILLIS;

    private static String[] labels(int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = (i < 10 ? "0" : "") + i;
        }
        return labels;
    }

    //region storage
    public static List<JSONObject> getAlarmList(Context context) {
        List<JSONObject> alarms = new ArrayList<>();
        String stored = Session.getSession(context).getString(Session.ALARMS);
        try {
            JSONArray array = new JSONArray(Utils.isEmpty(stored) ? "[]" : stored);
            for (int i = 0; i < array.length(); i++) {
                alarms.add(array.getJSONObject(i));
            }
        } catch (JSONException ignored) {
        }
        return alarms;
    }

    public static JSONObject getById(Context context, int id) {
        for (JSONObject alarm : getAlarmList(context)) {
            if (alarm.optInt("id") == id) {
                return alarm;
            }
        }
        return null;
    }

    public static JSONObject getDefaultAlarm() throws JSONException {
        Calendar now = Calendar.getInstance();
        return new JSONObject()
                .put("clock", new JSONObject().put("hour", now.get(Calendar.HOUR_OF_DAY)).put("minute", now.get(Calendar.MINUTE)))
                .put("repeat", new JSONObject().put("type", AlarmRepeatType.ONCE.getType()).put("days", new JSONArray()))
                .put("vibrate", true)
                .put("active", true);
    }

    public static void addAlarm(Context context, JSONObject alarm) {
        Session session = Session.getSession(context);
        int id = session.getInt(Session.LAST_ALARM_ID) + 1;
        session.put(Session.LAST_ALARM_ID, id);
        try {
            alarm.put("id", id);
        } catch (JSONException ignored) {
        }
        List<JSONObject> alarms = getAlarmList(context);
        alarms.add(alarm);
        session.put(Session.ALARMS, new JSONArray(alarms).toString());
        replaceAlarmForPlay(context, alarm);
    }

    /**
     * Saves the alarm in place of the stored one with its id and schedules it anew.
     */
    public static void updateAlarm(Context context, JSONObject alarm) {
        updateAlarmFromSession(context, alarm);
        replaceAlarmForPlay(context, alarm);
    }

    /**
     * Only saves the alarm in place of the stored one with its id; the schedule is left as it is.
     */
    public static void updateAlarmFromSession(Context context, JSONObject alarm) {
        List<JSONObject> alarms = getAlarmList(context);
        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i).optInt("id") == alarm.optInt("id")) {
                alarms.set(i, alarm);
            }
        }
        Session.getSession(context).put(Session.ALARMS, new JSONArray(alarms).toString());
    }
    //endregion

    //region time
    /**
     * Monday is 0, Sunday is 6, as in repeat.days.
     */
    public static int getDayOfWeek(Calendar calendar) {
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * The next clock time after now: today if still ahead, else tomorrow, then moved on to the
     * first listed repeat day when the days are not empty.
     */
    public static Calendar getAlarmCalendar(JSONObject alarm) throws JSONException {
        JSONObject clock = alarm.getJSONObject("clock");
        JSONArray days = alarm.getJSONObject("repeat").getJSONArray("days");
        Calendar now = Calendar.getInstance();
        Calendar calendar = (Calendar) now.clone();
        calendar.set(Calendar.HOUR_OF_DAY, clock.getInt("hour"));
        calendar.set(Calendar.MINUTE, clock.getInt("minute"));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (!calendar.after(now)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (int i = 0; days.length() > 0 && i < 7 && !hasDay(days, getDayOfWeek(calendar)); i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar;
    }

    private static boolean hasDay(JSONArray days, int day) throws JSONException {
        for (int i = 0; i < days.length(); i++) {
            if (days.getInt(i) == day) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turkish text of the time left, whole minutes rounded up, e.g. "Alarm 1 gün 7 saat 5 dakika
     * sonra çalacak"; zero parts are left out.
     */
    public static String getRemainingText(Context context, Calendar calendar) {
        long minutes = Math.max(0, (calendar.getTimeInMillis() - System.currentTimeMillis()
                + DateUtils.MINUTE_IN_MILLIS - 1) / DateUtils.MINUTE_IN_MILLIS);
        long days = minutes / (24 * 60), hours = minutes / 60 % 24;
        String text = "";
        if (days > 0) {
            text += context.getString(R.string.alarm_remaining_day, days) + " ";
        }
        if (hours > 0) {
            text += context.getString(R.string.alarm_remaining_hour, hours) + " ";
        }
        if (minutes % 60 > 0 || text.isEmpty()) {
            text += context.getString(R.string.alarm_remaining_minute, minutes % 60);
        }
        return context.getString(R.string.alarm_remaining_time, text.trim());
    }

    public static String getRemainingText(Context context, JSONObject alarm) {
        try {
            return getRemainingText(context, getAlarmCalendar(alarm));
        } catch (JSONException e) {
            return "";
        }
    }

    public static void buildAlarmToast(Context context, JSONObject alarm) {
        Toast.makeText(context, getRemainingText(context, alarm), Toast.LENGTH_SHORT).show();
    }
    //endregion

    //region scheduling
    public static boolean existAlarm(Context context, Intent intent) {
        return getById(context, intent.getIntExtra("id", 0)) != null;
    }

    /**
     * Active, and not inside a turned-off occurrence: dontPlayNow skips everything until a minute
     * after dontPlayTime.
     */
    public static boolean isActiveAlarm(JSONObject alarm) {
        return alarm != null && alarm.optBoolean("active")
                && !(alarm.optBoolean("dontPlayNow")
                && System.currentTimeMillis() < alarm.optLong("dontPlayTime") + DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * For a notification broadcast: the alarm is active and the alarm it announces (the snooze,
     * or the next clock time) is due within the notification lead, so a daily broadcast stays
     * silent on days that are not listed.
     */
    public static boolean isActiveAlarm(Context context, Intent intent) {
        JSONObject alarm = getById(context, intent.getIntExtra("id", 0));
        if (!isActiveAlarm(alarm)) {
            return false;
        }
        try {
            long time = AlarmType.SNOOZE.getType().equals(intent.getStringExtra("type"))
                    ? alarm.getLong("snoozeTime") : getAlarmCalendar(alarm).getTimeInMillis();
            return time - System.currentTimeMillis() <= NOTIFICATION_BEFORE + DateUtils.MINUTE_IN_MILLIS;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Puts the alarm's broadcasts anew into the AlarmManager from its stored state: the clock
     * time when active (not for a once alarm that already rang and was snoozed), the snooze when
     * active and still ahead.
     */
    public static void replaceAlarmForPlay(Context context, JSONObject alarm) {
        removeAlarmFromManager(context, alarm);
        if (alarm == null || !alarm.optBoolean("active")) {
            return;
        }
        try {
            boolean once = alarm.getJSONObject("repeat").getJSONArray("days").length() == 0;
            if (!once || !alarm.has("snoozeTime")) {
                schedule(context, alarm.getInt("id"), AlarmType.SIMPLE, getAlarmCalendar(alarm).getTimeInMillis(), !once);
            }
            if (alarm.optLong("snoozeTime") > System.currentTimeMillis()) {
                schedule(context, alarm.getInt("id"), AlarmType.SNOOZE, alarm.getLong("snoozeTime"), false);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Five minutes from now; returns the saved alarm, or null if it could not be changed.
     */
    public static JSONObject setSnoozeAlarm(Context context, JSONObject alarm) {
        long now = System.currentTimeMillis();
        try {
            alarm.put("snoozeTime", now + SNOOZE_TIME);
            alarm.put("snoozeCreateTime", now);
        } catch (JSONException e) {
            return null;
        }
        updateAlarm(context, alarm);
        return alarm;
    }

    public static void removeAlarmFromManager(Context context, JSONObject alarm) {
        if (alarm != null) {
            cancel(context, alarm.optInt("id"), null);
        }
    }

    /**
     * Cancels the broadcasts of the intent's alarm id, only those of its type when it has one.
     */
    public static void removeAlarmFromManager(Context context, Intent intent) {
        cancel(context, intent.getIntExtra("id", 0), intent.getStringExtra("type"));
    }

    private static void schedule(Context context, int id, AlarmType type, long time, boolean daily) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent play = getPendingIntent(context, AlarmReceiver.INTENT_ACTION_ALARM, id, type.getType());
        PendingIntent notification = getPendingIntent(context, AlarmReceiver.INTENT_ACTION_ALARM_NOTIFICATION, id, type.getType());
        if (daily) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, play);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time - NOTIFICATION_BEFORE, AlarmManager.INTERVAL_DAY, notification);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, play);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time - NOTIFICATION_BEFORE, notification);
        }
    }

    private static void cancel(Context context, int id, String type) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (AlarmType alarmType : AlarmType.values()) {
            if (type == null || type.equals(alarmType.getType())) {
                alarmManager.cancel(getPendingIntent(context, AlarmReceiver.INTENT_ACTION_ALARM, id, alarmType.getType()));
                alarmManager.cancel(getPendingIntent(context, AlarmReceiver.INTENT_ACTION_ALARM_NOTIFICATION, id, alarmType.getType()));
            }
        }
        // The upcoming-alarm notification (posted with the alarm id) is out of date now.
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    private static PendingIntent getPendingIntent(Context context, String action, int id, String type) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action + "_" + type);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    //endregion
}
