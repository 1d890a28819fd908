/*
 * Hosts the radio app's main screen. It applies the stored theme, builds the tab pager, action bar
 * and sliding play bar in code, and connects a MediaResourcesManager whose listener feeds playback
 * state and metadata back into the play bar and into whichever Playlist fragment is current.
 * Around playback it runs the ad-free subscription through BillingProcessor, interstitial and
 * rewarded ads, the consent form, recording dialogs with a record allowance kept in Session, a
 * theme picker that restarts the activity, and a sleep timer that exits. Most dialog and fragment
 * work is gated by mIsOnSaveInstancePassed, which is true from creation until onResumeFragments
 * and again from onSaveInstanceState or onDestroy. A restart carries the sleep time and the
 * metadata in the intent or in the saved bundle, and onNewIntent or onRestoreInstanceState replays
 * them.
 */
package com.bravetor.radio.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravetor.radio.R;
import com.bravetor.radio.api.APIServiceProvider;
import com.bravetor.radio.api.APIServiceProviderImpl;
import com.bravetor.radio.business.JSONDataParserImpl;
import com.bravetor.radio.business.MediaResourceManagerListener;
import com.bravetor.radio.business.MediaResourcesManager;
import com.bravetor.radio.business.broadcast.AppLocalReceiver;
import com.bravetor.radio.business.consent.ConsentForm;
import com.bravetor.radio.business.consent.ConsentFormListener;
import com.bravetor.radio.business.consent.ConsentInfoUpdateListener;
import com.bravetor.radio.business.consent.ConsentInformation;
import com.bravetor.radio.business.consent.ConsentStatus;
import com.bravetor.radio.business.record.Recorder;
import com.bravetor.radio.business.record.WavConverter;
import com.bravetor.radio.business.remote.AdMob;
import com.bravetor.radio.business.service.OpenRadioService;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.business.storage.DBAdapter;
import com.bravetor.radio.net.HTTPDownloaderImpl;
import com.bravetor.radio.net.UrlBuilder;
import com.bravetor.radio.utils.AlarmHelper;
import com.bravetor.radio.utils.AppUtils;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Theme;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
import com.bravetor.radio.view.CustomViewPager;
import com.bravetor.radio.view.NumberPicker;
import com.bravetor.radio.view.PlayBar;
import com.bravetor.radio.view.fragment.AlarmFragment;
import com.bravetor.radio.view.fragment.CategoryFragment;
import com.bravetor.radio.view.fragment.ChannelsFragment;
import com.bravetor.radio.view.fragment.DiscoverFragment;
import com.bravetor.radio.view.fragment.EditAlarmFragment;
import com.bravetor.radio.view.fragment.FavoriteFragment;
import com.bravetor.radio.view.fragment.MenuFragment;
import com.bravetor.radio.view.fragment.Playlist;
import com.bravetor.radio.view.fragment.RecordsFragment;
import com.bravetor.radio.view.fragment.SearchFragment;
import com.bravetor.radio.view.fragment.SearchPickerFragment;
import com.bravetor.radio.view.fragment.root.CategoryRootFragment;
import com.bravetor.radio.view.fragment.root.DiscoverRootFragment;
import com.bravetor.radio.view.fragment.root.FavoriteRootFragment;
import com.bravetor.radio.view.fragment.root.TabFragment;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IBillingHandler so the BillingProcessor built in initialization reports purchases and
 * readiness here. Implements RewardedVideoAdListener so a finished rewarded video adds record
 * credits.
 */
