/*
 * A media browser service that owns one MediaSessionCompat, one queue and one player. Browsing
 * maps each parent id to a MediaItem command that fetches the children and sends them. Playback
 * starts from a queue passed in a start intent or built from an alarm. Play, pause, stop and skip
 * arrive either from session callbacks or from command intents routed through onStartCommand.
 * Every change goes through setState or setMetadata, which update the session and refresh the
 * notification, and the notification in turn decides foreground status. Events raised off the main
 * thread are posted to mHandler before they touch that state.
 */
package com.bravetor.radio.business.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.Vibrator;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.bravetor.radio.R;
import com.bravetor.radio.api.APIServiceProviderImpl;
import com.bravetor.radio.business.JSONDataParserImpl;
import com.bravetor.radio.business.broadcast.BecomingNoisyReceiver;
import com.bravetor.radio.business.mediaitem.MediaItemCategories;
import com.bravetor.radio.business.mediaitem.MediaItemChannels;
import com.bravetor.radio.business.mediaitem.MediaItemCommand;
import com.bravetor.radio.business.mediaitem.MediaItemFavorites;
import com.bravetor.radio.business.mediaitem.MediaItemLocal;
import com.bravetor.radio.business.mediaitem.MediaItemPopularStations;
import com.bravetor.radio.business.mediaitem.MediaItemSearch;
import com.bravetor.radio.business.mediaitem.MediaItemShareObject;
import com.bravetor.radio.business.record.Recorder;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.net.HTTPDownloaderImpl;
import com.bravetor.radio.utils.AlarmHelper;
import com.bravetor.radio.utils.MediaIDHelper;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.view.activity.AlarmActivity;
import com.bravetor.radio.view.activity.MainActivity;
import com.tellelix.BasePlayer;
import com.tellelix.Callback;
import com.tellelix.PlayerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Browses the API through the MediaItem commands and plays the queue through the VLC wrapper, the
 * one that reports song titles. MainActivity reaches it through MediaResourcesManager, the other
 * screens through the intent builders below.
 */
