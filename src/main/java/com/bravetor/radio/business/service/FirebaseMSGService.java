/*
 * Receives Firebase Cloud Messaging messages and turns each one into a system notification.
 * onMessageReceived logs the sender and the body, then always calls sendNotification. That method
 * builds the tap target from the optional "url" data entry, fills title and text from the
 * notification payload, and posts the result under a fixed id. New registration tokens are logged
 * and passed to sendRegistrationToServer.
 */
package com.bravetor.radio.business.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMSGService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        sendNotification(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(RemoteMessage msg) {
        Map<String, String> data = msg.getData();
        Intent intent;
        // With no url in the data payload a tap opens MainActivity; otherwise an ACTION_VIEW
        // intent opens the url in whichever app handles it.
        if (Utils.isEmpty(data.get("url"))) {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        } else {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(data.get("url")));
        }
        // Marks the intent as coming from a notification for any receiver that reads INTENT_TYPE.
        intent.putExtra("INTENT_TYPE", "VALUE_INTENT_TYPE_NOTIFICATION");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // Title and text stay empty strings when the message has no notification payload or those
        // fields are empty, so a data-only message yields a notification with no title or text.
        String messageTitle = "";
        String messageBody = "";
        if (msg.getNotification() != null && !Utils.isEmpty(msg.getNotification().getTitle())) {
            messageTitle = msg.getNotification().getTitle();
        }
        if (msg.getNotification() != null && !Utils.isEmpty(msg.getNotification().getBody())) {
            messageBody = msg.getNotification().getBody();
        }
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.default_album_cover_small));


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Channel human readable title";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
