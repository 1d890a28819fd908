/*
 * Checks that a push message shows a notification whose tap opens the message's "url" as a view
 * intent, or the main activity when the message has no url. The helper delivers the message to a
 * freshly set-up service, sends the content intent of notification id 0, and returns the activity
 * that was started.
 */
package com.bravetor.radio.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravetor.radio.RadioTestCase;
import com.bravetor.radio.view.activity.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirebaseMSGServiceTest extends RadioTestCase {

    private Intent tapNotificationOf(RemoteMessage message) throws Exception {
        Robolectric.setupService(FirebaseMSGService.class).onMessageReceived(message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both messages are read from id 0, so the second test message's notification is the one
        // read there.
        Notification notification = shadowOf(manager).getNotification(0);
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushOpensItsUrlOrElseTheApp() throws Exception {
        Bundle bundle = new Bundle();
        // "gcm.n."-prefixed keys are how a Firebase RemoteMessage bundle carries the notification
        // title and body, and "gcm.n.e" set to "1" marks it as a notification message. "url" is a
        // plain data field.
        bundle.putString("gcm.n.title", "Yeni radyolar");
        bundle.putString("gcm.n.body", "Dinlemek için dokunun");
        bundle.putString("gcm.n.e", "1");
        bundle.putString("url", "https://www.example.com/haber");
        Intent opened = tapNotificationOf(new RemoteMessage(bundle));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/haber", opened.getDataString());
        // The title and body from the message must reach the shown notification unchanged.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Yeni radyolar", shadowOf(shown).getContentTitle().toString());
        assertEquals("Dinlemek için dokunun", shadowOf(shown).getContentText().toString());

        // A data-only message with a title and no url, so the tap falls back to MainActivity with
        // no data URI.
        opened = tapNotificationOf(new RemoteMessage.Builder("radio").addData("title", "x").build());
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(opened.getData());
    }
}
