/*
 * Handles alarm broadcasts whose state lives in JSON objects that AlarmHelper reads and writes.
 * onReceive handles the turn-off action first, then drops any intent whose alarm no longer exists.
 * It then either posts an upcoming-alarm notification or, if canAlarmPlay agrees, starts
 * OpenRadioService with the alarm command, id and type. The notification built here carries a
 * Close action that broadcasts the turn-off action back into this receiver, where closeAlarm
 * deactivates, unsnoozes or skips the alarm.
 */
package com.bravetor.radio.business.broadcast;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.media.app.NotificationCompat;

import com.bravetor.radio.R;
import com.bravetor.radio.business.service.OpenRadioService;
import com.bravetor.radio.utils.AlarmHelper;
import com.bravetor.radio.view.activity.MainActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String INTENT_ACTION_ALARM_NOTIFICATION = "INTENT_ACTION_ALARM_NOTIFICATION";
    public static final String INTENT_ACTION_ALARM = "INTENT_ACTION_ALARM";
    public static final String INTENT_ACTION_ALARM_TURNOFF = "INTENT_ACTION_ALARM_TURNOFF";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action is ignored, so the string comparisons below never run on
        // null.
        if (TextUtils.isEmpty(action))
            return;
        // Turn-off is matched by equality and handled before the existence check. Its action text
        // also begins with INTENT_ACTION_ALARM, and closeAlarm copes with a missing alarm itself.
        if (action.equals(INTENT_ACTION_ALARM_TURNOFF)) {
            closeAlarm(context, intent);
            return;
        }

        if (!AlarmHelper.existAlarm(context, intent))
            return;

        // Actions are matched by prefix, so suffixed actions also match. The notification prefix
        // must be tested first because it also starts with INTENT_ACTION_ALARM.
        if (action.startsWith(INTENT_ACTION_ALARM_NOTIFICATION)) {
            if (AlarmHelper.isActiveAlarm(context, intent))
                buildNotification(context, intent.getIntExtra("id", 0));
        } else if (action.startsWith(INTENT_ACTION_ALARM)) {
            if (canAlarmPlay(context, intent)) {
                final Intent playIntent = new Intent(context, OpenRadioService.class);
                playIntent.putExtra("KEY_NAME_COMMAND_NAME",
                        "VALUE_NAME_ALARM_COMMAND");
                playIntent.putExtra("id", intent.getIntExtra("id", 0));
                playIntent.putExtra("type", intent.getStringExtra("type"));

                context.startService(playIntent);
            }
        }
    }

    /**
     * Decides whether the alarm should sound now. An inactive alarm is handed to
     * replaceAlarmForPlay and refused. A SIMPLE alarm with no days plays at once; otherwise the
     * current hour, minute and AlarmHelper day of week must all match. For example, clock 07:30
     * with days [2, 4] plays only at 07:30 on a day getDayOfWeek reports as 2 or 4. Any other
     * type, a JSON error or a mismatch returns false.
     */
    private boolean canAlarmPlay(Context context, Intent intent) {
        JSONObject alarm = AlarmHelper.getById(context, intent.getIntExtra("id", 0));
        if (!AlarmHelper.isActiveAlarm(alarm)) {
            AlarmHelper.replaceAlarmForPlay(context, alarm);
            return false;
        }

        Calendar nowCal = Calendar.getInstance();
        try {
            if (AlarmHelper.AlarmType.SIMPLE.getType().equals(intent.getStringExtra("type"))) {

                // Works on freshly parsed copies, so nothing read here changes the stored alarm.
                JSONObject repeat = new JSONObject(alarm.getJSONObject("repeat").toString());
                JSONArray days = repeat.getJSONArray("days");
                JSONObject clock = new JSONObject(alarm.toString()).getJSONObject("clock");
                int hour = clock.getInt("hour");
                int minute = clock.getInt("minute");
                if (days.length() == 0) {
                    return true;
                }
                if (hour == nowCal.get(Calendar.HOUR_OF_DAY) &&
                        minute == nowCal.get(Calendar.MINUTE)) {
                    for (int i = 0; i < days.length(); i++) {
                        if (AlarmHelper.getDayOfWeek(nowCal) == days.getInt(i)) {
                            return true;
                        }
                    }
                }
            } else if (AlarmHelper.AlarmType.SNOOZE.getType().equals(intent.getStringExtra("type"))) {

                Calendar snoozeTime = Calendar.getInstance();
                snoozeTime.setTimeInMillis(alarm.getLong("snoozeTime"));
                // A snooze plays within 30 seconds either side of snoozeTime. If it is due at
                // 10:00:00, a 10:00:20 firing gives 20000 ms and plays, while a 10:00:40 firing
                // gives 40000 ms and falls through.
                if (Math.abs(snoozeTime.getTimeInMillis() - nowCal.getTimeInMillis()) < DateUtils.SECOND_IN_MILLIS * 30) {
                    return true;
                }
                // A snooze fired outside the window is passed to replaceAlarmForPlay and refused.
                AlarmHelper.replaceAlarmForPlay(context, alarm);
            }
        } catch (JSONException ignored) {
            return false;
        }


        return false;
    }

    /**
     * A snooze of a repeating alarm loses its snooze fields and manager entry. A one-time alarm,
     * snoozed or not, is deactivated. A repeating alarm gets dontPlayNow with its scheduled time.
     */
    private void closeAlarm(Context context, Intent intent) {
        JSONObject alarm = AlarmHelper.getById(context, intent.getIntExtra("id", 0));
        // With no stored alarm, only the manager entry for this intent is removed and nothing is
        // saved.
        if (alarm == null) {
            AlarmHelper.removeAlarmFromManager(context, intent);
            return;
        }

        try {
            JSONObject repeat = alarm.getJSONObject("repeat");
            if (AlarmHelper.AlarmType.SNOOZE.getType().equals(intent.getStringExtra("type"))
                    && !AlarmHelper.AlarmRepeatType.ONCE.getType().equals(repeat.getString("type"))) {
                alarm.remove("snoozeTime");
                alarm.remove("snoozeCreateTime");
                AlarmHelper.updateAlarmFromSession(context, alarm);
                AlarmHelper.removeAlarmFromManager(context, intent);
            } else if (AlarmHelper.AlarmRepeatType.ONCE.getType()
                    .equals(repeat.getString("type"))) {
                alarm.put("active", false);

            } else {
                alarm.put("dontPlayNow", true);
                // Records the scheduled time being skipped, taken from the alarm's calendar.
                alarm.put("dontPlayTime", AlarmHelper.getAlarmCalendar(alarm).getTimeInMillis());
            }

        } catch (JSONException ignored) {
        }

        // Runs for every stored alarm, even after a JSON error, so any edits made above are saved;
        // the snooze branch has also already saved through the session.
        AlarmHelper.updateAlarm(context, alarm);
    }

    /**
     * Posts the upcoming-alarm notification, whose Close action broadcasts
     * INTENT_ACTION_ALARM_TURNOFF for this id and the type (snooze or clock time) it announces.
     */
    public static void buildNotification(Context context, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("INTENT_TYPE", "VALUE_INTENT_TYPE_ALARM");
        JSONObject alarm = AlarmHelper.getById(context, id);
        if (alarm == null)
            return;
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction(INTENT_ACTION_ALARM_TURNOFF);
        alarmIntent.putExtra("id", id);
        // optLong yields 0 when snoozeTime is missing, so only a snooze time still in the future
        // counts as a snooze.
        boolean snooze = alarm.optLong("snoozeTime") > System.currentTimeMillis();
        alarmIntent.putExtra("type", (snooze ? AlarmHelper.AlarmType.SNOOZE : AlarmHelper.AlarmType.SIMPLE).getType());
        // Using the alarm id as the request code keeps one close intent per alarm, and
        // FLAG_UPDATE_CURRENT refreshes its type extra on each rebuild.
        PendingIntent closeIntent = PendingIntent.getBroadcast(context, id, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap that opens MainActivity be used once.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                id,
                intent,
                PendingIntent.
                        FLAG_ONE_SHOT);
        String title = context.getString(R.string.upcoming_alarm) + ": ";
        String msg = context.getString(R.string.you_can_turn_off_this_alarm_now);
        String channelId = context.getString(R.string.channel_alarm_id);

        // Stays 0 if the alarm JSON lacks a field read below, so such alarms share one
        // notification slot.
        int notificationId = 0;
        try {
            if (snooze) {
                Calendar snoozeTime = Calendar.getInstance();
                snoozeTime.setTimeInMillis(alarm.getLong("snoozeTime"));
                int hourOfDay = snoozeTime.get(Calendar.HOUR_OF_DAY);
                int minute = snoozeTime.get(Calendar.MINUTE);
                // Pads single digits with a zero, so 7 and 5 give 07:05.
                title = title + (hourOfDay / 10 == 0 ? "0" + hourOfDay : String.valueOf(hourOfDay)) + ":"
                        + (minute / 10 == 0 ? "0" + minute : String.valueOf(minute));
            } else {
                JSONObject clock = alarm.getJSONObject("clock");
                int hourOfDay = clock.getInt("hour");
                int minute = clock.getInt("minute");
                title = title + (hourOfDay / 10 == 0 ? "0" + hourOfDay : String.valueOf(hourOfDay)) + ":"
                        + (minute / 10 == 0 ? "0" + minute : String.valueOf(minute));
            }
            notificationId = alarm.getInt("id");
        } catch (JSONException ignored) {
        }
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle =
                new androidx.media.app.NotificationCompat.MediaStyle();
        // Shows action 0, the Close action added below, in the compact view.
        mediaStyle.setShowActionsInCompactView(0);
        androidx.core.app.NotificationCompat.Builder builder =
                new androidx.core.app.NotificationCompat.Builder(context, channelId)

                        .setStyle(mediaStyle)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_album_cover_small));


        builder.addAction(R.mipmap.ic_close_white_24dp, context.getString(R.string.label_close), closeIntent);

        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, where posting under the channel id
        // needs one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Alarm",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Posting under the alarm's id replaces any earlier notification for the same alarm.
        notificationManager.notify(notificationId,
                builder.build());

    }
}