public final class OpenRadioService extends MediaBrowserServiceCompat implements
        MediaItemCommand.IUpdatePlaybackState, Callback,
        BecomingNoisyReceiver.BecomingNoisyReceiverListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * The extra naming the command in every intent built by makeCommandIntent. onStartCommand
     * switches on its value.
     */
    private static final String KEY_NAME_COMMAND_NAME = "KEY_NAME_COMMAND_NAME";
    /**
     * Carries an int extra "id", which onStartCommand looks up through AlarmHelper.
     */
    private static final String VALUE_NAME_ALARM_COMMAND = "VALUE_NAME_ALARM_COMMAND";
    private static final String VALUE_NAME_UPDATE_PLAYING_QUEUE = "VALUE_NAME_UPDATE_PLAYING_QUEUE";
    private static final String VALUE_NAME_START_RECORD = "VALUE_NAME_START_RECORD";
    private static final String VALUE_NAME_UPDATE_AUDIO_FOCUS = "VALUE_NAME_UPDATE_AUDIO_FOCUS";
    private static final String VALUE_NAME_UPDATE_METADATA_IMAGE = "VALUE_NAME_UPDATE_METADATA_IMAGE";
    private static final String VALUE_NAME_UPDATE_METADATA_ERROR_MESSAGE = "VALUE_NAME_UPDATE_METADATA_ERROR_MESSAGE";
    private static final String VALUE_NAME_STOP_SERVICE = "VALUE_NAME_STOP_SERVICE";
    private static final String VALUE_NAME_PLAY = "VALUE_NAME_PLAY";
    private static final String VALUE_NAME_PAUSE = "VALUE_NAME_PAUSE";
    private static final String VALUE_NAME_NEXT = "VALUE_NAME_NEXT";
    private static final String VALUE_NAME_PREVIOUS = "VALUE_NAME_PREVIOUS";
    private static final String VALUE_NAME_QUIT = "VALUE_NAME_QUIT";
    private static final String EXTRA_KEY_METADATA = "EXTRA_KEY_METADATA";
    private static final String EXTRA_KEY_MEDIA_ITEMS = "EXTRA_KEY_MEDIA_ITEMS";
    private static final String EXTRA_KEY_MEDIA_ID = "EXTRA_KEY_MEDIA_ID";
    /**
     * Holds the ResultReceiver put in by makeResultIntent. answer() reads it, so only commands
     * built that way can be answered.
     */
    private static final String EXTRA_KEY_RESULT = "EXTRA_KEY_RESULT";
    private static final String CHANNEL_ID = "OpenRadioService";
    /**
     * One id serves both the foreground notification and the ordinary one, so each update replaces
     * the previous notification.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * A main-thread handler. onDestroy removes all of its pending posts so none runs after the
     * session is released.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Queue item ids are the positions 0 to n-1.
     */
    private final List<MediaSessionCompat.QueueItem> mQueue = new ArrayList<>();
    private final BecomingNoisyReceiver mBecomingNoisyReceiver = new BecomingNoisyReceiver(this);
    /**
     * The position in mQueue of the current item, set by setQueue and moved by skip.
     */
    private int mIndex;
    /**
     * The last state passed to setState. isPlaying and onFinish decide from it.
     */
    private int mState = PlaybackStateCompat.STATE_NONE;
    /**
     * Also the content of the notification. Null means there is nothing to show.
     */
    private MediaMetadataCompat mMetadata;
    private MediaSessionCompat mSession;
    private BasePlayer mPlayer;
    private AudioManager mAudioManager;
    private NotificationManager mNotificationManager;

    /**
     * Session transport commands end in the same private methods as the notification intents, so
     * both paths behave alike.
     */
    private final MediaSessionCompat.Callback mSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            play();
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onStop() {
            stop();
        }

        @Override
        public void onSkipToNext() {
            skip(1);
        }

        @Override
        public void onSkipToPrevious() {
            skip(-1);
        }
    };

    /**
     * The items become the new queue, and playback starts at the first item whose media id equals
     * mediaId.
     */
    public static Intent makeUpdatePlayingQueueIntent(Context context, ArrayList<MediaBrowserCompat.MediaItem> items, String mediaId) {
        return makeCommandIntent(context, VALUE_NAME_UPDATE_PLAYING_QUEUE)
                .putParcelableArrayListExtra(EXTRA_KEY_MEDIA_ITEMS, items)
                .putExtra(EXTRA_KEY_MEDIA_ID, mediaId);
    }

    /**
     * The service answers with an empty bundle once the record has been added to the session.
     */
    public static Intent makeStartRecordIntent(Context context, MediaMetadataCompat metadata, int requestCode) {
        return makeResultIntent(context, VALUE_NAME_START_RECORD, requestCode).putExtra(EXTRA_KEY_METADATA, metadata);
    }

    /**
     * The answer carries the same isFocusOpen flag, sent after it has been stored in the Session.
     */
    public static Intent makeUpdateAudioFocusIntent(Context context, boolean isFocusOpen, int requestCode) {
        return makeResultIntent(context, VALUE_NAME_UPDATE_AUDIO_FOCUS, requestCode).putExtra("isFocusOpen", isFocusOpen);
    }

    public static Intent makeUpdateMetadataImageIntent(Context context, MediaMetadataCompat metadata) {
        return makeCommandIntent(context, VALUE_NAME_UPDATE_METADATA_IMAGE).putExtra(EXTRA_KEY_METADATA, metadata);
    }

    /**
     * Replaces the current item's subtitle with the offline message and sets the art to null.
     */
    public static Intent makeUpdateMetadataErrorMessageIntent(Context context) {
        return makeCommandIntent(context, VALUE_NAME_UPDATE_METADATA_ERROR_MESSAGE);
    }

    public static Intent makeStopServiceIntent(Context context) {
        return makeCommandIntent(context, VALUE_NAME_STOP_SERVICE);
    }

    /**
     * Returns null when the intent carries no metadata.
     */
    public static MediaMetadataCompat extractMediaMetadata(Intent intent) {
        return intent.getParcelableExtra(EXTRA_KEY_METADATA);
    }

    private static Intent makeCommandIntent(Context context, String command) {
        return new Intent(context, OpenRadioService.class).putExtra(KEY_NAME_COMMAND_NAME, command);
    }

    /**
     * The service answers through this receiver as the activity's onActivityResult with the given
     * request code. The callers pass MainActivity.
     */
    private static Intent makeResultIntent(final Context context, String command, final int requestCode) {
        // Results arrive on the main looper. The extras of the given bundle become the extras of
        // the Intent passed to onActivityResult.
        return makeCommandIntent(context, command).putExtra(EXTRA_KEY_RESULT, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                ((MainActivity) context).onActivityResult(requestCode, resultCode, new Intent().putExtras(data));
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Low importance means updates make no
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        mSession = new MediaSessionCompat(this, "OpenRadioService");
        mSession.setCallback(mSessionCallback);
        // Publishes the session token to connecting browsers. MediaResourcesManager builds its
        // controller from this token.
        setSessionToken(mSession.getSessionToken());
        // The service is the player's callback, so the player events at the end of this class
        // drive the session state.
        mPlayer = PlayerFactory.getVlcPlayer(this, this);
        // Listens for noisy audio for the whole life of the service. onDestroy unregisters it.
        mBecomingNoisyReceiver.register(this);
    }

    @Override
    public void onDestroy() {
        // The callback is cleared before stopping, and the handler's pending posts are removed
        // afterwards, so an event posted earlier cannot reach the released session.
        mPlayer.setCallback(null);
        mPlayer.stop();
        mHandler.removeCallbacksAndMessages(null);
        mBecomingNoisyReceiver.unregister(this);
        mAudioManager.abandonAudioFocus(this);
        mSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root id.
        return new BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        MediaItemCommand command;
        // String.valueOf turns a null id into "null", which matches no case and falls to the
        // default instead of throwing inside the switch.
        switch (String.valueOf(MediaIDHelper.getId(parentId))) {
            case MediaIDHelper.MEDIA_ID_CATEGORIES:
                command = new MediaItemCategories();
                break;
            case MediaIDHelper.MEDIA_ID_CHANNELS:
                command = new MediaItemChannels();
                break;
            case MediaIDHelper.MEDIA_ID_LOCAL:
                command = new MediaItemLocal();
                break;
            case MediaIDHelper.MEDIA_ID_POPULAR_STATIONS:
                command = new MediaItemPopularStations();
                break;
            case MediaIDHelper.MEDIA_ID_SEARCH:
                command = new MediaItemSearch();
                break;
            case MediaIDHelper.MEDIA_ID_FAVORITES:
                command = new MediaItemFavorites();
                break;
            default:
                // Unknown parents get an empty list at once, so the result is still answered.
                result.sendResult(new ArrayList<>());
                return;
        }
        Context context = getApplicationContext();
        // Each load gets its own provider, parser and downloader. The command sends the result, so
        // nothing is sent here.
        command.create(this, new MediaItemShareObject(context,
                new APIServiceProviderImpl(context, new JSONDataParserImpl()), new HTTPDownloaderImpl(), result, parentId));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A command sent with startForegroundService must reach startForeground in time.
        startForeground(NOTIFICATION_ID, buildNotification());
        // A missing command reads as "null" and matches no case. The notification is still
        // refreshed below.
        switch (String.valueOf(intent.getStringExtra(KEY_NAME_COMMAND_NAME))) {
            case VALUE_NAME_UPDATE_PLAYING_QUEUE:
                setQueue(intent.<MediaBrowserCompat.MediaItem>getParcelableArrayListExtra(EXTRA_KEY_MEDIA_ITEMS),
                        intent.getStringExtra(EXTRA_KEY_MEDIA_ID));
                break;
            case VALUE_NAME_ALARM_COMMAND:
                // 0 is used when the intent carries no id.
                int id = intent.getIntExtra("id", 0);
                JSONObject alarm = AlarmHelper.getById(this, id);
                MediaBrowserCompat.MediaItem item = MediaItemHelper.jsonToMediaItem(alarm.optJSONObject("radio"),
                        this, MediaIDHelper.MEDIA_ID_ALARM);
                // The alarm's station becomes a one-item queue whose id matches, so play starts at
                // index 0.
                setQueue(Collections.singletonList(item), item.getMediaId());
                if (alarm.optBoolean("vibrate")) {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1000);
                }
                // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
                // an activity from it.
                startActivity(new Intent(this, AlarmActivity.class).putExtra("id", id)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case VALUE_NAME_START_RECORD:
                // Marks on Recorder's static fields that recording started now, then files the
                // record in the session before answering.
                Recorder.date = System.currentTimeMillis();
                Recorder.isRec = true;
                MediaItemHelper.addRecordToSession(extractMediaMetadata(intent), this);
                // answer needs the ResultReceiver that makeStartRecordIntent put into the intent.
                answer(intent, new Bundle());
                break;
            case VALUE_NAME_UPDATE_AUDIO_FOCUS:
                boolean isFocusOpen = intent.getBooleanExtra("isFocusOpen", false);
                // Stored in the Session, where onAudioFocusChange reads it on each focus loss.
                Session.getSession(this).put("isFocusOpen", isFocusOpen);
                Bundle data = new Bundle();
                data.putBoolean("isFocusOpen", isFocusOpen);
                answer(intent, data);
                break;
            case VALUE_NAME_UPDATE_METADATA_IMAGE:
                // Replaces the whole metadata, art included, with the metadata that was sent.
                setMetadata(extractMediaMetadata(intent));
                break;
            case VALUE_NAME_UPDATE_METADATA_ERROR_MESSAGE:
                setMetadata(getString(R.string.THIS_RADIO_IS_OFFLINE_PLEASE_RETRY_LATER), null);
                break;
            case VALUE_NAME_STOP_SERVICE:
                stop();
                break;
            case VALUE_NAME_PLAY:
                play();
                break;
            case VALUE_NAME_PAUSE:
                pause();
                break;
            case VALUE_NAME_NEXT:
                skip(1);
                break;
            case VALUE_NAME_PREVIOUS:
                skip(-1);
                break;
            case VALUE_NAME_QUIT:
                // Sent with sendBroadcast, not LocalBroadcastManager, and before stop() ends the
                // service.
                sendBroadcast(new Intent("com.bravetor.radio.quit"));
                stop();
                break;
        }
        // Runs after every command so the notification matches the new state. After stop() it
        // removes both the notification and the foreground status.
        updateNotification();
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Always reports RESULT_OK.
     */
    private static void answer(Intent intent, Bundle data) {
        ((ResultReceiver) intent.getParcelableExtra(EXTRA_KEY_RESULT)).send(Activity.RESULT_OK, data);
    }

    private void setQueue(List<MediaBrowserCompat.MediaItem> items, String mediaId) {
        mQueue.clear();
        // -1 marks "not found yet", so only the first match is kept. For example, with ids a, b, a
        // and mediaId a, the index is 0.
        mIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            mQueue.add(new MediaSessionCompat.QueueItem(items.get(i).getDescription(), i));
            if (mIndex < 0 && items.get(i).getMediaId().equals(mediaId)) {
                mIndex = i;
            }
        }
        // The session publishes the new queue to controllers, which receive it through
        // onQueueChanged.
        mSession.setQueue(mQueue);
        play();
    }

    private void play() {
        // With an empty queue there is nothing to play, and the state is left as it was.
        if (mQueue.isEmpty()) {
            return;
        }
        MediaDescriptionCompat description = mQueue.get(mIndex).getDescription();
        // A record keeps its own subtitle and is no channel to remember; a station's subtitle is
        // the song title, which the stream reports later.
        boolean isRecord = MediaIDHelper.MEDIA_ID_RECORD.equals(currentExtras().getString(MediaItemHelper.MEDIA_PARENT_ID_KEY));
        if (!isRecord) {
            MediaItemHelper.updateLastPlayedChannelsFromSession(mQueue.get(mIndex), this);
        }
        // The art comes from the item's "artUrl" extra. currentExtras turns missing extras into an
        // empty bundle, so the lookup gives null instead of throwing.
        setMetadata(isRecord ? description.getSubtitle() : null, currentExtras().getString("artUrl"));
        // Focus is requested again on every play. Losses come back through onAudioFocusChange.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mSession.setActive(true);
        // The state stays BUFFERING until the player reports success, which posts PLAYING.
        // isPlaying counts both states.
        setState(PlaybackStateCompat.STATE_BUFFERING, null);
        mPlayer.play(description.getMediaUri().toString());
    }

    private void pause() {
        // Pause stops the player outright but keeps the queue, index and metadata, so play()
        // restarts the same item's stream.
        mPlayer.stop();
        setState(PlaybackStateCompat.STATE_PAUSED, null);
    }

    private void stop() {
        // Unlike pause, stop also gives up audio focus, deactivates the session and ends the
        // service.
        mPlayer.stop();
        mAudioManager.abandonAudioFocus(this);
        mSession.setActive(false);
        // No metadata: updateNotification removes the notification.
        mMetadata = null;
        setState(PlaybackStateCompat.STATE_STOPPED, null);
        // stopSelf destroys the service only once no browser client is still bound to it.
        stopSelf();
    }

    private void skip(int step) {
        if (mQueue.isEmpty()) {
            return;
        }
        // Adding the size keeps the sum non-negative. With 3 items, index 0 and step -1 give
        // (0-1+3)%3 = 2, and index 2 and step 1 give 0.
        mIndex = (mIndex + step + mQueue.size()) % mQueue.size();
        play();
    }

    private Bundle currentExtras() {
        Bundle extras = mQueue.get(mIndex).getDescription().getExtras();
        // Bundle.EMPTY lets callers read keys without a null check. It is immutable and must not
        // be written to.
        return extras == null ? Bundle.EMPTY : extras;
    }

    /**
     * The current item's metadata with the given subtitle (PlayBar shows it as the song) and art.
     */
    private void setMetadata(CharSequence subtitle, String artUrl) {
        // With an empty queue there is no item to describe, so the metadata stays as it was.
        if (mQueue.isEmpty()) {
            return;
        }
        MediaDescriptionCompat description = mQueue.get(mIndex).getDescription();
        // Title, icon and media URI come from the queue item. The parent id read from its extras
        // is passed along with the art.
        setMetadata(MediaItemHelper.buildMediaMetadataFromMediaDescriptionCompat(new MediaDescriptionCompat.Builder()
                        .setMediaId(description.getMediaId())
                        .setTitle(description.getTitle())
                        .setSubtitle(subtitle)
                        .setIconUri(description.getIconUri())
                        .setMediaUri(description.getMediaUri())
                        .build(),
                artUrl, currentExtras().getString(MediaItemHelper.MEDIA_PARENT_ID_KEY)));
    }

    private void setMetadata(MediaMetadataCompat metadata) {
        mMetadata = metadata;
        // Controllers receive it through onMetadataChanged.
        mSession.setMetadata(metadata);
        updateNotification();
    }

    private void setState(int state, String error) {
        mState = state;
        // Every state advertises the same set of actions, so controllers can always send play,
        // pause, stop and skip.
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .setErrorMessage(error)
                .build());
        updateNotification();
    }

    private boolean isPlaying() {
        // Buffering counts as playing, so the service stays in the foreground while a stream
        // connects.
        return mState == PlaybackStateCompat.STATE_PLAYING || mState == PlaybackStateCompat.STATE_BUFFERING;
    }

    /**
     * Foreground while playing or buffering; otherwise the notification stays, for resuming,
     * until there is nothing to show.
     */
    private void updateNotification() {
        if (isPlaying()) {
            // Called again on every refresh so the notification shows the current title and the
            // right play or pause action.
            startForeground(NOTIFICATION_ID, buildNotification());
        } else if (mMetadata != null) {
            // false keeps the notification after leaving the foreground, and notify then updates
            // its buttons.
            stopForeground(false);
            mNotificationManager.notify(NOTIFICATION_ID, buildNotification());
        } else {
            stopForeground(true);
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }

    private Notification buildNotification() {
        MediaDescriptionCompat description = mMetadata == null ? null : mMetadata.getDescription();
        boolean playing = isPlaying();
        // Title and text are null when no metadata is set. The compact view shows actions 0 to 2
        // (previous, play or pause, next), and close appears only in the expanded view.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(description == null ? null : description.getTitle())
                .setContentText(description == null ? null : description.getSubtitle())
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.desc_acc_previous),
                        commandPendingIntent(VALUE_NAME_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.desc_acc_stop : R.string.desc_acc_start),
                        commandPendingIntent(playing ? VALUE_NAME_PAUSE : VALUE_NAME_PLAY))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.desc_acc_next),
                        commandPendingIntent(VALUE_NAME_NEXT))
                .addAction(R.mipmap.ic_close_white_24dp, getString(R.string.label_close),
                        commandPendingIntent(VALUE_NAME_QUIT))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2))
                .build();
    }

    private PendingIntent commandPendingIntent(String command) {
        // The command's hashCode serves as the request code. PendingIntents that differ only in
        // extras are treated as equal, so without distinct codes the actions would share one
        // intent.
        return PendingIntent.getService(this, command.hashCode(), makeCommandIntent(this, command), 0);
    }

    /**
     * For the browse commands, which run on the API executor.
     */
    @Override
    public void updatePlaybackState(String error) {
        // Posted so the session is changed on the main thread.
        mHandler.post(() -> setState(PlaybackStateCompat.STATE_ERROR, error));
    }

    @Override
    public void onAudioBecomingNoisy() {
        // Pauses only while playing or buffering, so unplugging headphones while paused changes
        // nothing.
        if (isPlaying()) {
            pause();
        }
    }

    /**
     * With "playing forever" (isFocusOpen false) another app taking the audio focus does not pause.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and focus gains are ignored, so playback does not
        // resume when focus returns.
        if ((focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                && Session.getSession(this).getBoolean("isFocusOpen")) {
            pause();
        }
    }

    // Player events come from other threads; the session is changed on the main thread.

    @Override
    public void onSuccess() {
        // Success turns BUFFERING into PLAYING.
        mHandler.post(() -> setState(PlaybackStateCompat.STATE_PLAYING, null));
    }

    /**
     * The player also reports finish when the service stops it, after it has set another state:
     * only a playing stream ends here.
     */
    @Override
    public void onFinish() {
        mHandler.post(() -> {
            // For example, after pause() the state is PAUSED, so the finish report caused by
            // stopping the player is ignored.
            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                setState(PlaybackStateCompat.STATE_STOPPED, null);
            }
        });
    }

    @Override
    public void onFail() {
        // A failure without a message becomes an ERROR state with no text.
        onError(null);
    }

    @Override
    public void onError(String error) {
        mHandler.post(() -> setState(PlaybackStateCompat.STATE_ERROR, error));
    }

    @Override
    public void onRetrieveTags(String[] args) {
        // The first tag becomes the subtitle and the art is set to null, dropping any art set
        // earlier.
        mHandler.post(() -> setMetadata(args[0], null));
    }

    /**
     * Buffer progress is ignored. The state stays BUFFERING until onSuccess.
     */
    @Override
    public void onBufferStatus(int status) {
    }
}
