/*
 * Builds the ongoing media notification from two RemoteViews layouts, one compact and one
 * expanded. Its play/pause, previous, next and close buttons are wired to intents sent to
 * _Service. The cover image comes from ImageThreadLoader's cache. On a miss, a download is queued
 * with a no-op listener, so the current notification shows the default logo and only a later
 * rebuild shows the image. getNotification and getErrorNotification fill both views, then hand
 * them to a private getNotification that sets the flags, the tap intent and the fields that depend
 * on the platform version.
 */
package com.bravetor.radio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.RemoteViews;

public class NotificationHelper {


    Context mContext;
    private ImageThreadLoader imageLoader;
	private ImageThreadLoader.ImageLoadedListener imageListener;

    private PendingIntent mNotificationAction;

    /**
     * The tap intent is built once here and reused as the content intent of every notification
     * this helper creates.
     */
    public NotificationHelper(Context context) {
        mContext = context;
        imageLoader = new ImageThreadLoader();
		// The listener does nothing; the download's only effect is filling the shared cache for
		// later calls.
		imageListener = new ImageThreadLoader.ImageLoadedListener() {
			@Override
			public void imageLoaded(Bitmap imageBitmap) {
			}
		};
        Intent resultIntent = new Intent(context, MainActivity.class);
        // SINGLE_TOP makes a tap reuse a MainActivity already at the top of the task instead of
        // stacking a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

        // Builds the back stack from MainActivity's declared parent activities, so Back from the
        // opened screen follows that chain.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mNotificationAction = resultPendingIntent;

    }


	/**
	 * The URL is first rewritten by Session.getBitmapUrl and then looked up. Any exception,
	 * including a malformed URL, is swallowed and gives null, which callers treat as "show the
	 * default logo".
	 */
	private Bitmap getBitmap(String url) {
		Bitmap bmp = null;
		try {
			String sizedUrl = Session.getBitmapUrl(url);
			bmp = imageLoader.loadImage(sizedUrl, imageListener);
		} catch (Exception e) {
		}
		return bmp;
	}


	/**
	 * This field is static, so one ComponentName, built from the first helper's context, is shared
	 * by all instances.
	 */
	private static ComponentName mSComponent;

	/**
	 * Both layouts get the same target intent. Intents with different actions do not match, so the
	 * request code 0 still yields a separate PendingIntent for each button.
	 */
	public void addAction(
            RemoteViews views, RemoteViews largeViews, int viewId, final String action) {
        Intent next = new Intent(action);
        next.setComponent(getComponent());
        views.setOnClickPendingIntent(viewId, PendingIntent.getService(mContext, 0, next, 0));
        largeViews.setOnClickPendingIntent(
                viewId, PendingIntent.getService(mContext, 0, next, 0));
    }




    public ComponentName getComponent() {
        if (mSComponent == null) {
            mSComponent = new ComponentName(mContext, _Service.class);
        }
        return mSComponent;
    }


    /**
     * The compact view shows the title and description. The expanded view shows the app name as
     * its title, the title on the album line and the description on the artist line.
     */
    public Notification getNotification(String title, String description, String imageURL, boolean isPlaying) {
        final RemoteViews views = new RemoteViews(
                mContext.getPackageName(), R.layout.notification);

        RemoteViews largeViews = new RemoteViews(
                mContext.getPackageName(), R.layout.notification_expanded);


        // A null or empty URL skips the loader entirely and falls through to the default logo.
        Bitmap cover = TextUtils.isEmpty(imageURL)
			? null
			: getBitmap(imageURL);

		if(cover == null){
                views.setImageViewResource(R.id.cover,
						R.drawable.list_logo);
                largeViews.setImageViewResource(R.id.cover,
						R.drawable.list_logo);
		}else{
                views.setImageViewBitmap(R.id.cover, cover);
                largeViews.setImageViewBitmap(R.id.cover, cover);
		}

		// While playing, the button shows pause; otherwise it shows play.
		final int playButtonResId = isPlaying
				? R.drawable.ic_media_pause
				: R.drawable.ic_media_play;

        views.setImageViewResource(R.id.play_pause,
                playButtonResId);

        largeViews.setImageViewResource(R.id.play_pause,
                playButtonResId);

        addAction(views, largeViews, R.id.play_pause, "bravetor_play_pause");
        addAction(views, largeViews, R.id.previous, "bravetor_previous");
        addAction(views, largeViews, R.id.next, "bravetor_next");
        addAction(views, largeViews, R.id.close, "bravetor_stop");

        views.setTextViewText(R.id.title, title);
        views.setTextViewText(R.id.artist, description);

        largeViews.setTextViewText(R.id.title, mContext.getString(R.string.app_name));
        largeViews.setTextViewText(R.id.album, title);
        largeViews.setTextViewText(R.id.artist, description);

        return getNotification(views, largeViews, title, description, imageURL);
    }


