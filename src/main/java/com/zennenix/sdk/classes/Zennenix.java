/*
 * Runs as a sticky background Android service that ranges nearby iBeacons, reports them to a
 * remote server, and turns the templates the server returns into local notifications. onCreate
 * connects the location client, sets the start flag and registers two local broadcast receivers.
 * Each start command then either runs the init request or binds the beacon manager, depending on a
 * cached access token and how long ago init ran. Init results set the timing intervals and the
 * repeating alarm that restarts the service. After that, each ranging callback updates the shared
 * active and missing device maps, sends batched event or exit posts, and feeds event replies into
 * sendPush.
 */
package com.zennenix.sdk.classes;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zennenix.sdk.R;
import com.zennenix.sdk.activity.ZennenixMainActivity;
import com.zennenix.sdk.http.ZennenixServerEvent;
import com.zennenix.sdk.http.ZennenixServerExit;
import com.zennenix.sdk.http.ZennenixServerInit;
import com.zennenix.sdk.http.ZennenixServerNotifier;
import com.zennenix.sdk.ibeacon.IBeacon;
import com.zennenix.sdk.ibeacon.IBeaconConsumer;
import com.zennenix.sdk.ibeacon.IBeaconManager;
import com.zennenix.sdk.ibeacon.RangeNotifier;
import com.zennenix.sdk.ibeacon.Region;
import com.zennenix.sdk.models.ZennenixAPIParams;
import com.zennenix.sdk.models.ZennenixInitModel;
import com.zennenix.sdk.models.ZennenixTemplateModel;
import com.zennenix.sdk.models.ZennenixTemplateRule;
import com.zennenix.sdk.util.ZennenixConfig;
import com.zennenix.sdk.util.ZennenixConstant;
import com.zennenix.sdk.util.ZennenixSimpleCache;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The class acts as its own callback target for the init and event HTTP posts, the beacon service
 * connection, the Google API client and fused location updates, so all of their results land on
 * this one instance.
 */