@SuppressWarnings("ALL")
public final class MainActivity extends
        AppCompatActivity implements BillingProcessor.IBillingHandler, RewardedVideoAdListener {

    /**
     * Tab root fragment the pager currently shows. MainPagerAdapter.setPrimaryItem sets it, and
     * back handling and addFragment use it. It is null until the pager first sets a primary item,
     * and onBackPressed runs the exit guard in that case.
     */
    public TabFragment mActiveFragment;

    /**
     * The PERMISSION_* codes go to requestPermissions and the REQUEST_CODE_* codes go to
     * startActivityForResult. The shared values 1 and 2 therefore don't clash:
     * onRequestPermissionsResult and onActivityResult each compare only against their own group.
     */
    public static final int
            PERMISSION_WRITE_REQUEST_CODE_START_RECORD = 1,
            PERMISSION_WRITE_REQUEST_CODE_CHECK_WAVS = 2,
            REQUEST_CODE_VOICE_INPUT = 1,
            REQUEST_CODE_BATTERY = 2,
            REQUEST_CODE_AUDIO_FOCUS = 3,
            REQUEST_CODE_START_RECORD = 4,
            REQUEST_CODE_STOP_RECORD = 5;
    /**
     * Intent extra keys and values read by onNewIntent. EXTRA_KEY_SLEEP_MODE holds the remaining
     * sleep time in milliseconds, both in theme-restart intents and in the saved-state bundle.
     */
    public static final String KEY_INTENT_TYPE = "INTENT_TYPE",
            VALUE_INTENT_TYPE_NOTIFICATION = "VALUE_INTENT_TYPE_NOTIFICATION",
            VALUE_INTENT_TYPE_CHANGE_THEME = "VALUE_INTENT_TYPE_CHANGE_THEME",
            VALUE_INTENT_TYPE_ALARM = "VALUE_INTENT_TYPE_ALARM",
            EXTRA_KEY_SLEEP_MODE = "EXTRA_KEY_SLEEP_MODE";
    /**
     * Media ids subscribed through addMediaItemToStack, in subscription order and without
     * duplicates. The last entry is the one the retry dialog subscribes again, and an empty stack
     * suppresses that dialog.
     */
    private final List<String> mMediaItemsStack = new LinkedList<String>();
    private RelativeLayout mContainer;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private PlayBar playBar;
    private ActionBar actionBar;

    private MediaResourcesManager mMediaResourcesManager;

    private EditText searchEt;
    private int width;
    private int navHeight;
    private int themeDialogItemHeight;

    private Fragment currentFragment;
    private ProgressDialog progressDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;

    private Session mSession;

    private AudioManager mAudioManager;
    /**
     * Shared local receiver; unregisterReceivers detaches its listener and removes it from
     * LocalBroadcastManager.
     */
    private final AppLocalReceiver mAppLocalBroadcastReceiver = AppLocalReceiver.getInstance();
    /**
     * One subscription callback is reused for every media id. It holds the activity only weakly.
     */
    private final MediaBrowserCompat.SubscriptionCallback mMedSubscriptionCallback = new MediaBrowserSubscriptionCallback(this);

    /**
     * Latest state from the media session, written by the manager listener before it is mapped in
     * onPlaybackStateChanged.
     */
    public PlaybackStateCompat mPlaybackState;
    /**
     * Starts true, so dialogs and fragment transactions stay blocked until the first
     * onResumeFragments clears it; onSaveInstanceState and onDestroy set it again.
     * mIsOnOpenSleepMode tells whether a sleep countdown is running.
     */
    private volatile AtomicBoolean mIsOnSaveInstancePassed = new AtomicBoolean(true),
            mIsOnOpenSleepMode = new AtomicBoolean(false);
    /**
     * Milliseconds left on the sleep countdown. Each tick of roughly one second updates it, and it
     * is zeroed when the user clears sleep mode.
     */
    private long sleepModeRemainingTime = 0L;
    private CountDownTimer countDownTimer = null;

    // admob

    private final String SUBS_PRODUTCT_ID = "ad_free_subs";
    /**
     * Created in initialization with this activity as its handler. onActivityResult must forward
     * results to it so purchase flows complete.
     */
    private BillingProcessor mBillingProcessor;
    /**
     * Starts true, so until onBillingInitialized computes the real value no interstitial loads and
     * recording skips the allowance dialog. Because the field is static, every instance shares it,
     * and it survives the restart that onProductPurchased triggers.
     */
    public static boolean adFreeSubscribedUser = true;
    private InterstitialAd mInterstitialAd;
    /**
     * mPlayMediaState is -1 for stopped, paused or error, 0 for buffering and 1 for playing, as
     * mapped in onPlaybackStateChanged. prevOrientation holds the last landscape side (0 or 1)
     * that the orientation listener handled, or -1 before any.
     */
    private int mPlayMediaState = -1, prevOrientation = -1;
    private OrientationEventListener orientationEventListener;
    /**
     * Set when subscribe() runs before billing is ready. onBillingInitialized replays the request.
     */
    private boolean pendingSubscriptionRequest = false;
    /**
     * True while the progress dialog is up for a YouTube lookup or a rewarded-ad load, so
     * cancelling that dialog does not open the network retry dialog. The dialog's dismiss listener
     * clears both.
     */
    private boolean isYoutubeRequest = false, isRewardedAdRequest = false;
    private RewardedVideoAd mRewardedVideoAd;


    /*
     * settings for double exit
     */

    private boolean doubleBackToExitPressedOnce = false;


    /*
     * consent form settings
     */

    private ConsentForm form;
    /**
     * Set once the consent form has loaded. showConsentForm checks it so show() is only called on
     * a loaded form.
     */
    private boolean isLoadConsentForm = false;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The session and theme are resolved before super.onCreate, so the chosen style is in
        // place before any view is inflated.
        mSession = Session.getSession(this);
        setTheme(getTheme(mSession));

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        );
        super.onCreate(savedInstanceState);

        Utils.setStatusBarThemeColor(this);

        /*
         * start initialization
         */
        initialization();

        // render() must run before the media manager is built, because visiblePlayBar below reads
        // the PlayBar that render() creates.
        render();

         /*
         * Start initialization of mediaResourceManager
         */
        mMediaResourcesManager = new MediaResourcesManager(this, new MediaResourceManagerListenerImpl(this));
        // Keeps the panel at zero height unless the PlayBar already reports itself active.
        visiblePlayBar(true);
        mMediaResourcesManager.create();
        mMediaResourcesManager.connect();

        registerReceivers();

        // Replays the launch intent through onNewIntent. A theme restart brings back the sleep
        // timer and the current metadata this way.
        onNewIntent(getIntent());
    }

    /**
     * Maps the stored theme name to a style resource. An unknown stored name, such as "GREEN",
     * leaves index at -1, falls past both branches, is overwritten with SUNSET and gets the Sunset
     * style. A null session returns Sunset without writing anything.
     */
    private int getTheme(Session session) {

        if (session == null) {
            return R.style.SunsetTheme;
        }

        // check user session has theme key
        if (session.has("theme")) {

            String theme = session.getString("theme");
            int index = -1;

            switch (theme) {
                case "LIGHT":
                    index = 0;
                    break;
                case "DARK":
                    index = 1;
                    break;
                case "BLUE":
                    index = 2;
                    break;
                case "PINK":
                    index = 3;
                    break;
                case "COSMOS":
                    index = 4;
                    break;
                case "SUNSET":
                    index = 5;
                    break;
            }

            if (index == 0) {
                return R.style.LightTheme;
            } else if (index == 1) {
                return R.style.DarkTheme;
            } else if (index == 2) {
                return R.style.BlueTheme;
            } else if (index == 3) {
                return R.style.PinkTheme;
            } else if (index == 4) {
                return R.style.CosmosTheme;
            } else if (index == 5) {
                return R.style.SunsetTheme;
            }

        // check user session has darkTheme key
        } else if (session.has("darkTheme") && session.getBoolean("darkTheme")) {
            session.remove("darkTheme");
            session.put("theme", Theme.DARK.getType());
            return R.style.DarkTheme;
        }

        // Reached when no theme key exists, when darkTheme is absent or false, or when the stored
        // name matched no case. The default is stored so later launches find a theme key.
        session.put("theme", Theme.SUNSET.getType());
        return R.style.SunsetTheme;
    }

    /**
     * Sets up measurements, session defaults, the progress dialog, billing, ads and analytics,
     * then runs three one-time session updates. Each one-time step is keyed by its own session
     * flag, so it runs on the first launch that lacks the flag and is skipped afterwards.
     */
    public void initialization() {
        width = Utils.getWidthPixels(this);

        // nav height
        navHeight = Utils.getNavigationBarHeight(this);

        // Dialog rows are 172 px on a 1080 px wide screen and scale linearly with width. At width
        // 720 the integer math gives 720*172/1080 = 114.
        themeDialogItemHeight = width * 172 / 1080;


        // set country
        mSession = Session.getSession(getApplicationContext());
        // The country code is written on every launch, overwriting any earlier value.
        mSession.put("countryCode", "tr");

        // set language
        String locale = Locale.getDefault().toString();
        // Locales starting with "en" are stored as they are, so en_US stays en_US. Every other
        // locale is stored as tr_TR.
        if (locale.startsWith("en")) {
            mSession.put("countryLanguageCode", locale);
        } else {
            mSession.put("countryLanguageCode", "tr_TR");
        }

        // need this methot for getStreamVolume(int streamType)
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        /*
         * initialization of progress bar
         */

        progressDialog = new ProgressDialog(
                this,
                Utils.getThemeDrawableId(this, R.attr.progressBarStyle)
        );
        progressDialog.setMessage(getResources().getString(R.string.LOADING));
        // The back key can cancel the dialog, but a touch outside it cannot. A cancel leads to
        // showRetrySubscribeDialog, which returns early during YouTube and rewarded-ad loads.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setInverseBackgroundForced(false);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showRetrySubscribeDialog();
            }
        });

        // Any dismissal ends the YouTube or rewarded-ad wait, so later cancels of this dialog may
        // show the retry dialog again.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isYoutubeRequest = false;
                isRewardedAdRequest = false;
            }
        });

        /*
         * initialization of billing processor
         */
        mBillingProcessor = new BillingProcessor(
                this,
                getResources().getString(R.string.BILLING_LICENSE_KEY),
                this
        );

        /*
         * initialization of AdMob and facebook audience network
         */
        initializationAds();

        /*
         * initialization of firebase
         */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        /*
         * do this operations one time
         */

        if (!mSession.has("favoriteUpdated")) {

            // Copies favorite ids from the database into the session favorites JSON array,
            // appending to any array already stored. Each id is read from column index 1 of
            // getAllIds() and stored as a string under "id".
            DBAdapter dbAdapter = DBAdapter.getDbAdapter(this);

            JSONArray jsonArray = null;

            try {

                // take session favorites data
                if (mSession.has("favorites")) {
                    jsonArray = new JSONArray(mSession.getString("favorites"));
                // create new json array
                } else {
                    jsonArray = new JSONArray();
                }

                // take db favorites data
                Cursor cursor = dbAdapter.getAllIds();

                // insert data to mSession favorites data
                if (cursor.moveToFirst()) {

                    // add first row
                    jsonArray.put(new JSONObject().put("id",String.valueOf(cursor.getInt(1))));

                    // add remaining rows
                    while (cursor.moveToNext()) {
                        // moveToFirst already placed the cursor on row one, which was added above,
                        // so the loop starts from the second row.
                        jsonArray.put(new JSONObject().put("id",String.valueOf(cursor.getInt(1))));
                    }
                }
                cursor.close();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The array is written back only when it holds entries. The flag below is set either
            // way, and the database file is then deleted, so this copy runs once.
            if (jsonArray != null && jsonArray.length() != 0) {
                mSession.put("favorites", jsonArray.toString());
            }

            // update update data
            mSession.put("favoriteUpdated", "true");

            getApplicationContext().deleteDatabase("androturkradyo");
        }

        // clear previously saved alarms once
        if (!mSession.has("ALARM_UPDATED")) {

            // Removes every stored alarm from the system scheduler, then drops the stored alarm
            // list and id counter, so alarms are cleared once per install.
            List<JSONObject> alarmJsons = AlarmHelper.getAlarmList(getApplicationContext());

            for (int i = 0; i < alarmJsons.size(); i++) {
                AlarmHelper.removeAlarmFromManager(
                        getApplicationContext(),
                        alarmJsons.get(i)
                );

            }

            mSession.remove("ALARMS");
            mSession.remove("LAST_ALARM_ID");
            mSession.put("ALARM_UPDATED", true);
        }

        // put record number amount
        if (!mSession.has("amountRecord")) {
            // New users start with an allowance of three records. The rewarded video and the
            // Cancel button of the stop-record dialog raise it, and starting a record lowers it.
            mSession.put("amountRecord", 3);
        }
    }

    /**
     * A failing MobileAds initialisation is swallowed so the rest of setup continues. Both ad
     * objects are created for every user, because loading is gated separately.
     */
    public void initializationAds() {
        try {
            MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));
        } catch (Exception ignored) {
        }

        AudienceNetworkAds.initialize(this);

        initializationInterstitialAd();

        initializationRewardedVideoAd();
    }

    public void initializationInterstitialAd() {
        // initialization interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ADMOB_APP_INTERSTITIAL_ID));
    }

    public void initializationRewardedVideoAd() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Rewarded-video events come back to this activity, which drives the record-credit flow.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
    }

    /**
     * Requests the consent status for the publisher id and builds the form only when the status is
     * UNKNOWN and the request location is in the EEA or unknown. onBillingInitialized calls this
     * only for users who still see ads. An update failure is ignored.
     */
    public void loadConsentForm() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.ADMOB_PUB_ID)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // The statuses are compared through toString rather than by reference.
                if (ConsentStatus.UNKNOWN.toString().equals(consentStatus.toString()) && ConsentInformation.getInstance(MainActivity.this).
                        isRequestLocationInEeaOrUnknown()) {
                    loadConsentFormDialog();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }

    /**
     * Builds a consent form offering personalized, non-personalized and ad-free choices, then
     * starts loading it. Showing happens in onConsentFormLoaded or later from onResumeFragments.
     */
    public void loadConsentFormDialog()    {
        URL url = null;
        try {
            url = new URL("http://sonara.example/privacy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(this, url)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        isLoadConsentForm = true;
                        // Sets the loaded flag before showing, because showConsentForm checks it.
                        showConsentForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        if (userPrefersAdFree)  {
                            subscribe();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }

                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        form.load();
    }

    /**
     * Shows the form only once it has loaded and only while state is not saved. onResumeFragments
     * calls this again, so a form that finished loading while the activity was paused still
     * appears.
     */
    public void showConsentForm()   {
        if (form != null && isLoadConsentForm && !mIsOnSaveInstancePassed.get())    {
            form.show();
        }
    }

    /**
     * Builds the view tree in code. The root padding clears the navigation bar: left or right in
     * landscape, bottom in portrait. A container with the action bar, tab strip, pager and shadow
     * strip goes into the sliding layout first, and the PlayBar second. SlidingUpPanelLayout
     * treats its first child as main content and its second as the sliding panel, so this order
     * matters.
     */
    public void render() {
        setContentView(R.layout.activity_main);

        final FrameLayout mRootView = (FrameLayout) findViewById(R.id.root_view);
        mRootView.setFitsSystemWindows(false);
        // In landscape the navigation bar can sit on either side, so padding goes on the side
        // Utils reports. In portrait it goes at the bottom.
        if (Utils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            if (Utils.isNavigationBarOnLeftSide(this)) {
                mRootView.setPadding(navHeight, 0, 0, 0);
            } else {
                mRootView.setPadding(0, 0, navHeight, 0);
            }
        } else {
            mRootView.setPadding(0, 0, 0, navHeight);
        }

        mRootView.setBackgroundResource(Utils.getThemeDrawableId(this, R.attr.fragmentBackground));

        mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Starts at the play bar height; visiblePlayBar may later set it to 0.
        mSlidingUpPanelLayout.setPanelHeight(Utils.getPlayBarHeight(this));
        // The shadow is 20 px at width 1080 and scales with width; at 720 it is 14400/1080 = 13
        // px.
        mSlidingUpPanelLayout.setShadowHeight(width * 20 / 1080);
        mSlidingUpPanelLayout.setClickable(false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        mContainer = new RelativeLayout(this);
        mContainer.setId(R.id.main_container);
        mContainer.setLayoutParams(layoutParams);

        // Top padding keeps the action bar below the status bar. onBackPressed restores it after
        // search screens.
        mContainer.setPadding(0, Utils.getStatusBarHeight(this), 0, 0);

        actionBar = new ActionBar(this);
        mContainer.addView(actionBar);

        // Registers the custom ActionBar view as the support action bar and hides its default
        // title.
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int)Utils.getTabHeight(this)
        );
        layoutParams.addRule(RelativeLayout.BELOW, actionBar.getId());

        tabLayout = new TabLayout(this);
        tabLayout.setId(R.id.main_tablayout);
        tabLayout.setLayoutParams(layoutParams);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Fixed mode with fill gravity gives the three tabs equal widths across the strip.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabTextColors(
                Utils.getThemeColor(this, R.attr.tabLayout_normalTabTextColor),
                Utils.getThemeColor(this, R.attr.tabLayout_selectedTabTextColor)
        );
        tabLayout.setSelectedTabIndicatorColor(Utils.getThemeColor(this, R.attr.tabLayout_selectedTabIndicatorColor));

        mContainer.addView(tabLayout);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.addRule(RelativeLayout.BELOW, tabLayout.getId());

        viewPager = new CustomViewPager(this);
        viewPager.setId(R.id.main_viewpager);
        viewPager.setLayoutParams(layoutParams);

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mainPagerAdapter);

        // A limit of 2 keeps both neighbours of any page alive, so with three pages all tab roots
        // stay created.
        viewPager.setOffscreenPageLimit(2);
        // Opens on the favorites tab (index 2) when more than four favorites exist, otherwise on
        // the category tab (index 1). For example, 5 favorites gives index 2 and 4 gives index 1.
        viewPager.setCurrentItem(MediaItemHelper.getFavoritesLength(this) > 4 ? 2 : 1);
        // setupWithViewPager creates the tab views from getPageTitle, so the styling loop below
        // has to follow it.
        tabLayout.setupWithViewPager(viewPager);

        mContainer.addView(viewPager);

        Typeface mTypeface = Utils.getBoldFont(this);

        float unitSize = Utils.getUnitSize(this);

        // The tab strip's first child holds one view per tab. Every TextView inside gets the bold
        // font and a pixel size of unitSize*6/8*0.465, about 0.349 × unitSize. This walks the
        // TabLayout's internal child structure.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);

        int tabsCount = vg.getChildCount();

        for (int j = 0; j < tabsCount; j++) {

            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);

            int tabChildCont = vgTab.getChildCount();

            for (int i = 0; i < tabChildCont; i++) {

                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            (unitSize * 6 / 8) * 0.465f
                    );
                    ((TextView) tabViewChild).setTypeface(mTypeface, Typeface.BOLD);
                }
            }

        }

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                width * 20 / 1080
        );
        // The shadow strip is also placed below the tab layout and is added after the pager, so it
        // draws over the pager's top edge.
        layoutParams.addRule(RelativeLayout.BELOW, tabLayout.getId());

        View view = new View(this);
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(R.drawable.shadow);
        mContainer.addView(view);

        playBar = new PlayBar(this);

        mSlidingUpPanelLayout.addView(mContainer);
        mSlidingUpPanelLayout.addView(playBar);

        // Slide offsets and state changes go straight to the PlayBar, which animates its own
        // collapsed and expanded content.
        mSlidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                playBar.onSliding(slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                playBar.onPanelStateChanged(previousState, newState);
            }
        });


        // Watches raw device rotation. When the device turns from one landscape side to the other,
        // the root is padded again after 1000 ms, once Utils reports the navigation bar's new
        // side. Angles strictly between 60 and 120 map to side 0 and those between 240 and 300 to
        // side 1; other angles, including exactly 60 or 300, are ignored. prevOrientation stops
        // repeats for the same side, and nothing happens while state is saved or outside
        // landscape.
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {

                int index = -1;

                if (orientation > 60 && orientation < 120) {
                    index = 0;
                } else if (orientation > 240 && orientation < 300) {
                    index = 1;
                }

                if (index != -1 && !mIsOnSaveInstancePassed.get() && prevOrientation != index) {
                    if (Utils.getOrientation(MainActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
                        prevOrientation = index;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean navigationBarOnLeft = Utils.isNavigationBarOnLeftSide(MainActivity.this);
                                if (navigationBarOnLeft) {
                                    mRootView.setPadding(navHeight, 0, 0, 0);
                                } else {
                                    mRootView.setPadding(0, 0, navHeight, 0);
                                }
                            }
                        }, 1000);
                    }
                }
            }
        };

        // The listener is enabled only when the sensor can detect orientation. onDestroy disables
        // it.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    /**
     * Requests an interstitial only for users without the subscription and only when none is
     * already loaded. showInterstitialAd shows whatever this has loaded.
     */
    public void loadInterstitialAd() {
        if (!adFreeSubscribedUser && !mInterstitialAd.isLoaded()) {

            //  admob
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Does nothing when no ad has loaded yet; this method never starts a load itself.
     */
    public void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Loads regardless of the subscription flag; callers decide when a rewarded ad is needed.
     */
    private void loadRewardedVideoAd() {
        if (!mRewardedVideoAd.isLoaded()) {

            //  admob
            mRewardedVideoAd.loadAd(getString(R.string.ADMOB_APP_REWARDED_ID), new AdRequest.Builder().build());
        }
    }

    /**
     * When no ad is ready, it marks a pending request, shows the progress dialog and starts a
     * load. onRewardedVideoAdLoaded then calls back here to show the ad, and
     * onRewardedVideoAdFailedToLoad ends the wait with a toast.
     */
    private void showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            isRewardedAdRequest = true;
            showLoadingDialog();
            loadRewardedVideoAd();
        }
    }

    /**
     * Each reward adds one to the stored record allowance, for example 0 → 1. It then reopens the
     * record dialog with the new count and preloads the next ad.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Reward the user.
        int amountRecord = mSession.getInt("amountRecord");
        mSession.put("amountRecord", amountRecord + 1);
        showStartRecordDialog();
        loadRewardedVideoAd();
    }

    @Override public void onRewardedVideoAdLeftApplication() {}
    @Override public void onRewardedVideoAdOpened() {}

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override public void onRewardedVideoCompleted() {}

    @Override
    public void onRewardedVideoAdClosed() {

        // Preloads the next ad so the next request from the record dialog can show without a wait.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

        // Only a load the user is waiting for gets the toast; background preloads fail silently.
        if (isRewardedAdRequest) {

            isRewardedAdRequest = false;

            dismisLoadingDialog();

            Toast.makeText(
                    this,
                    getString(R.string.NOT_FOUND_REWARDED_AD),
                    Toast.LENGTH_SHORT
            ).show();
        }

    }

    @Override
    public void onRewardedVideoAdLoaded() {

        // The pending flag is cleared before showRewardedVideo, so that call shows the ready ad
        // and does not start another load.
        if (isRewardedAdRequest) {
            isRewardedAdRequest = false;
            showRewardedVideo();
            dismisLoadingDialog();
        }
    }

    public MediaResourcesManager getMediaResourcesManager() {
        return mMediaResourcesManager;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    /**
     * Handles deep links and typed intents, and onCreate also passes the launch intent here. Deep
     * links are parsed first, and the typed part runs only if KEY_INTENT_TYPE is present. A
     * notification intent with a url opens it in a viewer. A theme-change restart brings back the
     * sleep timer, the play bar metadata and the record animation. Unknown types do nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        parseDeepling(intent);

        if (Utils.isEmpty(intent.getStringExtra(KEY_INTENT_TYPE))) {
            return;
        }

        switch (intent.getStringExtra(KEY_INTENT_TYPE)) {
            case VALUE_INTENT_TYPE_NOTIFICATION:
                String url = intent.getStringExtra("url");
                if (Utils.isEmpty(url)) {
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                break;
            case VALUE_INTENT_TYPE_CHANGE_THEME:

                if (intent.hasExtra(EXTRA_KEY_SLEEP_MODE)) {
                    // The value is in milliseconds, so the long overload of startSleepMode
                    // restarts the countdown with the time that was left.
                    startSleepMode(intent.getLongExtra(EXTRA_KEY_SLEEP_MODE, 0L));
                }

                if (intent.hasExtra("EXTRA_KEY_METADATA")) {

                    // The service helper rebuilds the metadata from the intent extras; a null
                    // result leaves the play bar unchanged.
                    MediaMetadataCompat metadataCompat = OpenRadioService.extractMediaMetadata(intent);

                    if (metadataCompat != null) {
                        handleMetadataChanged(metadataCompat);
                    }
                }

                if (Recorder.isRec) {
                    playBar.startRecordAnimation();
                }

                break;
        }
    }

    /**
     * Acts only on the app's own scheme with host "action", dispatching on the type query
     * parameter. "share" opens the share chooser and "premium" starts the subscription; "category"
     * is accepted without effect, and a missing type does nothing.
     */
    private void parseDeepling(Intent intent) {
        final Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        if ("androturkradio".equals(uri.getScheme())) {
            if ("action".equals(uri.getHost())) {
                final String type = uri.getQueryParameter("type");
                if (TextUtils.isEmpty(type)) {
                    return;
                }
                switch (type) {
                    case "share":
                        shareApp();
                        break;
                    case "premium":
                        subscribe();
                        break;
                    case "category":
                        break;
                }
            }
        }
    }

    /**
     * Runs the WAV conversion check at most once per intent, and not while a recording is in
     * progress. The checkWavs extra written back into the activity's intent marks it done.
     * showStopRecordDialog reads the same extra to choose between a full check and converting one
     * record.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!Recorder.isRec  && !getIntent().getBooleanExtra("checkWavs", false)) {
            WavConverter.getInstance(this).checkWaws();
            getIntent().putExtra("checkWavs", true);
        }
    }

    /**
     * Clears the saved-state flag, which reopens the gate for dialogs and fragment work.
     * isFromOnSave is also true on the first resume, because the flag starts true; if playback is
     * already active then, the play bar is expanded. The battery prompt and consent form are
     * posted to run after this resume pass.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        boolean isFromOnSave = mIsOnSaveInstancePassed.get();

        mIsOnSaveInstancePassed.set(false);

        if (mPlayMediaState == 1 && isFromOnSave) {
            openPlayBar();
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showBatterySavePermission();
                showConsentForm();
            }
        });
    }

    public Boolean getmIsOnSaveInstancePassed() {
        return mIsOnSaveInstancePassed.get();
    }

    /**
     * Mirrors onSaveInstanceState. It restores the play bar expansion and restarts the sleep
     * countdown from the saved milliseconds; a missing key reads as 0 and is skipped. It then
     * applies any saved metadata and resumes the record animation when a recording is running.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        playBar.refreshPositionToPlayBarFrame( savedInstanceState.getBoolean("playBarExpanded", false) );
        if( savedInstanceState.getLong(EXTRA_KEY_SLEEP_MODE) != 0 ) {
            startSleepMode( savedInstanceState.getLong(EXTRA_KEY_SLEEP_MODE));
        }

        if( savedInstanceState.get("EXTRA_KEY_METADATA") != null ) {
            MediaMetadataCompat metadata = savedInstanceState.getParcelable("EXTRA_KEY_METADATA");
            if (metadata != null) {
                handleMetadataChanged(metadata);
            }
        }

        if (Recorder.isRec) {
            playBar.startRecordAnimation();
        }
    }

    /**
     * The flag is set first so that, from now on, the guarded dialog and fragment calls return
     * early. The sleep time is saved only while a countdown runs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        mIsOnSaveInstancePassed.set(true);

        if (getmIsOnOpenSleepMode()) {
            outState.putLong(EXTRA_KEY_SLEEP_MODE, getSleepModeRemainingTime());
        }

        if(playBar != null) {
            if (playBar.getMetadata() != null) {
                outState.putParcelable("EXTRA_KEY_METADATA", playBar.getMetadata());
            }
            outState.putBoolean("playBarExpanded", playBar.isExpanded());
        }

        super.onSaveInstanceState(outState);

    }


    /**
     * mActiveMediaId is the id passed to fragments on play, stop and record callbacks.
     * mLastMediaId, when set, is used once by onRadioStop and then reset to empty.
     */
    private String mActiveMediaId = "";
    private String mLastMediaId = "";


    /**
     * Sends the whole list to the service as the playing queue, with the item at index as the one
     * to play. A null list or an index out of range does nothing, and any exception from starting
     * the service is swallowed. The list is copied into the ArrayList that the queue intent takes.
     */
    public void playRadio(List<MediaBrowserCompat.MediaItem> list, int index) {
        if (list != null) {
            if (index < list.size() && index >= 0) {
                try {
                    ArrayList<MediaBrowserCompat.MediaItem> queue = new ArrayList<>(list);
                    startService(OpenRadioService.makeUpdatePlayingQueueIntent(
                            this,
                            queue,
                            queue.get(index).getMediaId())
                    );
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Dropped while state is saved, since committing a fragment then could fail or be lost.
     */
    public void addFragment(Fragment fragment) {
        if (!mIsOnSaveInstancePassed.get()) {
            mActiveFragment.addFragment(fragment);
        }
    }

    public void setActiveMediaId(String activeMediaId) {
        mActiveMediaId = activeMediaId;
    }

    public String getActiveMediaId() {
        return mActiveMediaId;
    }

    public String getLastMediaId() {
        return mLastMediaId;
    }

    /**
     * Returns the value it stored.
     */
    public String setLastMediaId(String activeMediaId) {
        return mLastMediaId = activeMediaId;
    }

    public void onFavoriteChange(String mediaId, boolean isFavorite) {
        if (getCurrentFragment() instanceof Playlist) {
            ((Playlist) getCurrentFragment()).onFavoriteChange(mediaId, isFavorite);
        }
    }

    public void onChangeRadio() {
        if (getCurrentFragment() instanceof DiscoverFragment) {
            ((DiscoverFragment) getCurrentFragment()).getLastRadios();
        }
    }

    /**
     * All user actions go to one analytics event, user_moves, with the action and label as
     * parameters.
     */
    public void logEvent(String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        mFirebaseAnalytics.logEvent("user_moves", bundle);
    }

    /**
     * Opens the video dialog straight away when the song JSON already has youtubeUrl. Otherwise it
     * looks the video up on API_CALL_EXECUTOR using the URL-encoded subTitle. A found id is stored
     * back into the song through MediaItemHelper.updateSong, so the next call takes the direct
     * path, and the dialog then opens on the UI thread. An empty or "error" result shows a
     * not-found toast instead.
     */
    public void openYoutubeDialog(final JSONObject json) {

        if (json.has("youtubeUrl")) {

            try {
                Intent intent = new Intent(this, YoutubeDialogActivity.class);
                intent.putExtra("videoId", json.getString("youtubeUrl"));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            // Shown on the UI thread before the background lookup. Both outcomes below dismiss it
            // again on the UI thread.
            showLoadingDialog();

            AppUtils.API_CALL_EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    APIServiceProvider apiServiceProvider = new APIServiceProviderImpl(
                            getApplicationContext(),
                            new JSONDataParserImpl()
                    );

                    String youtubeVideoId = null;
                    try {

                        // Set before the network call, so that cancelling the progress dialog
                        // during the lookup does not open the retry dialog.
                        isYoutubeRequest = true;

                        youtubeVideoId = apiServiceProvider.getYotubeUrl(
                                new HTTPDownloaderImpl(),
                                UrlBuilder.getYoutubeUrl(
                                        URLEncoder.encode(json.getString("subTitle"), "UTF-8"),
                                        getString(R.string.youtube_api_key)
                                )
                        );

                        if (Utils.isEmpty(youtubeVideoId) || "error".equals(youtubeVideoId)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, getString(R.string.NOT_FOUND), Toast.LENGTH_SHORT).show();

                                    // Dialog calls are skipped after state is saved, matching
                                    // dismisLoadingDialog.
                                    if (progressDialog != null && !mIsOnSaveInstancePassed.get()) {
                                        progressDialog.dismiss();
                                    }

                                }
                            });

                            return;
                        }

                        // json.put returns the same object, so the song is saved with the new
                        // youtubeUrl already in it.
                        MediaItemHelper.updateSong(
                                json.put("youtubeUrl", youtubeVideoId),
                                getApplicationContext(),
                                "youtubeUrl"
                        );

                        final String finalYoutubeVideoId = youtubeVideoId;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && !mIsOnSaveInstancePassed.get()) {
                                    progressDialog.dismiss();
                                }

                                Intent intent = new Intent(MainActivity.this, YoutubeDialogActivity.class);
                                intent.putExtra("videoId", finalYoutubeVideoId);
                                startActivity(intent);
                            }
                        });

                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();

                        isYoutubeRequest = false;
                    }
                }
            });
        }
    }

    /**
     * Subscribes from scratch. The id is first unsubscribed and removed from the stack, then
     * appended at the end and subscribed again with the shared callback, so opening an id again
     * moves it to the top. An empty id returns after the unsubscribe step.
     */
    public void addMediaItemToStack(String mediaId) {

        unsubscribeFromItem(mediaId);

        if (TextUtils.isEmpty(mediaId)) {
            return;
        }
        if (!mMediaItemsStack.contains(mediaId)) {
            mMediaItemsStack.add(mediaId);
        }
        mMediaResourcesManager.subscribe(mediaId, mMedSubscriptionCallback);
    }

    /**
     * Removes every occurrence of the id. The i-- keeps the index on the element that moved into
     * the removed slot, so neighbouring duplicates are not skipped.
     */
    public void unsubscribeFromItem(String mediaId) {
        for (int i = 0; i < mMediaItemsStack.size(); i++) {
            if (mMediaItemsStack.get(i).equals(mediaId)) {
                mMediaItemsStack.remove(i);
                i--;
            }
        }
        mMediaResourcesManager.unsubscribe(mediaId);
    }

    /**
     * Back-to-exit guard. The first press shows a toast and arms a flag for 2000 ms. A second
     * press within that window runs the framework back handling, which finishes the activity.
     * super.onBackPressed is used because this class's own onBackPressed can lead back here.
     */
    public void close() {

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Radyo'dan çıkmak için tekrar geriye basın.", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);

    }

    /**
     * Stops playback and drops the media connection before finishing. The quit broadcast and the
     * sleep timer both end here.
     */
    public void exit() {
        if (mMediaResourcesManager != null) {
            mMediaResourcesManager.transportControlsStop();
            mMediaResourcesManager.disconnect();
        }
        finish();
    }

    public void setPanelState(SlidingUpPanelLayout.PanelState panelState) {
        mSlidingUpPanelLayout.setPanelState(panelState);
    }

    public void skipToPrevious() {
        mMediaResourcesManager.transportControlsPrevious();
    }

    public void skipToNext() {
        mMediaResourcesManager.transportControlsNext();
    }

    /**
     * Hides the tab strip by giving it zero height and locks paging, so swiping cannot switch tabs
     * while it is hidden.
     */
    public void visibleTabBar(boolean visible) {
        if (visible) {

            viewPager.setPagingEnabled(true);

            Utils.setViewHeight(tabLayout, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {

            viewPager.setPagingEnabled(false);

            Utils.setViewHeight(tabLayout, 0);
        }
    }

    /**
     * The panel shows only when requested and when the PlayBar reports itself active. Otherwise
     * height and shadow are set to 0, which keeps the panel out of view.
     */
    public void visiblePlayBar(boolean visible) {
        if (visible && playBar.isActive()) {
            mSlidingUpPanelLayout.setPanelHeight(Utils.getPlayBarHeight(this));
            mSlidingUpPanelLayout.setShadowHeight(width * 20 / 1080);
        } else {
            mSlidingUpPanelLayout.setPanelHeight(0);
            mSlidingUpPanelLayout.setShadowHeight(0);
        }
    }

    /**
     * Zero height hides the action bar while keeping it in the layout, so the views positioned
     * BELOW it move up.
     */
    public void visibleActionBar(boolean visible) {
        if (visible) {
            Utils.setViewHeight(actionBar, (int)Utils.getActionHeight(this));
        } else {
            Utils.setViewHeight(actionBar, 0);
        }
    }

    public ActionBar getActionBr() {
        return actionBar;
    }

    public PlayBar getPlayBar() {
        return playBar;
    }

    public int getmPlayMediaState() {
        return mPlayMediaState;
    }

    public RelativeLayout getContainer() {
        return mContainer;
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Remembers the target field, then launches speech recognition in the device language.
     * onActivityResult writes the first recognised phrase into that field. If no recogniser is
     * installed, nothing happens.
     */
    public void startVoiceInput(EditText editText) {
        searchEt = editText;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hello, How can I help you?");

        try {
            startActivityForResult(intent, REQUEST_CODE_VOICE_INPUT);
        } catch (ActivityNotFoundException ignored) { }
    }

    /**
     * Billing gets every result first so purchase flows complete, the current fragment then gets a
     * copy, and only then does the activity handle its own codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBillingProcessor != null) {
            mBillingProcessor.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // The recogniser returns a ranked list of phrases; the first entry is used.
        if (requestCode == REQUEST_CODE_VOICE_INPUT) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                searchEt.setText(thingsYouSaid.get(0));
            }
        } else if (requestCode == REQUEST_CODE_START_RECORD) {

            // On a successful record start, the animation begins and users without the
            // subscription spend one unit of the allowance, for example 3 → 2. The current
            // Playlist is then told which item is recording.
            if (resultCode == RESULT_OK) {

                playBar.startRecordAnimation();

                if (!adFreeSubscribedUser) {

                    int amountRecord = mSession.getInt("amountRecord");
                    mSession.put("amountRecord", amountRecord - 1);
                }

                onRadioStartRecord(mActiveMediaId);
            }
        }
    }

    /**
     * Only the ad-free subscription id matters. It sets the static flag, passes it to AdMob and
     * restarts the activity so ad views are rebuilt. onBillingInitialized in the new instance
     * computes the flag again.
     */
    @SuppressWarnings("StringEquality")
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (SUBS_PRODUTCT_ID.equals(productId)) {
            adFreeSubscribedUser = true;
            AdMob.getAdMob(getApplicationContext()).setIsAdFreeSubscribedUser(adFreeSubscribedUser);
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    /**
     * Computes adFreeSubscribedUser from scratch. It starts false and becomes true if a screen
     * reader with touch exploration is active, or if the owned subscriptions include the ad-free
     * product in the PurchasedSuccessfully state. Then it refreshes purchases in the background,
     * replays a pending subscribe(), loads the consent form for users who still see ads, asks the
     * current tab fragment to load its banners and passes the final flag to AdMob.
     */
    @Override
    public void onBillingInitialized() {
        adFreeSubscribedUser = false;

        List<String> subscriptions = mBillingProcessor.listOwnedSubscriptions();

        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);

        // if screen reader on adFree user
        adFreeSubscribedUser = am.isEnabled() && am.isTouchExplorationEnabled();

        if (subscriptions != null) {
            for (String productId : subscriptions) {

                if (productId.equals(SUBS_PRODUTCT_ID)) {
                    TransactionDetails details = mBillingProcessor.getSubscriptionTransactionDetails(SUBS_PRODUTCT_ID);
                    if (details != null && details.purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully) {
                        adFreeSubscribedUser = true;
                        if (details.purchaseInfo.purchaseData.purchaseTime != null) {
                            // The purchase time is kept in the session as epoch milliseconds in
                            // string form.
                            mSession.put("userSubscribedTime", String.valueOf(details.purchaseInfo.purchaseData.purchaseTime.getTime()));
                        }
                    }
                }
            }
        }

        // The refresh runs on a new thread; its outcome does not change the flag computed in this
        // call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mBillingProcessor.loadOwnedPurchasesFromGoogle();
            }
        }).start();

        if (pendingSubscriptionRequest) {
            subscribe();
        }

        if (!adFreeSubscribedUser) {
            loadConsentForm();
        }

        // Banners are requested only now, once the subscription flag is known. Each fragment type
        // has its own loader.
        if (currentFragment instanceof CategoryFragment) {
            ((CategoryFragment) currentFragment).loadGoogleAdaptiveBannerAd();
        } else if (currentFragment instanceof FavoriteFragment) {
            ((FavoriteFragment) currentFragment).loadAllBannerAds();
        } else if (currentFragment instanceof DiscoverFragment) {
            ((DiscoverFragment) currentFragment).loadAllBannerAds();
        }

        AdMob.getAdMob(getApplicationContext()).setIsAdFreeSubscribedUser(adFreeSubscribedUser);
    }

    public void subscribe() {
        // When billing is not ready yet the request waits for onBillingInitialized.
        if (mBillingProcessor != null && mBillingProcessor.isInitialized()) {
            // Clearing the flag here stops onBillingInitialized from replaying a request that has
            // already run.
            pendingSubscriptionRequest = false;
            mBillingProcessor.subscribe(this, SUBS_PRODUTCT_ID);
            Log.v("REKLAM", "mBillingProcessor runned");
        } else{
            pendingSubscriptionRequest = true;
            Log.v("REKLAM", "mBillingProcessor not runned");
        }
    }

    /**
     * The loading dialog is dismissed before the flag is set, since dismisLoadingDialog does
     * nothing once the flag is true. Setting the flag then keeps later callbacks from opening
     * dialogs. Receivers, the media connection and the orientation listener are released after
     * super.onDestroy.
     */
    @Override
    protected final void onDestroy() {
        dismisLoadingDialog();
        mIsOnSaveInstancePassed.set(true);
        new WavConverter(this).onActivityDestroy();
        super.onDestroy();
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        unregisterReceivers();
        mMediaResourcesManager.disconnect();
        orientationEventListener.disable();
    }

    /**
     * Metadata without a description is ignored, so the play bar keeps showing its previous item.
     */
    public void handleMetadataChanged(MediaMetadataCompat metadata) {
        if (metadata == null || metadata.getDescription() == null) {
            return;
        }
        playBar.handleMetadataChanged(metadata);
    }

    /**
     * Maps the session state into mPlayMediaState and reacts only to changes. An error shows an
     * offline toast, asks the service to show an error message and logs the failing title, but
     * only when the play bar has a description. Every state other than stopped, paused, buffering
     * and error counts as playing.
     */
    private void onPlaybackStateChanged(PlaybackStateCompat state) {

        if (state == null) {
            return;
        }

        // -1: stopped, paused or error; 0: buffering; 1: playing
        int playState = -1;
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                playState = 0;
                break;
            case PlaybackStateCompat.STATE_ERROR:
                if (getPlayBar().getDescription() != null) {

                    Toast.makeText(getApplicationContext(), R.string.THIS_RADIO_IS_OFFLINE_PLEASE_RETRY_LATER, Toast.LENGTH_SHORT).show();

                    try {
                        // From Android O onward, a service started in the background must use
                        // startForegroundService. The try block catches whatever starting the
                        // service throws.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(OpenRadioService.makeUpdateMetadataErrorMessageIntent(getApplicationContext()));
                        } else {
                            startService(OpenRadioService.makeUpdateMetadataErrorMessageIntent(getApplicationContext()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    logEvent(
                            "radio-play-error",
                            getPlayBar().getDescription().getTitle().toString()
                    );
                }
                break;
            default:
                playState = 1;
                break;
        }

        // While recording, if playback is active and the recorder reports its time used up,
        // playback is paused and this state is not stored. A later non-playing state then stops
        // the recording in the next branch, as does any other non-playing state.
        if (Recorder.isRec && playState == 1 && Recorder.isTimeFinished()) {
            getMediaResourcesManager().transportControlsPause();
            return;
        } else if (Recorder.isRec && playState != 1) {
            playBar.stopRecord();
        }

        // Only changes count. Buffering to playing (0 → 1) fires onRadioPlay once, and repeated
        // playing states fire nothing; any move away from 1, including to buffering, fires
        // onRadioStop.
        if (mPlayMediaState != playState) {
            mPlayMediaState = playState;
            playBar.renderPlayPause(mPlayMediaState);
            if (mPlayMediaState == 1) {
                onRadioPlay(mActiveMediaId);
            } else {
                onRadioStop(mActiveMediaId);
            }
        }
    }

    /**
     * Schedules the score report for the item now playing, then notifies the current Playlist.
     */
    public void onRadioPlay(String mediaId) {
        sendScore();
        if (getCurrentFragment() instanceof Playlist) {
            ((Playlist) getCurrentFragment()).onRadioStop(mediaId);
        }
    }

    public void onRadioStartRecord(String mediaId) {
        if (getCurrentFragment() instanceof Playlist) {
            ((Playlist) getCurrentFragment()).onRadioStartRecord(mediaId);
        }
    }

    /**
     * When mLastMediaId is set, that id goes to the Playlist instead of mediaId and is cleared, so
     * it serves one notification only.
     */
    public void onRadioStop(String mediaId) {
        if (getCurrentFragment() instanceof Playlist) {
            if (!Utils.isEmpty(mLastMediaId)) {
                ((Playlist) getCurrentFragment()).onRadioPlay(mLastMediaId);
                mLastMediaId = "";
            } else {
                ((Playlist) getCurrentFragment()).onRadioPlay(mediaId);
            }
        }
    }

    /**
     * Handler and pending runnable for the delayed score report, kept so that a newer sendScore
     * can cancel the previous one.
     */
    Handler mScoreHandler;
    Runnable mScoreRunnable;

    /**
     * Debounced: each call cancels the pending report and schedules a new one 30 seconds later.
     * For example, play at 0 s and a switch at 10 s give a single report at 40 s. When the timer
     * fires, the network call runs on API_CALL_EXECUTOR for whatever media id the play bar shows
     * at that moment, and is skipped when there is none.
     */
    public void sendScore() {

        if (mScoreHandler != null && mScoreRunnable != null) {
            mScoreHandler.removeCallbacks(mScoreRunnable);
        }

        if (mScoreHandler == null) {
            mScoreHandler = new Handler();
        }

        mScoreRunnable = new Runnable() {
            @Override
            public void run() {
                AppUtils.API_CALL_EXECUTOR.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (playBar != null && playBar.getDescription() != null && !Utils.isEmpty(playBar.getDescription().getMediaId())) {
                            APIServiceProvider apiServiceProvider = new APIServiceProviderImpl(
                                    getApplicationContext(),
                                    new JSONDataParserImpl()
                            );

                            apiServiceProvider.sendScore(
                                    new HTTPDownloaderImpl(),
                                    UrlBuilder.sendScore(playBar.getDescription().getMediaId(), 1)
                            );
                        }
                    }
                });
            }
        };

        mScoreHandler.postDelayed(mScoreRunnable, 30000);
    }

    /**
     * Returns false below API level 23 and when storage writes are already granted, and true when
     * the permission is still missing on 23 or later. Only the start-record code triggers the
     * permission request; its answer arrives in onRequestPermissionsResult.
     */
    public boolean isWriteStoragePermissionGranted(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                if (requestCode == PERMISSION_WRITE_REQUEST_CODE_START_RECORD) {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            requestCode
                    );
                }
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Starts recording once the user grants storage for a start-record request. A denial or an
        // empty result array does nothing.
        if (requestCode == PERMISSION_WRITE_REQUEST_CODE_START_RECORD) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                playBar.startRecord();
            }
        }
    }

    /**
     * Both loading-dialog helpers do nothing while state is saved, so a dialog shown before saving
     * stays open until a later call gets through.
     */
    public void showLoadingDialog() {
        if (progressDialog != null && !mIsOnSaveInstancePassed.get()) {
            progressDialog.show();
        }
    }

    public void dismisLoadingDialog() {
        if (progressDialog != null && !mIsOnSaveInstancePassed.get()) {
            progressDialog.dismiss();
        }
    }

    /**
     * An expanded player is collapsed first, which uses up the press. Otherwise the active tab
     * root handles back, except while state is saved; only when no tab root exists does the exit
     * guard run. Afterwards currentFragment is checked as it now stands: a ChannelsFragment shows
     * a loaded interstitial, and a search screen gets the status bar colour, the status-bar top
     * padding and the action bar restored.
     */
    @Override
    public final void onBackPressed() {

        if (playBar.isExpanded()) {
            setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }

        if (mActiveFragment != null) {
            if (!mIsOnSaveInstancePassed.get()) {
                mActiveFragment.onBackPressed();
            }
        } else {
            close();
        }

        if (currentFragment instanceof ChannelsFragment) {
            showInterstitialAd();
        } else if ( currentFragment instanceof SearchFragment || currentFragment instanceof SearchPickerFragment ) {
            Utils.setStatusBarThemeColor(this);
            mContainer.setPadding(mContainer.getPaddingLeft(), Utils.getStatusBarHeight(this), mContainer.getPaddingRight(), mContainer.getPaddingBottom() );
            visibleActionBar(true);
        }
    }


    /**
     * Opens a plain-text share chooser with the recommendation text and a link; any failure is
     * ignored.
     */
    public void shareApp() {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, " Sonara");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.RECOMMEND)+"\nhttp://share.example/sonara");
            startActivity(Intent.createChooser(sendIntent, "Sonara " + getResources().getString(R.string.SHARE)));
        } catch (Exception ignored) {
        }
    }


    /**
     * Users with the subscription start recording right away. Others get a dialog titled with the
     * remaining allowance, or a no-more-records title at 0 or below. It has three rows: watch a
     * rewarded video, go premium, and start recording. A rewarded ad is preloaded first so the
     * first row can often show without waiting. The dialog is skipped for non-subscribers while
     * state is saved.
     */
    public void showStartRecordDialog() {

        if (!MainActivity.adFreeSubscribedUser && mIsOnSaveInstancePassed.get()) {
            return;
        }

        if (adFreeSubscribedUser) {

            playBar.startRecord();

        } else {

            loadRewardedVideoAd();

            int amountRecord = mSession.getInt("amountRecord");

            String title;

            if (amountRecord < 1) {
                title = getString(R.string.YOU_CANT_RECORD_ANY_LONGER);
            } else {
                title = amountRecord + " " + getString(R.string.RECORDS_LEFT);
            }

            AlertDialog alertDialog = Utils.getAlertDialogByTheme(this);
            alertDialog.setTitle(title);
            alertDialog.setCanceledOnTouchOutside(true);

            ScrollView scrollView = new ScrollView(this);
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            scrollView.addView(frameLayout);

            FrameLayout.LayoutParams params;
            FrameLayout subFrameLayout;
            ImageView imageView;
            TextView textView;

            // Rows are stacked by topMargin inside a FrameLayout, at 0, h and 2h where h is
            // themeDialogItemHeight. Each icon square is h minus 40*width/1080, for example 172 −
            // 40 = 132 px at width 1080, inset 40 px from the left with 15 px padding.
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    themeDialogItemHeight
            );

            subFrameLayout = new FrameLayout(this);
            subFrameLayout.setLayoutParams(params);

            params = new FrameLayout.LayoutParams(
                    themeDialogItemHeight - 40 * width / 1080,
                    themeDialogItemHeight - 40 * width / 1080
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = 40 * width / 1080;

            imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.record_dialog_rewarded_icon);
            imageView.setPadding(
                    15 * width / 1080,
                    15 * width / 1080,
                    15 * width / 1080,
                    15 * width / 1080
            );
            imageView.setClickable(false);
            subFrameLayout.addView(imageView);

            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    themeDialogItemHeight
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = Utils.getRight(imageView) + 40 * width / 1080;

            textView = new TextView(this);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(getString(R.string.GET_THE_CHANCE_TO_WIN_A_RECORD));
            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (Utils.getUnitSize(this) * 5/8) * 0.48f
            );
            textView.setTextColor(Utils.getThemeColor(this, R.attr.menu_itemTextColor));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            subFrameLayout.addView(textView);

            frameLayout.addView(subFrameLayout);

            subFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog closes before the ad flow starts. onRewarded reopens it with the
                    // raised count.
                    alertDialog.dismiss();

                    showRewardedVideo();
                }
            });

            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    themeDialogItemHeight
            );
            params.topMargin = themeDialogItemHeight;

            subFrameLayout = new FrameLayout(this);
            subFrameLayout.setLayoutParams(params);

            params = new FrameLayout.LayoutParams(
                    themeDialogItemHeight - 40 * width / 1080,
                    themeDialogItemHeight - 40 * width / 1080
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = 40 * width / 1080;

            imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.record_dialog_premium_icon);
            imageView.setLayoutParams(params);
            imageView.setPadding(
                    15 * width / 1080,
                    15 * width / 1080,
                    15 * width / 1080,
                    15 * width / 1080
            );
            imageView.setClickable(false);
            subFrameLayout.addView(imageView);

            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    themeDialogItemHeight
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = Utils.getRight(imageView) + 40 * width / 1080;

            textView = new TextView(this);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(getString(R.string.GO_PREMIUM));
            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (Utils.getUnitSize(this) * 5/8) * 0.48f
            );
            textView.setTextColor(Utils.getThemeColor(this, R.attr.menu_itemTextColor));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            subFrameLayout.addView(textView);

            frameLayout.addView(subFrameLayout);

            subFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog stays open while the purchase flow launches or waits for billing.
                    subscribe();

                }
            });

            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    themeDialogItemHeight
            );
            params.topMargin = themeDialogItemHeight * 2;

            subFrameLayout = new FrameLayout(this);
            subFrameLayout.setLayoutParams(params);

            params = new FrameLayout.LayoutParams(
                    themeDialogItemHeight - 40 * width / 1080,
                    themeDialogItemHeight - 40 * width / 1080
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = 40 * width / 1080;

            imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.record_dialog_start_icon);
            imageView.setPadding(
                    15 * width / 1080,
                    15 * width / 1080,
                    15 * width / 1080,
                    15 * width / 1080
            );
            imageView.setClickable(false);
            subFrameLayout.addView(imageView);

            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    themeDialogItemHeight
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = Utils.getRight(imageView) + 40 * width / 1080;

            textView = new TextView(this);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(getString(R.string.START_RECORD));
            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (Utils.getUnitSize(this) * 5/8) * 0.48f
            );
            textView.setTextColor(Utils.getThemeColor(this, R.attr.menu_itemTextColor));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            subFrameLayout.addView(textView);

            frameLayout.addView(subFrameLayout);

            subFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The allowance is read again at click time; at 0 the dialog stays open and a
                    // toast explains why. This method does not change the allowance itself;
                    // onActivityResult lowers it for REQUEST_CODE_START_RECORD results.
                    if (mSession.getInt("amountRecord") > 0) {
                        playBar.startRecord();
                        alertDialog.dismiss();
                    } else {
                        Toast.makeText(
                                MainActivity.this,
                                getString(R.string.YOU_CANT_RECORD_ANY_LONGER),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            });

            alertDialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.CANCEL),
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }
            );

            alertDialog.setView(scrollView);

            alertDialog.show();
        }
    }

    /**
     * Returns true only once the notice has been accepted and stored. Otherwise it shows the
     * notice, unless state is saved, and returns false. Accepting stores the flag and starts
     * recording from the dialog, so on a false result the dialog starts the recording.
     */
    public boolean isRecordLegalPoliceGranted() {

        if (mSession.getBoolean("GRANTED_RECORD_LEGAL_POLICE")) {
            return true;
        }

        if (mIsOnSaveInstancePassed.get()) {
            return false;
        }


        final AlertDialog alertDialog = Utils.getAlertDialogByTheme(this);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getString(R.string.RECORD_LEGAL_NOTICE_TITLE));
        alertDialog.setMessage(getString(R.string.RECORD_LEGAL_NOTICE_MESSAGE));
        alertDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.CANCEL),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        alertDialog.dismiss();

                    }
                }
        );
        alertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.OK),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        alertDialog.dismiss();

                        mSession.put("GRANTED_RECORD_LEGAL_POLICE",true);

                        playBar.startRecord();
                    }
                }
        );
        alertDialog.show();

        return false;
    }

    /**
     * Asks for artist and song names for a finished record, using the given hints as suggestions.
     * When state is saved the dialog is skipped and, unless composing, conversion runs directly: a
     * full checkWaws if this intent has not run one yet, otherwise executeById for this record
     * alone.
     */
    public void showStopRecordDialog(
            final String recordId,
            final String artistHint,
            final String songHint,
            final boolean isComposing
    ) {
        if (mIsOnSaveInstancePassed.get()) {
            if (!isComposing) {

                if (!getIntent().getBooleanExtra("checkWavs", false)) {
                    WavConverter.getInstance(this).checkWaws();
                } else {
                    WavConverter.getInstance(this).executeById(recordId);
                }

            }
            return;
        }

        final AlertDialog alertDialog = Utils.getAlertDialogByTheme(this);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getString(R.string.RECORD_INFO));

        ScrollView scrollView = new ScrollView(this);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        frameLayout.setFocusable(true);
        frameLayout.setFocusableInTouchMode(true);
        scrollView.addView(frameLayout);

        FrameLayout.LayoutParams params;

        // Four rows of 150*width/1080 px each (150 at width 1080), stacked by topMargin at 0 to 3
        // rows: artist label, artist field, song label, song field.
        int rowHeight = 150 * width / 1080;

        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight
        );
        params.leftMargin = 48 * width / 1080;

        TextView textViewArtist = new TextView(this);
        textViewArtist.setLayoutParams(params);
        textViewArtist.setText(getString(R.string.ARTIST_NAME));
        textViewArtist.setGravity(Gravity.CENTER_VERTICAL);
        textViewArtist.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (Utils.getUnitSize(this) * 5/8) * 0.48f
        );
        textViewArtist.setTextColor(Utils.getThemeColor(this, R.attr.menu_itemTextColor));
        textViewArtist.setTypeface(Typeface.DEFAULT_BOLD);
        frameLayout.addView(textViewArtist);

        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight
        );
        params.topMargin = rowHeight;
        params.leftMargin = 48 * width / 1080;
        params.rightMargin = 48 * width / 1080;

        final EditText editTextArtist = new EditText(this);
        editTextArtist.setLayoutParams(params);
        editTextArtist.setHint(artistHint);
        editTextArtist.setHintTextColor(Utils.getThemeColor(this, R.attr.searchframe_hintTextColor));
        editTextArtist.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (Utils.getUnitSize(this) * 5/8) * 0.48f
        );
        editTextArtist.setTextColor(Utils.getThemeColor(this, R.attr.searchframe_textColor));
        editTextArtist.setTypeface(Utils.getRegularFont(this));
        editTextArtist.clearFocus();
        frameLayout.addView(editTextArtist);

        // Focusing an empty field copies the hint in as editable text. Losing focus while the text
        // still equals the hint clears it again, so an untouched field stays empty.
        editTextArtist.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    if (Utils.isEmpty(editTextArtist.getText().toString().trim())) {
                        editTextArtist.setText(editTextArtist.getHint().toString());
                    }

                } else {

                    if (editTextArtist.getText().toString().trim().equals(editTextArtist.getHint().toString())) {
                        editTextArtist.setText("");
                    }

                }
            }
        });

        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight
        );
        params.leftMargin = 48 * width / 1080;
        params.topMargin = rowHeight * 2;

        TextView textViewSong = new TextView(this);
        textViewSong.setLayoutParams(params);
        textViewSong.setText(getString(R.string.SONG_NAME));
        textViewSong.setGravity(Gravity.CENTER_VERTICAL);
        textViewSong.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (Utils.getUnitSize(this) * 5/8) * 0.48f
        );
        textViewSong.setTextColor(Utils.getThemeColor(this, R.attr.menu_itemTextColor));
        textViewSong.setTypeface(Typeface.DEFAULT_BOLD);
        frameLayout.addView(textViewSong);

        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight
        );
        params.topMargin = rowHeight * 3;
        params.leftMargin = 48 * width / 1080;
        params.rightMargin = 48 * width / 1080;

        final EditText editTextSong = new EditText(this);
        editTextSong.setLayoutParams(params);
        editTextSong.setHint(songHint);
        editTextSong.setHintTextColor(Utils.getThemeColor(this, R.attr.searchframe_hintTextColor));
        editTextSong.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (Utils.getUnitSize(this) * 5/8) * 0.48f
        );
        editTextSong.setTextColor(Utils.getThemeColor(this, R.attr.searchframe_textColor));
        editTextSong.setTypeface(Utils.getRegularFont(this));
        frameLayout.addView(editTextSong);

        editTextSong.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    if (Utils.isEmpty(editTextSong.getText().toString().trim())) {
                        editTextSong.setText(editTextSong.getHint().toString());
                    }

                } else {

                    if (editTextSong.getText().toString().trim().equals(editTextSong.getHint().toString())) {
                        editTextSong.setText("");
                    }

                }
            }
        });

        alertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.OK),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String artistText = editTextArtist.getText().toString().trim();
                        String songText = editTextSong.getText().toString().trim();

                        // When both fields are empty, the update is skipped. A field left empty
                        // takes its hint; for example, artist "X" with an empty song saves ("X",
                        // songHint). If both fields exactly equal their hints, the click returns
                        // before the cancel and the conversion step.
                        if (!Utils.isEmpty(artistText) || !Utils.isEmpty(songText)) {

                            // both fields still hold the suggested hints
                            if (artistText.equals(artistHint) && songText.equals(songHint)) {
                                return;
                            }

                            MediaItemHelper.updateRecordByIdFromSession(
                                    recordId,
                                    !Utils.isEmpty(artistText) ? artistText : artistHint,
                                    !Utils.isEmpty(songText) ? songText : songHint,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    MainActivity.this
                            );

                        }

                        // Conversion follows the same rule as the saved-state path: a full check
                        // if this intent has not run one, otherwise this record only.
                        dialog.cancel();

                        if (!isComposing) {
                            if (!getIntent().getBooleanExtra("checkWavs", false)) {
                                WavConverter.getInstance(MainActivity.this).checkWaws();
                            } else {
                                WavConverter.getInstance(MainActivity.this).executeById(recordId);
                            }
                        }
                    }
                }
        );
        alertDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.CANCEL),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancel discards the record and gives one unit of the allowance back, for
                        // example 2 → 3. While composing, Cancel does nothing here.
                        if (!isComposing) {
                            MediaItemHelper.removeRecordByIdFromSession(recordId, MainActivity.this);
                            int amountRecord = mSession.getInt("amountRecord");
                            mSession.put("amountRecord", amountRecord + 1);
                            dialog.cancel();
                        }

                    }
                }
        );

        // On any dismissal the current discover or records list reloads its records, so renames
        // and removals show up.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Fragment fragment = getCurrentFragment();
                if (fragment != null) {
                    if (fragment instanceof DiscoverFragment) {
                        ((DiscoverFragment) fragment).getRecords();
                    } else if(fragment instanceof RecordsFragment) {
                        ((RecordsFragment) fragment).getRecords();
                    }
                }
            }
        });


        alertDialog.setView(scrollView);
        alertDialog.show();
    }

    /**
     * Lists six themes as rows stacked at topMargin 0 to 5 × themeDialogItemHeight. Choosing a
     * theme other than the stored one saves it, finishes this instance and restarts the same
     * intent with the remaining sleep time, the current metadata and
     * VALUE_INTENT_TYPE_CHANGE_THEME, which onCreate's onNewIntent call replays. Choosing the
     * stored theme only closes the dialog.
     */
    public void showThemeDialog() {

        if (mIsOnSaveInstancePassed.get()) {
            return;
        }

        final AlertDialog alertDialog = Utils.getAlertDialogByTheme(this);
        alertDialog.setTitle(getString(R.string.SELECT_THEME));
        alertDialog.setCanceledOnTouchOutside(true);

        ScrollView scrollView = new ScrollView(this);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        scrollView.addView(frameLayout);

        FrameLayout subFrameLayout = getThemeFrame(
                getString(R.string.COSMOS_THEME),
                Color.parseColor("#FF0077"),
                R.drawable.bravetor_icon_dark,
                0,
                R.drawable.playbar_background_cosmos
        );
        frameLayout.addView(subFrameLayout);

        subFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty stored theme counts as different, so the choice is saved and applied.
                if (Utils.isEmpty(mSession.getString("theme")) || !Theme.COSMOS.getType().equals(mSession.getString("theme"))) {
                    mSession.put("theme", Theme.COSMOS.getType());
                    finish();
                    // getIntent() is the original launch intent, reused so its other extras, such
                    // as checkWavs, carry into the restarted instance.
                    Intent intent = getIntent();
                    if (getmIsOnOpenSleepMode()) {
                        intent.putExtra(EXTRA_KEY_SLEEP_MODE, getSleepModeRemainingTime());
                    }
                    if (playBar != null && playBar.getMetadata() != null) {
                        intent.putExtra("EXTRA_KEY_METADATA", playBar.getMetadata());
                    }
                    intent.putExtra(KEY_INTENT_TYPE, VALUE_INTENT_TYPE_CHANGE_THEME);
                    startActivity(intent);
                }

                alertDialog.dismiss();
            }
        });

        subFrameLayout = getThemeFrame(
                getString(R.string.SUNSET_THEME),
                Color.parseColor("#FF0077"),
                R.drawable.bravetor_icon_dark,
                themeDialogItemHeight,
                R.drawable.playbar_background_sunset
        );
        frameLayout.addView(subFrameLayout);

        subFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isEmpty(mSession.getString("theme")) || !Theme.SUNSET.getType().equals(mSession.getString("theme"))) {
                    mSession.put("theme", Theme.SUNSET.getType());
                    finish();
                    Intent intent = getIntent();
                    if (getmIsOnOpenSleepMode()) {
                        intent.putExtra(EXTRA_KEY_SLEEP_MODE, getSleepModeRemainingTime());
                    }
                    if (playBar != null && playBar.getMetadata() != null) {
                        intent.putExtra("EXTRA_KEY_METADATA", playBar.getMetadata());
                    }
                    intent.putExtra(KEY_INTENT_TYPE, VALUE_INTENT_TYPE_CHANGE_THEME);
                    startActivity(intent);
                }

                alertDialog.dismiss();

            }
        });

        subFrameLayout = getThemeFrame(
                getString(R.string.LIGHT_THEME),
                Color.parseColor("#eff2f9"),
                R.drawable.bravetor_icon,
                themeDialogItemHeight * 2,
                R.drawable.playbar_background_light
        );
        frameLayout.addView(subFrameLayout);

        subFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isEmpty(mSession.getString("theme")) || !Theme.LIGHT.getType().equals(mSession.getString("theme"))) {
                    mSession.put("theme", Theme.LIGHT.getType());
                    finish();
                    Intent intent = getIntent();
                    if (getmIsOnOpenSleepMode()) {
                        intent.putExtra(EXTRA_KEY_SLEEP_MODE, getSleepModeRemainingTime());
                    }
                    if (playBar != null && playBar.getMetadata() != null) {
                        intent.putExtra("EXTRA_KEY_METADATA", playBar.getMetadata());
                    }
                    intent.putExtra(KEY_INTENT_TYPE, VALUE_INTENT_TYPE_CHANGE_THEME);
                    startActivity(intent);
                }

                alertDialog.dismiss();

            }
        });

        subFrameLayout = getThemeFrame(
                getString(R.string.BLUE_THEME),
                Color.parseColor("#303266"),
                R.drawable.bravetor_icon_dark,
                themeDialogItemHeight * 3,
                R.drawable.playbar_background_blue
        );
        frameLayout.addView(subFrameLayout);

        subFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isEmpty(mSession.getString("theme")) || !Theme.BLUE.getType().equals(mSession.getString("theme"))) {
                    mSession.put("theme", Theme.BLUE.getType());
                    finish();
                    Intent intent = getIntent();
                    if (getmIsOnOpenSleepMode()) {
                        intent.putExtra(EXTRA_KEY_SLEEP_MODE, getSleepModeRemainingTime());
                    }
                    if (playBar != null && playBar.getMetadata() != null) {
                        intent.putExtra("EXTRA_KEY_METADATA", playBar.getMetadata());
                    }
                    intent.putExtra(KEY_INTENT_TYPE, VALUE_INTENT_TYPE_CHANGE_THEME);
                    startActivity(intent);
                }

                alertDialog.dismiss();

            }
        });


        subFrameLayout = getThemeFrame(
                getString(R.string.PINK_THEME),
                Color.parseColor("#E3558A"),
                R.drawable.bravetor_icon_dark,
                themeDialogItemHeight * 4,
                R.drawable.playbar_background_pink
        );
        frameLayout.addView(subFrameLayout);

        subFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isEmpty(mSession.getString("theme")) || !Theme.PINK.getType().equals(mSession.getString("theme"))) {
                    mSession.put("theme", Theme.PINK.getType());
                    finish();
                    Intent intent = getIntent();
                    if (getmIsOnOpenSleepMode()) {
                        intent.putExtra(EXTRA_KEY_SLEEP_MODE, getSleepModeRemainingTime());
                    }
                    if (playBar != null && playBar.getMetadata() != null) {
                        intent.putExtra("EXTRA_KEY_METADATA", playBar.getMetadata());
                    }
                    intent.putExtra(KEY_INTENT_TYPE, VALUE_INTENT_TYPE_CHANGE_THEME);
                    startActivity(intent);
                }

                alertDialog.dismiss();

            }
        });

        subFrameLayout = getThemeFrame(
                getString(R.string.DARK_THEME),
                Color.parseColor("#27292C"),
                R.drawable.bravetor_icon_dark,
                themeDialogItemHeight * 5,
                R.drawable.playbar_background_dark
        );
        frameLayout.addView(subFrameLayout);

        subFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isEmpty(mSession.getString("theme")) || !Theme.DARK.getType().equals(mSession.getString("theme"))) {
                    mSession.put("theme", Theme.DARK.getType());
                    finish();
                    Intent intent = getIntent();
                    if (getmIsOnOpenSleepMode()) {
                        intent.putExtra(EXTRA_KEY_SLEEP_MODE, getSleepModeRemainingTime());
                    }
                    if (playBar != null && playBar.getMetadata() != null) {
                        intent.putExtra("EXTRA_KEY_METADATA", playBar.getMetadata());
                    }
                    intent.putExtra(KEY_INTENT_TYPE, VALUE_INTENT_TYPE_CHANGE_THEME);
                    startActivity(intent);
                }

                alertDialog.dismiss();

            }
        });

        alertDialog.setView(scrollView);

        alertDialog.show();

    }

    /**
     * Builds one theme row: the title on the left with a 48*width/1080 margin, and a preview
     * square at the right end built by Utils.getThemeImageViewByColorAndImage from the accent
     * colour, icon and play bar background. top becomes the row's topMargin, which is how the
     * caller stacks rows.
     */
    public FrameLayout getThemeFrame(
            String title,
            @ColorInt int startColor,
            int iconResId, final int top,
            int backgroundResId
    ) {
        FrameLayout frameLayout;
        FrameLayout.LayoutParams params;
        TextView textView;

        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                themeDialogItemHeight
        );
        params.topMargin = top;

        frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                themeDialogItemHeight
        );
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = 48 * width / 1080;

        textView = new TextView(this);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(title);
        textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (Utils.getUnitSize(this) * 5/8) * 0.48f
        );
        textView.setTextColor(Utils.getThemeColor(this, R.attr.menu_itemTextColor));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        frameLayout.addView(textView);

        params = new FrameLayout.LayoutParams(
                themeDialogItemHeight - 40 * width / 1080,
                themeDialogItemHeight - 40 * width / 1080
        );
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        params.rightMargin = 40 * width / 1080;

        ImageView imageView = Utils.getThemeImageViewByColorAndImage(
                this,
                startColor,
                iconResId,
                backgroundResId
        );
        imageView.setLayoutParams(params);
        imageView.setPadding(
                30 * width / 1080,
                25 * width / 1080,
                30 * width / 1080,
                30 * width / 1080
        );
        imageView.setClickable(false);
        frameLayout.addView(imageView);

        return frameLayout;
    }

    /**
     * Offers a retry after a failed or cancelled load. It returns early when nothing is
     * subscribed, while state is saved, and while the progress dialog belongs to a YouTube lookup
     * or a rewarded-ad load. Cancel goes back unless the tab's child back stack holds exactly one
     * entry.
     */
    public void showRetrySubscribeDialog() {
        if (mMediaItemsStack.size() == 0 || mIsOnSaveInstancePassed.get() || isYoutubeRequest || isRewardedAdRequest) {
            return;
        }

        AlertDialog alertDialog = Utils.getAlertDialogByTheme(this);
        alertDialog.setMessage(getString(R.string.check_your_network_connection));
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.CANCEL),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mActiveFragment.getChildFragmentManager().getBackStackEntryCount() != 1) {
                            onBackPressed();
                        }
                    }
                }
        );
        alertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.TRY_AGAIN),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoadingDialog();

                        // Retry takes the most recent media id off the stack, unsubscribes it and
                        // subscribes it again through addMediaItemToStack, which puts it back at
                        // the end.
                        String mediaId = mMediaItemsStack.remove( mMediaItemsStack.size() - 1 );

                        mMediaResourcesManager.unsubscribe(mediaId);

                        addMediaItemToStack(mediaId);

                    }
                }
        );
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * On API 23 and later, asks once to exempt the app from battery optimisation when it is not
     * already exempt. The shown-flag is stored on every call, including calls that skip the
     * prompt, so only the first call can show it.
     */
    public void showBatterySavePermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !mIsOnSaveInstancePassed.get() && !mSession.getBoolean("isShowBatteryPermission")) {
            final String packageName = getPackageName();
            PowerManager pm = getSystemService(PowerManager.class);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                AlertDialog alertDialog = Utils.getAlertDialogByTheme(this);
                alertDialog.setMessage(getString(R.string.BATTERY_SAVE_PERMISSION_EXP));
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        Utils.getStringFromRes(this, R.string.OK),
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startActivityForResult(
                                            new Intent(
                                                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                                            ).setData(
                                                    Uri.parse("package:" + packageName)
                                            ),
                                            REQUEST_CODE_BATTERY
                                    );
                                } catch (ActivityNotFoundException ignored) { }
                            }
                        }
                );
                alertDialog.show();
            }
        }

        mSession.put("isShowBatteryPermission", true);
    }

    /**
     * Offers sleep durations only while the play bar is visible. The picker's values 0 to 14 index
     * the displayed minute labels, with index 1 (5 minutes) as the default. Invalidate stops any
     * running countdown and refreshes the play bar and menu.
     */
    public void openSleepMode() {

        if (!getPlayBar().isVisible()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.HAS_NO_MUSIC), Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog alertDialog = Utils.getAlertDialogByTheme(this);
        alertDialog.setTitle(getApplicationContext().getResources().getString(R.string.SLEEP_MODE));

        ScrollView scrollView = new ScrollView(this);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        scrollView.addView(relativeLayout);

        RelativeLayout.LayoutParams params;

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout pickerLayout = new RelativeLayout(this);
        pickerLayout.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setId(R.id.sleep_mode_picker);
        numberPicker.setLayoutParams(params);
        numberPicker.setTypeface(Utils.getSemiBoldFont(this));
        numberPicker.setOrientation(NumberPicker.VERTICAL);
        numberPicker.setDividerColor(Utils.getThemeColor(this, R.attr.tabLayout_selectedTabTextColor));
        numberPicker.setTextColor(Utils.getThemeColor(this, R.attr.tabLayout_normalTabTextColor));
        numberPicker.setSelectedTextColor(Utils.getThemeColor(this, R.attr.tabLayout_selectedTabTextColor));
        numberPicker.setTextSize(
                Utils.getUnitSize(getApplicationContext()) * 4 / 8 * 0.53f
        );
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(14);

        // sleep durations in minutes
        numberPicker.setDisplayedValues(
                new String[] {
                        "2",
                "5",
                "10",
                "15",
                "20",
                "30",
                "45",
                "60",
                "90",
                "120",
                "150",
                "180",
                "210",
                "240",
                "360"
                }
        );

        // default step (5 min)
        numberPicker.setValue(1);

        pickerLayout.addView(numberPicker);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.RIGHT_OF, numberPicker.getId());

        TextView textView = new TextView(this);
        textView.setLayoutParams(params);
        textView.setTypeface(Utils.getSemiBoldFont(this));
        textView.setPadding(
                0,
                (int)Utils.getActionHeight(getApplicationContext()) / 5,
                0,
                (int)Utils.getActionHeight(getApplicationContext()) / 5
        );
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(getApplicationContext()) * 6 / 8 * 0.53f);
        textView.setText("  "+getApplicationContext().getResources().getString(R.string.MINUTE));
        textView.setTextColor(Utils.getThemeColor(this, R.attr.tabLayout_selectedTabTextColor));
        pickerLayout.addView(textView);

        relativeLayout.addView(pickerLayout);

        alertDialog.setView(scrollView);

        alertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getApplicationContext().getResources().getString(R.string.OK),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The label at the chosen index is parsed as minutes; for example, index 8
                        // gives "90". Integer.valueOf(...) * 1 gives an int, which selects the
                        // minutes overload of startSleepMode rather than the milliseconds one.
                        startSleepMode(
                                Integer.valueOf(
                                        numberPicker.getDisplayedValues()[numberPicker.getValue()]) * 1
                        );
                        dialog.cancel();
                    }
                }
        );

        alertDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getApplicationContext().getResources().getString(R.string.INVALIDATE),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The state is cleared even when no timer exists; the views are redrawn
                        // only when a timer object is present.
                        mIsOnOpenSleepMode.set(false);
                        sleepModeRemainingTime = 0;
                        if(countDownTimer != null) {
                            countDownTimer.cancel();
                            playBar.renderSleepMode();
                            if( currentFragment instanceof MenuFragment ) {
                                ((MenuFragment)currentFragment).renderSleepMode();
                            }
                        }
                    }
                }
        );


        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();

    }

    public long getSleepModeRemainingTime() {
        return sleepModeRemainingTime;
    }

    public Boolean getmIsOnOpenSleepMode() {
        return mIsOnOpenSleepMode.get();
    }

    /**
     * Minutes overload: converts to milliseconds, for example 15 → 900000. The long literal keeps
     * the product in long arithmetic.
     */
    public void startSleepMode( int sleep ){
        startSleepMode( sleep * 60 * 1000L );
    }

    /**
     * Posted to the main thread's queue so the panel expands after the current layout pass; an
     * already expanded panel is left alone.
     */
    public void openPlayBar() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!playBar.isExpanded()) {
                    setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });
    }

    /**
     * Milliseconds overload, used by restores and by the minutes overload. Any running countdown
     * is cancelled and replaced. Each one-second tick updates sleepModeRemainingTime, which saves
     * and theme restarts carry forward, and the finish stops playback and closes the activity
     * through exit(). The toast shows whole minutes by integer division, for example 89500 ms → 1.
     */
    public void startSleepMode( long sleep ){

        mIsOnOpenSleepMode.set(true);

        if( countDownTimer != null ) {
            countDownTimer.cancel();
        }

        sleepModeRemainingTime = sleep;
        countDownTimer = new CountDownTimer(sleepModeRemainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sleepModeRemainingTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                mIsOnOpenSleepMode.set(false);

                exit();
            }
        }.start();

        Toast.makeText(
                getApplicationContext(),
                (sleep/60/1000)+" "+getApplicationContext().getResources().getString(R.string.TIME_STOPED_ALERT),
                Toast.LENGTH_SHORT
        ).show();

        playBar.renderSleepMode();

        if( currentFragment instanceof MenuFragment ) {
            ((MenuFragment)currentFragment).renderSleepMode();
        }
    }



    /**
     * Any part of the app can close this activity by broadcasting com.bravetor.radio.quit.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the quit action are ignored.
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case "com.bravetor.radio.quit":
                    exit();
                    break;
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives once a minute and reaches only receivers registered in code, as
     * registerReceivers does. Each tick goes to the alarm list or the alarm editor when one is the
     * current fragment.
     */
    BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent == null || intent.getAction() == null ) return;
            if( intent.getAction().compareTo( Intent.ACTION_TIME_TICK ) == 0 ) {
                if (getCurrentFragment() instanceof AlarmFragment) {
                    ((AlarmFragment) getCurrentFragment()).onTick();
                } else if( getCurrentFragment() instanceof EditAlarmFragment ) {
                    ((EditAlarmFragment) getCurrentFragment()).onTick();
                }
            }
        }
    };

    /**
     * Notified on changes anywhere under system settings, with descendants included. On each
     * change it reads the music stream volume and passes it to the play bar.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            if ( playBar != null && mAudioManager != null  ) {
                playBar.onChangeVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    };

    /**
     * Each registration here has a matching unregister in unregisterReceivers, which onDestroy
     * calls.
     */
    private void registerReceivers() {
        // Register to receive intent
        registerReceiver(receiver, new IntentFilter("com.bravetor.radio.quit"));

        // Register to receive tick intent
        registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // observe system settings to follow volume changes
        getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                mContentObserver
        );
    }

    /**
     * Also detaches the shared local receiver's listener before removing that receiver from
     * LocalBroadcastManager.
     */
    private void unregisterReceivers() {
        mAppLocalBroadcastReceiver.unregisterListener();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mAppLocalBroadcastReceiver);
        unregisterReceiver(receiver);

        // Unregister tick receiver
        unregisterReceiver(tickReceiver);

        // Unregister volume observer
        getApplicationContext().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    /**
     * Holds the activity weakly so a subscription that outlives it does not keep it in memory.
     * Loaded children go to the current Playlist. A single child with the id __ERROR__ counts as a
     * failed load and opens the retry dialog. When the current fragment is not a Playlist the
     * results are dropped, though the loading dialog is still dismissed.
     */
    private static final class MediaBrowserSubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {

        private final WeakReference<MainActivity> mReference;

        private MediaBrowserSubscriptionCallback(MainActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            final MainActivity activity = mReference.get();
            if (activity == null) {
                return;
            }

            activity.dismisLoadingDialog();

            if (activity.currentFragment instanceof Playlist) {
                if (children.size() == 1 && "__ERROR__".equals(children.get(0).getMediaId())) {
                    activity.showRetrySubscribeDialog();
                    return;
                }
                ((Playlist) activity.currentFragment).onChildrenLoaded(
                        parentId,
                        children
                );
            }
        }

        @Override
        public void onError(String parentId) {
            final MainActivity activity = mReference.get();
            if (activity == null) {
                return;
            }

            if (activity.currentFragment instanceof Playlist) {
                ((Playlist) activity.currentFragment).onError(parentId);
            }

        }
    }

    /**
     * Bridges manager callbacks to the activity through a weak reference, doing nothing once the
     * activity is gone. onConnected passes true to setIsFirst when the session reports no queue,
     * then sends the current state through this listener's own onPlaybackStateChanged, the same
     * store-then-forward path later updates take.
     */
    private static final class MediaResourceManagerListenerImpl implements MediaResourceManagerListener {
        private final WeakReference<MainActivity> mReference;

        private MediaResourceManagerListenerImpl(MainActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void onConnected(List<MediaSessionCompat.QueueItem> queue) {
            final MainActivity activity = mReference.get();
            if (activity == null) {
                return;
            }
            activity.playBar.setIsFirst(queue == null);
            activity.mPlaybackState = activity.mMediaResourcesManager.getPlaybackState();
            onPlaybackStateChanged(activity.mPlaybackState);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {

            final MainActivity activity = mReference.get();
            if (activity == null) {
                return;
            }

            // save playback state
            activity.mPlaybackState = state;
            activity.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata, List<MediaSessionCompat.QueueItem> queue) {
            final MainActivity activity = mReference.get();
            if (activity == null) {
                return;
            }

            activity.handleMetadataChanged(metadata);
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
        }

    }

    /**
     * Three fixed tabs: 0 discover, 1 categories, 2 favorites. Titles come from the tabs string
     * array, which must hold at least three entries. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps
     * only the visible tab resumed.
     */
    private final class MainPagerAdapter extends FragmentStatePagerAdapter {

        private String[] TABS = getResources().getStringArray(R.array.tabs);
        private int mLastPosition = -1;

        MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    return new DiscoverRootFragment();
                }
                case 1: {
                    return new CategoryRootFragment();
                }
                case 2: {
                    return new FavoriteRootFragment();
                }
            }

            // Any other position falls back to a category root.
            return new CategoryRootFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TABS[position];
        }

        /**
         * The pager calls this repeatedly for the same page; mActiveFragment is replaced only when
         * the position changes.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (position != mLastPosition) {
                mActiveFragment = ((TabFragment) object);
                mLastPosition = position;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