    /**
     * FLAG_ONGOING_EVENT keeps the notification from being swiped away. Of the text arguments,
     * only title and description are used, and only for the ticker.
     */
    private Notification getNotification(RemoteViews views, RemoteViews largeViews, String title, String description, String imageURL) {
      Notification  mNotification = new Notification();

        mNotification.contentView = views;
        mNotification.icon = R.drawable.nf;
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;


        mNotification.contentIntent = mNotificationAction;



        // bigContentView only exists from API 16, so older devices get only the compact layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotification.bigContentView = largeViews;
        }


        // VISIBILITY_PUBLIC shows the full content on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNotification.visibility = Notification.VISIBILITY_PUBLIC;
        }


        // On Lollipop and later, the priority is raised. Older versions instead get ticker text
        // made of the title and description joined by a space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNotification.priority = Notification.PRIORITY_MAX;
        } else {
            mNotification.tickerText = title + " " +description;

        }
        return mNotification;
    }

    /**
     * The error variant swaps the play/pause icon for a reload icon but keeps the same play/pause
     * action. It shows artistName in red under the app name as title.
     */
    public Notification getErrorNotification(String artistName, String imageURL) {
        final RemoteViews views = new RemoteViews(
                mContext.getPackageName(), R.layout.notification);

        RemoteViews largeViews = new RemoteViews(
                mContext.getPackageName(), R.layout.notification_expanded);


        Bitmap cover = TextUtils.isEmpty(imageURL)
                ? null
                : getBitmap(imageURL);

        if (cover == null) {
            views.setImageViewResource(R.id.cover,
                    R.drawable.list_logo);
            largeViews.setImageViewResource(R.id.cover,
                    R.drawable.list_logo);
        } else {
            views.setImageViewBitmap(R.id.cover, cover);
            largeViews.setImageViewBitmap(R.id.cover, cover);
        }

        final int playButtonResId = R.drawable.reload;

        views.setImageViewResource(R.id.play_pause,
                playButtonResId);

        largeViews.setImageViewResource(R.id.play_pause,
                playButtonResId);

        addAction(views, largeViews, R.id.play_pause, "bravetor_play_pause");
        addAction(views, largeViews, R.id.previous, "bravetor_previous");
        addAction(views, largeViews, R.id.next, "bravetor_next");
        addAction(views, largeViews, R.id.close, "bravetor_stop");

        String title =  mContext.getString(R.string.app_name);
        views.setTextViewText(R.id.title,title);
        views.setTextViewText(R.id.artist, artistName);

        largeViews.setTextViewText(R.id.title, title);
        largeViews.setTextViewText(R.id.album, artistName);
        // In the expanded layout the message sits on the album line, so the artist line is cleared
        // to avoid showing it twice.
        largeViews.setTextViewText(R.id.artist, "");

        views.setTextColor(R.id.artist, Color.RED);
        largeViews.setTextColor(R.id.album, Color.RED);

        return getNotification(views, largeViews, artistName, "", imageURL);
    }

    /**
     * Creates a plain builder titled desc with updateKey as its text. Tapping it opens
     * MainActivity with the same single-top intent and back stack as the constructor builds.
     */
    public NotificationCompat.Builder createBuilder(String desc, String updateKey) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.nf)
                        .setContentTitle(desc)
                         .setContentText(updateKey);
        Intent resultIntent = new Intent(mContext, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        return mBuilder;

    }

}