@SuppressLint("Registered")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Zennenix extends Service implements ZennenixServerEvent.ZennenixEventProvider, ZennenixServerInit.ZennenixInitProvider,
                                                IBeaconConsumer,
                                                GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener  {
    private static final String TAG = "Zennenix";
    
    /**
     * Every block guarded by this constant is dead while it stays false, because the compiler
     * drops constant-false branches.
     */
    private static final boolean ZENNENIX_LOG = false;
    
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;

    /**
     * Static, so it outlives a single service instance in the process. onCreate clears it and
     * startZennenix sets it again, and handleStart stops the service whenever it is false.
     */
    private static boolean startZennenix = false;
    
    /**
     * The last optional key seen by handleStart. It is static, so a key change is detected across
     * service restarts within the same process.
     */
    private static String integrationId = "";
    
    /**
     * One HTTP client is shared by every request this service sends (init, event, exit and
     * notify).
     */
    private static final OkHttpClient zennenixCommClient = new OkHttpClient();
    
    private HashSet<String> zennenixUuidSet;
    /**
     * Keyed by the major/minor string from ZennenixConfig.getMajorMinor, so two sightings with the
     * same major/minor share one entry and the later one wins.
     */
    private HashMap<String, IBeacon> activeDeviceSet;
    /**
     * Maps each beacon that dropped out of a ranging round to the timeNow of the round in which it
     * disappeared. checkMissingDevicesList sends its exit event once that age exceeds
     * zennenixExitInterval.
     */
    private HashMap<IBeacon, Long> missingDeviceSet;
    private ArrayList<ZennenixTemplateModel> templateListToDisplay;
    
    private IBeaconManager iBeaconManager;
    
    /**
     * Set at the start of each ranging round in sendBeaconDevice. The missing-device bookkeeping
     * in that same round reads it as the current time.
     */
    private long timeNow;
    private long lastEventClientCallTime;
    private long lastCheckMissingCallTime;
    private long lastTemplateCheckTime;

     private long zennenixGeneralInterval;
     private long zennenixSearchInterval;
     private long zennenixExitInterval;
     private long zennenixScanPeriod;
     private long zennenixBetweenScanPeriod;
     private long zennenixTemplateCheckInterval;
    
    HashMap<String,ArrayList<ZennenixTemplateModel>> merchantTemplateListMap;

    HashMap<String,String> guidTransactionIdMap;

    private HashMap<String, HashSet<ZennenixTemplateRule>> deviceRuleMap;
    
    /**
     * Counter shared by onZennenixEventSuccess and sendPush. Each increment gives a new
     * notification id and PendingIntent request code, so earlier notifications are not replaced.
     */
    private int pushOnlyNotificationId;
    
    AlarmManager zennenixAlarm;

    /**
     * Receives the local broadcast sent by stopZennenix. Stopping therefore goes through this
     * receiver asynchronously, and only when the extra is true.
     */
    private BroadcastReceiver stopZennenixReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean stopZennenix = intent.getBooleanExtra("BROADCAST_STOP_ZENNENIX", false);
            if(stopZennenix) {
                stopSelf();
            }
        }
    };

    private boolean templateCheckLockOn = false;

    /**
     * Linear scan using equalsIgnoreCase, so UUIDs that differ only in letter case still match. It
     * returns false for an empty set, and also for a null value, because equalsIgnoreCase(null) is
     * false.
     */
    private static boolean ContainsIgnoringCase(HashSet<String> enumerable, String value)
    {
        boolean result = false;
        for ( String item : enumerable )
        {
            if ( item.equalsIgnoreCase(value) )
            {
                result = true;
                break;
            }
        }
        return result;
    }
    
    private static int totalShowCount = 0;
    private static int maxShowCount = 0;

    @Override
    public void onCreate() {
        // These maps are built before anything else runs so that initClientDo and setActiveDevices
        // can use them without extra null checks.
        merchantTemplateListMap = new HashMap<>();

        deviceRuleMap = new HashMap<>();

        guidTransactionIdMap = new HashMap<>();

        zennenixUuidSet = new HashSet<>();
        
        //setup timers
        lastEventClientCallTime = System.currentTimeMillis();
        // All three timers start at the same instant, so the first search and missing checks count
        // from service creation.
        lastCheckMissingCallTime = lastEventClientCallTime;
        lastTemplateCheckTime = lastCheckMissingCallTime;
        
        // Location updates are only requested once onConnected fires, so mLastLocation can still
        // be null when the first init request is sent.
        buildGoogleApiClient();
        mGoogleApiClient.connect();
        
        // make sure service was started from sdk
        startZennenix = false;
        // startZennenix also creates activeDeviceSet and missingDeviceSet. On older API levels the
        // flag stays false and handleStart simply stops the service.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startZennenix();
        }

        // Both receivers are unregistered in onDestroy, which keeps registration and
        // unregistration paired per instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                stopZennenixReceiver, new IntentFilter("BROADCAST_CHANGE_STATE_ZENNENIX"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mockTemplateReceiver, new IntentFilter("BROADCAST_ZENNENIX_MOCK_TEMPLATE"));

    }

    /**
     * Init counts as valid only if an access token is stored and the stored init hour is less than
     * ZENNENIX_INIT_VALID_FOR_HOURS ago. For example, stored hour 480000 and current hour 480010
     * give diff 10. As a side effect it loads lastInitHour, which handleStart then uses.
     */
    private boolean checkInitState() {
        boolean isInitialized = false;
        SharedPreferences settings = getApplicationContext().getSharedPreferences("ZENNENIX_SHARED_PARAMS", Context.MODE_PRIVATE);
        String accessToken = settings.getString("ZENNENIX_ACCESS_TOKEN", "");
        // A missing token returns early and leaves lastInitHour at its previous value.
        if(accessToken == null || accessToken.isEmpty()) {
            return false;
        }
        lastInitHour = settings.getLong("ZENNENIX_TIMESTAMP_LAST_INIT",0);
        long now = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis());
        long diff = now - lastInitHour;
        if(ZENNENIX_LOG) {
            new StringBuilder("loading init TS minutes ").append("lastInit:").append(lastInitHour)
                    .append(" now:").append(now).append(" diff:").append(diff);
        }

        if (diff < ZennenixConstant.ZENNENIX_INIT_VALID_FOR_HOURS)//init again once 24 hours have passed
            isInitialized=true;
        return isInitialized;
    }


    
    /**
     * Walks the missing map and splits it into two groups. Devices seen again (their major/minor
     * is back in the active map) are dropped silently. Devices absent for longer than
     * zennenixExitInterval get an exit post and are then dropped. Removal happens in a second loop
     * so the key-set iterator is not changed while it is in use.
     */
    private void checkMissingDevicesList() {
        if(!missingDeviceSet.isEmpty()) {
            ArrayList<IBeacon> zennenixDeviceList = new ArrayList<>();
            IBeacon zennenixDevice;
            for(Iterator<IBeacon> iterator = missingDeviceSet.keySet().iterator(); iterator.hasNext();){
                zennenixDevice = iterator.next();
                String majorMinor = ZennenixConfig.getMajorMinor(zennenixDevice);
                if (!activeDeviceSet.containsKey(majorMinor)){
                    // For example, with a 30000 ms exit interval, a device missing since t=100000
                    // is exited on a round at t=130001 but kept at t=130000.
                    if (timeNow-missingDeviceSet.get(zennenixDevice)>zennenixExitInterval)
                        try {
                            // If the exit post throws, the device is not queued for removal, so it
                            // is tried again on the next check.
                            exitClientDo(ZennenixConfig.getMajorMinor(zennenixDevice));
                            zennenixDeviceList.add(zennenixDevice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                } else {
                    zennenixDeviceList.add(zennenixDevice);
                }
            }
            if (!zennenixDeviceList.isEmpty())
                for(Iterator<IBeacon> iterator = zennenixDeviceList.iterator(); iterator.hasNext();){
                    zennenixDevice = iterator.next();
                    missingDeviceSet.remove(zennenixDevice);
                }
        }
        // Reset on every call, so sendBeaconDevice runs this check at most once per exit interval.
        lastCheckMissingCallTime = System.currentTimeMillis();
    }

    @Override
    public void onZennenixInitSuccess(ZennenixInitModel initModel) {
        if(initModel != null) {
            try {
                saveInitParams(initModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (initModel.getResult().equals("false")) {
                //handle init failed
                Log.d(TAG, "Failed to initialize Zennenix!");
                stopZennenix();
            } else {
                //init was successful, save params
                Log.d(TAG, "Zennenix service initialized successfully v:2.0.3");
                // Order matters here. The shared init params must be set before
                // startBeaconManager, because onIBeaconServiceConnect reads the UUID list from
                // them, and the intervals must be set first so the new beacon manager is created
                // with the server's scan periods.
                ZennenixInstance.sharedInstance().setInitParams(initModel);
                setZennenixIntervals(initModel);
                if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    Log.d(TAG, "Unable to get Bluetooth adapter, terminating Zennenix service.");
                    stopZennenix();
                    return;
                }

                //start scanning
                startBeaconManager();
            }
        } else {
                new StringBuilder("initModel is NULL:").append(initModel);
        }
    }
    
    /**
     * Posts the device parameters (including the last known location, which may be null) to the
     * init endpoint, with this service as the callback. It returns without posting when the app
     * has not supplied API params.
     */
    private void initClientDo() 
    {
        Log.d(TAG, "Initializing Zennenix service v2.0.3");
        ZennenixAPIParams zennenixParams = ZennenixInstance.sharedInstance().getParams();
        if (null == zennenixParams)
            return;
        ZennenixServerInit initServer = new ZennenixServerInit();
        try {
            initServer.post("https://www.beacon-events.example:8080/web/initClient.do", zennenixParams.getParams(mLastLocation), this, zennenixCommClient);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if(ZENNENIX_LOG) {
            new StringBuilder("init:").append(zennenixParams.getParams(mLastLocation));
        }
        if(merchantTemplateListMap!=null) {
            // The per-merchant template lists and per-device rules are cleared after each init
            // post.
            merchantTemplateListMap.clear();
        }
        if(deviceRuleMap!=null) {
            deviceRuleMap.clear();
        }
    }

    /**
     * Sends a server acknowledgement for the templates that produced a notification. The body is
     * JSON of the form {accessToken, guidDeviceList:[{device, guid}, …]}, prefixed with "data="
     * and posted as URL-encoded form content. If serialisation throws, an empty body is still
     * posted.
     */
    private void notifyTemplateForPush(ArrayList<ZennenixTemplateModel> output,String accessToken){
        ZennenixServerNotifier zennenixNotifier = new ZennenixServerNotifier();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        String notifyParams = "";
        if(ZENNENIX_LOG) {
            new StringBuilder("NOTIFY TEMPLATE PUSH called:").append(output.toString());
        }

        HashMap<String, String> map;

        ArrayList<HashMap<String,String>> guidDeviceList = new ArrayList<HashMap<String, String>>();

        for (ZennenixTemplateModel templateModel:output){
            if(ZENNENIX_LOG) {
                new StringBuilder("adding guid:").append(templateModel.getImageGuid())
                        .append(" in guidDeviceList for device:").append(templateModel.getDevice());
            }
            map = new HashMap<>();
            map.put("device", templateModel.getDevice());
            map.put("guid", templateModel.getImageGuid());
            guidDeviceList.add(map);
        }

        try {
            paramMap.put("accessToken", accessToken);
            paramMap.put("guidDeviceList",guidDeviceList);


            Gson gson = new GsonBuilder().create();
            notifyParams = gson.toJson(paramMap);

            // Json & Url Differences
            notifyParams = "data="+notifyParams;

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            zennenixNotifier.post("https://www.beacon-events.example:8080/web/notifyTemplate.do", notifyParams, notifyTemplateCallback, ZennenixServerNotifier.ContentMediaType.URL_ENCODED, zennenixCommClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The notify acknowledgement is fire-and-forget: both outcomes are only logged, and only while
     * logging is enabled.
     */
    private Callback notifyTemplateCallback = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            if(ZENNENIX_LOG)
                Log.v(TAG,"notify onFail:"+e);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            if(ZENNENIX_LOG)
                Log.v(TAG, "notify onResponse:" + response);
        }
    };

    @SuppressLint("NewApi")
    final void sendPush(ArrayList<ZennenixTemplateModel> templateList,long notificationId) {
        //send to the app
        if(ZENNENIX_LOG) {
            new StringBuilder("SEND PUSH called with size:").append(templateList.size());
        }
        ArrayList<ZennenixTemplateModel> templateModelListToNotify = new ArrayList<>();
        String accessToken = ZennenixInstance.sharedInstance().getInitParams().getAccessToken();
        ArrayList<ZennenixTemplateModel> pushOnlyTemplateList = new ArrayList<>();
        for(ZennenixTemplateModel zennenixTemplate : templateList) {
            if (zennenixTemplate.getType() == 0){
                if(ZENNENIX_LOG) {
                    new StringBuilder("T1 template guid:").append(zennenixTemplate.getImageGuid());
                }
                templateModelListToNotify.add(zennenixTemplate);
            } else if(zennenixTemplate.getType() == 1 && zennenixTemplate.getPushText() != null && !zennenixTemplate.getPushText().isEmpty()) {
                ArrayList<ZennenixTemplateModel> singleTemplateList = new ArrayList<>();
                singleTemplateList.add(zennenixTemplate);
                pushOnlyTemplateList.add(zennenixTemplate);
                pushOnlyNotificationId++;
                createLocalPush(singleTemplateList,pushOnlyNotificationId, ZennenixConstant.ZennenixTemplateType.ZENNENIX_TEMPLATE_TYPE_PUSH_ONLY);
            } else if(zennenixTemplate.getType() == 1 && zennenixTemplate.getPushText() != null) {
                //dont send push
                try {
                    ZennenixServerNotifier zennenixNotifier = new ZennenixServerNotifier();
                    Map<String, Object> paramMap = new HashMap<>();
                    String actionValue = "";
                    // The first action's value is sent only when both the action and its value are
                    // present; otherwise an empty string is sent.
                    if(zennenixTemplate.hasAction() && zennenixTemplate.getActions().get(0).hasValue()) {
                        actionValue = zennenixTemplate.getActions().get(0).getValue();
                    }
                    String notifyParams;
                    try {
                        paramMap.put("accessToken", accessToken);
                        paramMap.put("guid", zennenixTemplate.getImageGuid());
                        paramMap.put("actionValue", actionValue);

                        Gson gson = new GsonBuilder().create();
                        notifyParams = gson.toJson(paramMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyParams = "";
                    }

                    try {
                        // Json & Url Differences
                        zennenixNotifier.post("https://www.beacon-events.example:8080/web/notifyClient.do", "data=" + notifyParams, null, ZennenixServerNotifier.ContentMediaType.URL_ENCODED, zennenixCommClient);
                    } catch (Exception e) {

                    }

                    // This reads the first action without checking for one. The outer catch then
                    // keeps the loop running for the remaining templates.
                    if (ZennenixInstance.sharedInstance().getTemplateResult() != null) {
                        ZennenixInstance.sharedInstance().getTemplateResult().zennenixTemplateResultCallback(
                                zennenixTemplate.getActions().get(0).getValueType(),
                                zennenixTemplate.getActions().get(0).getValue()
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The batched notification is only built when there is at least one type-0 template. The
        // acknowledgement covers both the batch and the push-only templates, and is sent even when
        // only push-only ones exist.
        if(templateModelListToNotify.size() > 0) {
            createLocalPush(templateModelListToNotify, notificationId, ZennenixConstant.ZennenixTemplateType.ZENNENIX_TEMPLATE_TYPE_NORMAL);
            templateModelListToNotify.addAll(pushOnlyTemplateList);
            notifyTemplateForPush(templateModelListToNotify, accessToken);
        } else if(pushOnlyTemplateList.size() > 0) {
            notifyTemplateForPush(pushOnlyTemplateList, accessToken);
        }
    }

    /**
     * Builds one notification that opens ZennenixMainActivity. A single push-only template passes
     * itself as the "single" extra and may choose its own sound. A normal batch passes the whole
     * list as the "batch" extra and shows the first template's push text. Any other combination
     * leaves the text null and the intent without an action.
     */
    private void createLocalPush(ArrayList<ZennenixTemplateModel> outputList,long notificationId, ZennenixConstant.ZennenixTemplateType type) {
        if(ZENNENIX_LOG) {
            new StringBuilder("CREATE PUSH called with size:").append(outputList.size());
        }
        PackageManager pManager = getPackageManager();
        String packageName = getApplicationContext().getPackageName();
        int iconId;
        String appName = getString(getApplicationInfo().labelRes);
        String pushString = null;
        int soundId = R.raw.zennenix_notification;
        Intent intent = new Intent(this, ZennenixMainActivity.class);
        if(outputList.size() == 1 && type.equals(ZennenixConstant.ZennenixTemplateType.ZENNENIX_TEMPLATE_TYPE_PUSH_ONLY)) {
            ZennenixTemplateModel template = outputList.get(0);
            pushString = template.getPushText();
            intent.setAction("com.zennenix.template.push");
            intent.putExtra("com.zennenix.template.content.single", template);

            String soundFile = template.getNotificationSound();
            if(soundFile != null) {
                //handle sound
                try {
                    // Only the part before the first dot is used, lowercased, as a raw resource
                    // name; for example "Chime.mp3" becomes "chime". getIdentifier returns 0 when
                    // no such resource exists, and that case falls back to the default sound.
                    String[] splitStr = soundFile.split("\\.");
                    String soundName = splitStr[0];
                    soundName = soundName.toLowerCase();
                    soundId = getResources().getIdentifier(soundName, "raw", getPackageName());
                    if(soundId == 0) {
                        //sound was not parsed correctly, set default
                        soundId = R.raw.zennenix_notification;
                    }
                } catch (Exception ex) {
                    soundId = R.raw.zennenix_notification;
                }
            }
        } else if(outputList.size() > 0 && type.equals(ZennenixConstant.ZennenixTemplateType.ZENNENIX_TEMPLATE_TYPE_NORMAL)){
            pushString = outputList.get(0).getPushText();
            intent.setAction("com.zennenix.template.normal");
            intent.putExtra("com.zennenix.template.content.batch", outputList);
        }

        try {
            ApplicationInfo aInfo =
                    pManager.getApplicationInfo(packageName, 0);
            iconId = aInfo.icon;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this).setSmallIcon(iconId)
                    .setContentTitle(appName)
                    .setContentText(pushString)
                    .setAutoCancel(true).setSound(Uri.parse("android.resource://"
                            + getApplicationContext().getPackageName() + "/" + soundId));

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The long id is cast to int and used both as the PendingIntent request code and as
            // the notification id. With FLAG_UPDATE_CURRENT, a repeated id replaces the earlier
            // notification and the extras of its intent.
            int notifyId = (int) notificationId;
            builder.setContentIntent(PendingIntent.getActivity(this, notifyId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT ));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);

            new StringBuilder("notification id long:").append(notificationId).append(" temp count:").append(outputList.size());
            notificationManager.notify(notifyId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the map in the process-wide LRU cache under the given key, replacing any earlier
     * entry for that key.
     */
    final void saveGuidTidList(String keyGuidDevice, HashMap<String,String> mapTidToValueList){
        ZennenixSimpleCache.getInstance().getLru().put(keyGuidDevice,mapTidToValueList);
    }
    
    final class ValueHolder implements Serializable{
        String name;
        Integer type;
    }
    
    class ValueList implements Serializable{
        String name;
        ArrayList<ValueHolder> items;
    }

    /**
     * With START_STICKY, the system may restart the service after killing it and deliver a null
     * intent. That case stops the service instead of running the start logic.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            handleStart(intent, startId);
        } else {
           stopSelf();
        }
        //keep running in the background until explicitly stopped
        return START_STICKY;
    }

    /**
     * Whole hours since the epoch at the last init, loaded by checkInitState and compared in
     * handleStart.
     */
    private long lastInitHour = 0;

    /**
     * Runs on every start command, including the ones fired by the repeating alarm. It decides
     * between re-running init and simply (re)binding the beacon manager, and it does nothing
     * without a network connection.
     */
    private void handleStart(Intent intent, int startId) {
        if(startZennenix) {
            boolean isInitialized = checkInitState();

            ZennenixInstance.sharedInstance().setContext(getApplicationContext());
            ZennenixInstance.sharedInstance().setIntent(intent);

            ZennenixInitModel initModel = ZennenixInstance.sharedInstance().getInitParams();

            ZennenixAPIParams zennenixParams = ZennenixInstance.sharedInstance().getParams();

            String key = null;
            if(zennenixParams != null){
                key = ZennenixInstance.sharedInstance().getParams().getOptionalKey();
            }

            if (key != null && !key.isEmpty()) {
                //compare the key given by the app with the last known integrationId
                if (isInitialized && !key.equals(integrationId)) {
                    //check the amount of time passed from the last init and now
                    long now = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
                    long then = TimeUnit.HOURS.toMinutes(lastInitHour);
                    long diff = now - then;
                    if (diff >= 1) {
                        //if at least 1 minute passed, reset init flag
                        isInitialized = false;
                    }
                    if(ZENNENIX_LOG) {
                        new StringBuilder("---Init integrationId new:").append(integrationId).append(" local:").append(key).append(" diff:").append(diff);
                    }
                    //remember the new integrationId
                    integrationId = key;
                } else if (!key.equals(integrationId)) {
                    //here we detect keys that are changing on the same app
                    integrationId = key;
                }
            }

            if (ZENNENIX_LOG) {
                new StringBuilder("---Init check model:").append(initModel).append(" didStartInit:").append(isInitialized);
            }
            // Init runs when no init model is held in memory, even if the stored timestamp is
            // still valid, for example after the process restarted.
            if ((initModel == null || !isInitialized) && ZennenixInstance.sharedInstance().haveNetworkConnection()) {
                //need to call init
                try {
                    initClientDo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //We have connection AND an enabled bluetooth adapter
                if (ZennenixInstance.sharedInstance().haveNetworkConnection()) {
                    // An absent or disabled Bluetooth adapter returns without stopping the
                    // service, so the next alarm-driven start tries again.
                    if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        return;
                    }
                    startBeaconManager();
                }
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Called on every ranging round. The missing-device check runs at most once per exit interval.
     * Once the search interval has elapsed and devices are active, the round sends the batched
     * event. Otherwise this round's beacons update the active set, and on such rounds the ranging
     * list itself is not merged into the maps.
     */
    final void sendBeaconDevice(final ArrayList<IBeacon> iBeacons, Region region) {
        
        timeNow = System.currentTimeMillis();
        
        long pastTime = timeNow - lastEventClientCallTime;

        long missingTime = timeNow - lastCheckMissingCallTime;

        if (missingTime >= zennenixExitInterval) {
            checkMissingDevicesList();
        }

        if (pastTime >= zennenixSearchInterval && !activeDeviceSet.isEmpty()) {
            multipleEventClient();
        } else {
            setActiveDevices(iBeacons);
        }

    }

    /**
     * Posts an exit event for one major/minor using the app's API params and the last location.
     * Any failure is only printed.
     */
    private void exitClientDo(String majorMinor) {
        ZennenixServerExit exitEvent = new ZennenixServerExit();
        try {
            exitEvent.post("https://www.beacon-events.example:8080/web/exitEventClient.do", ZennenixInstance.sharedInstance().getParams().getExitParams(majorMinor,mLastLocation), zennenixCommClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timestamp is only advanced when the post call returns without throwing. A failed post is
     * therefore retried on the next ranging round after the search interval.
     */
    private void eventClientDo(String json) {
        ZennenixServerEvent eventClient = new ZennenixServerEvent();
        try {
            eventClient.post("https://www.beacon-events.example:8080/web/eventClient.do", json, this, zennenixCommClient);
            lastEventClientCallTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the event JSON from the whole active map: the access token, the location as strings
     * ("0.0" when there is no fix), an optional network status and one entry per device. The
     * access token is read from the init params, which must already be set.
     */
    private void multipleEventClient() {

        HashMap<String, Object> map = new HashMap<>();

        map.put("accessToken", ZennenixInstance.sharedInstance().getInitParams().getAccessToken());
        try {
            if (mLastLocation!=null) {
                map.put("latitude", String.valueOf(mLastLocation.getLatitude()));
                map.put("longitude", String.valueOf(mLastLocation.getLongitude()));
            }
            else {
                map.put("latitude", "0.0");
                map.put("longitude", "0.0");
            }
        } catch (Exception e) {
            map.put("latitude", "0.0");
            map.put("longitude", "0.0");
            e.printStackTrace();
        }

        ArrayList<HashMap<String, Object>> devices = new ArrayList<>();
        IBeacon device;
        HashMap<String, Object> deviceMap;
        for(Map.Entry<String, IBeacon> entry : activeDeviceSet.entrySet()) {
            device = entry.getValue();
            deviceMap = new HashMap<>();
            deviceMap.put("majorMinor", ZennenixConfig.getMajorMinor(device));
            deviceMap.put("rssi", Integer.toString(device.getRssi()));
            // Accuracy is multiplied by 100 before sending; for example, an accuracy of 1.5
            // becomes "150.0".
            deviceMap.put("distance", Double.toString(device.getAccuracy()*100));
            deviceMap.put("proximity", ZennenixConfig.proximityToString(device.getProximity()));
            deviceMap.put("battery", Integer.toString(device.getBatteryLevel()));
            devices.add(deviceMap);
        }

        String network = null;
        ConnectivityManager connManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            network = activeNetwork.getTypeName();
        }
        if (network != null) {
            // Only the WIFI and MOBILE type names produce a status; any other network type leaves
            // the key out.
            if (network.equals("WIFI")) {
                map.put("networkStatus","wifi");
            } else if (network.equals("MOBILE")) {
                map.put("networkStatus","data");
            }
        }

        map.put("devices", devices);

        String json = new GsonBuilder().create().toJson(map);
        
        eventClientDo(json);

    }

    /**
     * Refreshes the active map from one ranging list, filtered to the UUIDs the server returned at
     * init. Devices that vanished are first moved to the missing map. An immediate event is sent
     * only when some matching device is neither active nor missing, meaning it is new; a device
     * coming back from the missing map does not trigger one.
     */
    private void setActiveDevices(List<IBeacon> iBeacons) {
        
        boolean shouldCallEvent = false;

        ZennenixInitModel initModel = ZennenixInstance.sharedInstance().getInitParams();
        
        String UUID;
        
        // The UUID set only grows: each call adds the current init model's list, and duplicates
        // collapse in the set.
        if (this.zennenixUuidSet == null)
            this.zennenixUuidSet = new HashSet<>();
        if (initModel != null) {
            this.zennenixUuidSet.addAll(initModel.getUUIDList());
        }
        
        if(!this.zennenixUuidSet.isEmpty()){
            //move devices that weren't seen to the missing list
            updateMissingDevicesList(iBeacons);
            for(IBeacon device : iBeacons) {
                UUID = device.getProximityUuid();
                String majorMinor = ZennenixConfig.getMajorMinor(device);
                // The newness check runs before the active map is updated below; reversed, every
                // device would already be active and no event would fire.
                if (!activeDeviceSet.containsKey(majorMinor) && !missingDeviceSet.containsKey(device) &&
                        ContainsIgnoringCase(this.zennenixUuidSet, UUID))
                {
                    shouldCallEvent = true;
                    break;
                }
            }
            for(IBeacon device : iBeacons) {
                UUID = device.getProximityUuid();
                if (ContainsIgnoringCase(this.zennenixUuidSet, UUID))
                {
                    activeDeviceSet.put(ZennenixConfig.getMajorMinor(device), device);
                }
            }
            
            if (shouldCallEvent){
                multipleEventClient();
            }
        }
    }
    
    /**
     * Any active device absent from the given list moves to the missing map, stamped with this
     * round's timeNow, and is removed from the active map through the iterator. A null list moves
     * every active device. A non-null list with an empty active map does nothing.
     */
    private void updateMissingDevicesList(List<IBeacon> iBeacons){
        //collect every device that was'nt seen
        Iterator<Map.Entry<String, IBeacon>> it = activeDeviceSet.entrySet().iterator();
        if(iBeacons != null && !activeDeviceSet.isEmpty()){
            while (it.hasNext()) {
                Map.Entry<String, IBeacon> pair = it.next();
                IBeacon device = pair.getValue();
                // contains relies on IBeacon equality, while the active map itself is keyed by the
                // major/minor string.
                if(!iBeacons.contains(device)){
                    missingDeviceSet.put(device, timeNow);
                    it.remove();
                }
            }
        } else if(iBeacons == null || iBeacons.isEmpty()){
            while (it.hasNext()) {
                Map.Entry<String, IBeacon> pair = it.next();
                IBeacon device = pair.getValue();
                missingDeviceSet.put(device, timeNow);
                it.remove();
            }
        }

    }

    @Override
    public void onDestroy() {
        //when shutting down the service unregister all listeners
        stopBeaconManager();

        // The maps are cleared after the beacon manager is unbound, so no further ranging callback
        // can fill them again.
        super.onDestroy();
        if(activeDeviceSet!= null && !activeDeviceSet.isEmpty()) {
            activeDeviceSet.clear();
        }
        if(missingDeviceSet!= null && !missingDeviceSet.isEmpty()) {
            missingDeviceSet.clear();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopZennenixReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mockTemplateReceiver);
        if(zennenixAlarm != null) {
            // This PendingIntent matches the one scheduled in startAlarmManager and
            // setZennenixIntervals (same request code and component), so cancel removes the
            // repeating restart.
            zennenixAlarm.cancel(PendingIntent.getService(this, 0, new Intent(this, Zennenix.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        mGoogleApiClient.disconnect();

    }


    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }
    
    /**
     * The manager is created once, with the scan periods current at that moment; later calls reuse
     * it without reapplying changed periods. Any earlier binding is released before binding again,
     * which also brings a fresh onIBeaconServiceConnect.
     */
    private void startBeaconManager(){
        if (iBeaconManager == null) {
            iBeaconManager = IBeaconManager.getInstanceForApplication(this);
            iBeaconManager.setForegroundScanPeriod(zennenixScanPeriod);
            iBeaconManager.setForegroundBetweenScanPeriod(zennenixBetweenScanPeriod);
        }
        stopBeaconManager();
        iBeaconManager.bind(this);
    }

    private void stopBeaconManager() {
        if(iBeaconManager != null) {
            iBeaconManager.unBind(this);
        }
    }

    /**
     * The range notifier is installed before ranging starts, so no results arrive without a
     * handler. Ranging is only started when init returned at least one UUID.
     */
    @Override
    public void onIBeaconServiceConnect() {
        iBeaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region) {
                // The collection is copied into a new list because the device-tracking code works
                // on ArrayList and List.
                sendBeaconDevice(new ArrayList<>(iBeacons), region);
            }
        });

        try {
            ZennenixInitModel initModel = ZennenixInstance.sharedInstance().getInitParams();
            
            if (initModel != null && initModel.getUUIDList() != null && initModel.getUUIDList().size()>0) {
                iBeaconManager.startRangingBeaconsInRegion(new Region("com.zennenix.BeaconID", null, null, null));
            }
        } catch (RemoteException e) {   }
    }

    @Override
    public void onZennenixEventSuccess(ArrayList<ZennenixTemplateModel> eventModel) {
        if(eventModel != null && eventModel.size() > 0) {
            if(ZENNENIX_LOG) {
                new StringBuilder("EVENT:").append(eventModel.toString());
            }
            try {
                pushOnlyNotificationId++;
                sendPush(eventModel, pushOnlyNotificationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if(ZENNENIX_LOG) {
                new StringBuilder("eventModel is NULL:").append(eventModel);
            }
        }
    }
    
    /**
     * The server sends the general, search and exit intervals in seconds, which are turned into
     * milliseconds (for example "300" becomes 300000). The scan periods arrive in milliseconds and
     * are clamped to at least 1000 and 500. A null or non-numeric value throws
     * NumberFormatException from Long.parseLong and falls back to a default.
     */
    private void setZennenixIntervals(ZennenixInitModel initModel){
        long oneSecond = 1000;
        if(initModel != null) {
            try {
                zennenixGeneralInterval = Long.parseLong(initModel.getGeneralInterval());
                zennenixGeneralInterval *= oneSecond;
                // The alarm is only rescheduled when the interval is above one second and differs
                // from the default, which startAlarmManager already uses. The equal PendingIntent
                // replaces the earlier schedule, and the first fire is now.
                if(zennenixGeneralInterval > 1000 && zennenixGeneralInterval != ZennenixConstant.ZENNENIX_DEFAULT_GENERAL_INTERVAL_MILLISECONDS) {
                    PendingIntent zennenixPendingIntent = PendingIntent.getService(this, 0, new Intent(this, Zennenix.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    if (zennenixAlarm == null) {
                        zennenixAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    }
                    zennenixAlarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                            zennenixGeneralInterval, zennenixPendingIntent);
                }
            } catch (NumberFormatException e) {
                zennenixGeneralInterval = ZennenixConstant.ZENNENIX_DEFAULT_GENERAL_INTERVAL_MILLISECONDS; //existing value
                e.printStackTrace();
            }
            try {
                zennenixSearchInterval = Long.parseLong(initModel.getSearchInterval());
                zennenixSearchInterval *= oneSecond;
            } catch (NumberFormatException e) {
                zennenixSearchInterval = ZennenixConstant.ZENNENIX_DEFAULT_SEARCH_INTERVAL_MILLISECONDS; //existing value
                e.printStackTrace();
            }
            try {
                zennenixExitInterval = Long.parseLong(initModel.getExitInterval());
                zennenixExitInterval *= oneSecond;
            } catch (NumberFormatException e) {
                zennenixExitInterval = ZennenixConstant.ZENNENIX_DEFAULT_EXIT_EVENT_INTERVAL_MILLISECONDS; //existing value
                e.printStackTrace();
            }
            
            try {
                zennenixScanPeriod = Long.parseLong(initModel.getScanPeriod());
                if (zennenixScanPeriod<oneSecond) {
                    zennenixScanPeriod=oneSecond;
                }
            } catch (NumberFormatException e) {
                zennenixScanPeriod = oneSecond + 100;
                e.printStackTrace();
            }
            
            try {
                zennenixBetweenScanPeriod = Long.parseLong(initModel.getBetweenScanPeriod());
                if (zennenixBetweenScanPeriod<oneSecond/2) {
                    zennenixBetweenScanPeriod = oneSecond/2;
                }
            } catch (NumberFormatException e) {
                zennenixBetweenScanPeriod = oneSecond;
                e.printStackTrace();
            }

        }
        // Set to one second whether or not an init model was given.
        zennenixTemplateCheckInterval = oneSecond;
    }
    
    /**
     * Does not stop the service directly. It broadcasts locally, and stopZennenixReceiver calls
     * stopSelf when the broadcast arrives.
     */
    protected void stopZennenix() {
        Intent intent = new Intent("BROADCAST_CHANGE_STATE_ZENNENIX");
        intent.putExtra("BROADCAST_STOP_ZENNENIX", true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Must run before any ranging callback, since it creates the device maps and resets all
     * intervals to their defaults until init supplies new ones.
     */
    private void startZennenix() {
        startZennenix = true;

        zennenixGeneralInterval = ZennenixConstant.ZENNENIX_DEFAULT_GENERAL_INTERVAL_MILLISECONDS;
        zennenixSearchInterval = ZennenixConstant.ZENNENIX_DEFAULT_SEARCH_INTERVAL_MILLISECONDS;
        zennenixExitInterval = ZennenixConstant.ZENNENIX_DEFAULT_EXIT_EVENT_INTERVAL_MILLISECONDS;
        zennenixScanPeriod = ZennenixConstant.ZENNENIX_DEFAULT_SCAN_PERIOD_MILLISECONDS;
        zennenixBetweenScanPeriod = ZennenixConstant.ZENNENIX_DEFAULT_BETWEEN_SCAN_MILLISECONDS;

        // Here only the presence of an adapter is checked. Whether it is enabled is checked later,
        // before scanning starts.
        if(BluetoothAdapter.getDefaultAdapter() != null) {
            startAlarmManager();
        } else {
            //handle bluetooth not available
            Log.d("Zennenix", "Failed to get Bluetooth adapter, Zennenix service will terminate..");
            stopZennenix();
        }
        activeDeviceSet = new HashMap<>();
        missingDeviceSet = new HashMap<>();

    }

    /**
     * The time is stored as whole hours since the epoch, matching what checkInitState and
     * handleStart expect.
     */
    private void saveInitParams(ZennenixInitModel initData) {
        long time = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis());
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("ZENNENIX_SHARED_PARAMS", Context.MODE_PRIVATE).edit();
        editor.putString("ZENNENIX_ACCESS_TOKEN", initData.getAccessToken()).apply();
        editor.putLong("ZENNENIX_TIMESTAMP_LAST_INIT", time).apply();
    }

    /**
     * Lets the app inject a template JSON as if the server had sent it. The parsed model's
     * template list goes through the normal notification path, and its first entry is then
     * rebroadcast as COM_ZENNENIX_TEMPLATE.
     */
    private BroadcastReceiver mockTemplateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String json = intent.getExtras().getString("BROADCAST_ZENNENIX_TEMPLATE_JSON");
            if(json != null) {
                Gson gson = new Gson();
                ZennenixTemplateModel mockModel = gson.fromJson(json,ZennenixTemplateModel.class);
                onZennenixEventSuccess(mockModel.getTemplate());
                Intent templateIntent = new Intent("COM_ZENNENIX_TEMPLATE");
                templateIntent.putExtra("ZENNENIX_TEMPLATE_OBJECT", mockModel.getTemplate().get(0));
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(templateIntent);
            }
        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Refer to the javadoc for ConnectionResult to see what error codes
        // might be returned in onConnectionFailed.
    }


    /**
     * On connection the service takes the last known fix, which may be null, and then subscribes
     * to further updates.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (mGoogleApiClient!=null) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            startLocationUpdates();
        }
    }


    @Override
    public void onConnectionSuspended(int cause) {
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void startLocationUpdates() {
        LocationRequest mLocationRequest = createLocationRequest();
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * With PRIORITY_NO_POWER the request triggers no location work of its own. It only receives
     * fixes that other apps request, at most every 5 seconds, with a 30-second target interval.
     */
    protected LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest;
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(30 * 1000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
        return mLocationRequest;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
    }
    
    /**
     * Each RTC_WAKEUP fire starts the service again, which runs onStartCommand and handleStart.
     * The first fire comes one general interval from now.
     */
    private void startAlarmManager() {
        PendingIntent zennenixPendingIntent = PendingIntent.getService(this, 0, new Intent(this, Zennenix.class), PendingIntent.FLAG_UPDATE_CURRENT);

        zennenixAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        zennenixAlarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + zennenixGeneralInterval, 
                zennenixGeneralInterval, zennenixPendingIntent);
    }
    
}
