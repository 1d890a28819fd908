/*
 * Builds the app's settings menu screen entirely in code and keeps its live parts in step with the
 * hosting activity. On first creation it scales every size from the screen width against a
 * 1080-pixel-wide design, stacks each row in a RelativeLayout directly under the previous row
 * inside a ScrollView, and wires row clicks to activity methods, external intents or the playback
 * service. When the fragment is created again it only refreshes the sleep-mode countdown. The
 * action bar is rebuilt on every resume, and activity results for request codes 2 and 3 update the
 * battery row and the playing-forever switch after the screen is built.
 */
package com.bravetor.radio.view.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.business.service.OpenRadioService;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
import com.bravetor.radio.view.activity.MainActivity;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Date;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class MenuFragment extends BaseFragment implements IActionBar {

    /**
     * Screen width in pixels; every layout size below is written as design pixels times width /
     * 1080. The multiplication comes first so integer division does not truncate the ratio to
     * zero.
     */
    private int width;
    private int actionHeight;
    /**
     * Height of a standard row: 172 design pixels, so 114 px on a 720 px wide screen (172 * 720 =
     * 123840, / 1080 = 114.67, truncated).
     */
    private int elementSize;
    private Typeface boldFont, regularFont, semiBoldFont;
    /**
     * Kept as fields because onActivityResult and renderSleepMode update these views after render
     * has finished.
     */
    private SwitchButton playingForeverSwitchButton;
    private TextView timeTv;
    /**
     * The one running sleep-mode countdown. It is replaced on each renderSleepMode call so two
     * timers never write to timeTv at once.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Kept so a successful battery-settings result can collapse this row later.
     */
    private FrameLayout batterySaveFrame;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sizes and fonts must be set before render or renderSleepMode, because createElementFrame
        // and createExplaningFrame read width and elementSize.
        initialization();

        // mCreated is set at the end of render, so a re-created fragment reuses the views already
        // built and only refreshes the countdown instead of adding a second set of rows.
        if (mCreated) {
            renderSleepMode();
        } else {
            render();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The action bar container is shared with other screens, so it is rebuilt here each time
        // this fragment comes back to the front.
        renderActionBar(mActivity.getActionBr());
        mActivity.visibleTabBar(false);
        mActivity.visiblePlayBar(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the one render passes with the ignore-battery-optimizations settings
        // intent. On success the row is hidden by giving it zero height rather than by removing
        // it, so the next row's BELOW rule still has an anchor.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Utils.setViewHeight(batterySaveFrame, 0);
            }

        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK && data != null && playingForeverSwitchButton != null) {
                playingForeverSwitchButton.setCheckedNoEvent(!data.getBooleanExtra("isFocusOpen", true));
                playingForeverSwitchButton.setContentDescription(!data.getBooleanExtra("isFocusOpen", true) ? mActivity.getString(R.string.desc_acc_setting_open) : mActivity.getString(R.string.desc_acc_setting_close));
            }
        }
    }


    /**
     * Reads the screen metrics, fonts and session once per view creation; the other methods read
     * these fields later.
     */
    private void initialization() {
        width = Utils.getWidthPixels(mActivity);
        actionHeight = (int) Utils.getActionHeight(mActivity);
        elementSize = 172 * width / 1080;
        boldFont = Utils.getBoldFont(mActivity);
        regularFont = Utils.getRegularFont(mActivity);
        semiBoldFont = Utils.getSemiBoldFont(mActivity);
        mSession = Session.getSession(mActivity);
    }


    /**
     * Builds every menu row in order, each anchored below the previous one by its ID. Any row
     * inserted must pass the ID of the row above it and give its own ID to the row below.
     */
    public void render() {
        LayoutParams fillLayoutParams = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
        mContainer.setLayoutParams(fillLayoutParams);

        LayoutParams scrollViewLayoutParams = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
        ScrollView scrollView = new ScrollView(mActivity);
        scrollView.setLayoutParams(scrollViewLayoutParams);
        mContainer.addView(scrollView);

        LayoutParams containerLayoutParams = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
        RelativeLayout container = new RelativeLayout(mActivity);
        container.setLayoutParams(containerLayoutParams);
        scrollView.addView(container);

        String sub;
        boolean clickable = true;
        // Shows the days left on a subscription that lasts 360 days from the stored start time.
        // Example: subscribed 100.5 days ago gives (360 - 100.5) = 259.5 days, truncated by
        // integer division to 259. Under one day left, or no stored time, falls back to the
        // unsubscribed text.
        if (!MainActivity.adFreeSubscribedUser) {
            sub = mActivity.getString(R.string.BILLING_UNSUBSCRIBED_TEXT);
        } else {
            if (mSession.has("userSubscribedTime")) {
                Date date = new Date(Long.valueOf(mSession.getString("userSubscribedTime")));
                long mDate = (date.getTime() + (1000L * 60L * 60L * 24L * 360L));
                long remainingTime = (mDate - System.currentTimeMillis()) / (24 * 60 * 60 * 1000L);
                if (remainingTime > 0) {
                    sub = mActivity.getString(R.string.BILLING_SUBSCRIBED_TEXT) + " " + remainingTime;
                    // An active subscription disables the row so the purchase flow cannot be
                    // started again.
                    clickable = false;
                } else {
                    sub = mActivity.getString(R.string.BILLING_UNSUBSCRIBED_TEXT);
                }
            } else {
                sub = mActivity.getString(R.string.BILLING_UNSUBSCRIBED_TEXT);
            }
        }

        // View.NO_ID adds no BELOW rule, which places this first row at the top of the
        // RelativeLayout.
        FrameLayout premumFrame = createExplaningFrame("ExampleRadio Premium", sub, true, View.NO_ID);
        premumFrame.setId(R.id.menu_item_premium);
        container.addView(premumFrame);
        premumFrame.setEnabled(clickable);
        premumFrame.setOnClickListener(view -> mActivity.subscribe());


        FrameLayout versionFrame = createElementFrame(mActivity.getString(R.string.VERSION), false, premumFrame.getId());
        versionFrame.setId(R.id.menu_item_version);
        // Version label of 167 design pixels placed at the right end of the row;
        // createElementFrame leaves that strip free by making its title width - 167 units wide.
        LayoutParams versionParams = new LayoutParams(167 * width / 1080, elementSize);
        versionParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        versionParams.rightMargin = 10 * width / 1080;

        TextView versionTv = new TextView(mActivity);
        versionTv.setLayoutParams(versionParams);
        versionTv.setGravity(Gravity.CENTER);
        versionTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.menu_itemTextColor));
        // 5/8 of the unit size times 0.48, that is 0.3 of the unit size, in raw pixels. It is the
        // same size as the row titles so both read as one line.
        versionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5.0f / 8.0f * Utils.getUnitSize(mActivity) * 0.48f);
        try {
            PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            versionTv.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionFrame.addView(versionTv);
        container.addView(versionFrame);


        FrameLayout changeAppTheme = createElementFrame(mActivity.getString(R.string.SELECT_THEME), false, versionFrame.getId());
        changeAppTheme.setId(R.id.menu_item_theme);
        // Square theme preview, 40 design pixels smaller than the row height and inset 40 from the
        // right edge, so it fits inside the row with a margin.
        LayoutParams changeThemeImgParams = new LayoutParams(elementSize - 40 * width / 1080, elementSize - 40 * width / 1080);
        changeThemeImgParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        changeThemeImgParams.rightMargin = 40 * width / 1080;
        ImageView changeThemeImg = Utils.getThemeImageView(mActivity);
        changeThemeImg.setLayoutParams(changeThemeImgParams);
        changeThemeImg.setPadding(30 * width / 1080, 25 * width / 1080, 30 * width / 1080, 30 * width / 1080);
        changeAppTheme.addView(changeThemeImg);
        container.addView(changeAppTheme);
        changeAppTheme.setOnClickListener(view -> {
            if (mActivity != null)
                mActivity.showThemeDialog();
        });

        FrameLayout alarm = createElementFrame("Alarm", true, changeAppTheme.getId());
        alarm.setId(R.id.menu_item_alarm);
        container.addView(alarm);
        alarm.setOnClickListener(view -> mActivity.addFragment(new AlarmFragment()));

        FrameLayout followUsFrame = createElementFrame(mActivity.getString(R.string.follow_us_on_instagram), true, alarm.getId());
        followUsFrame.setId(R.id.menu_item_instagram);
        container.addView(followUsFrame);
        // Tries the dedicated app package first and, if no activity handles that intent, opens the
        // same profile through the web address instead.
        followUsFrame.setOnClickListener(view -> {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://instagram.com/_u/exampleradio"));
                intent.setPackage("com.instagram.android");

                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/exampleradio")));
            }
        });

        FrameLayout shareFrame = createElementFrame(mActivity.getString(R.string.SHARE), true, followUsFrame.getId());
        shareFrame.setId(R.id.menu_item_share);
        container.addView(shareFrame);
        shareFrame.setOnClickListener(view -> mActivity.shareApp());

        FrameLayout vote = createElementFrame(mActivity.getString(R.string.RATE_ON_GOOGLE_PLAY), true, shareFrame.getId());
        vote.setId(R.id.menu_item_vote);
        container.addView(vote);
        vote.setOnClickListener(view -> {
            // The market scheme opens the store app. The flags keep it out of this app's task and
            // history; without a store app, the web details page is opened instead.
            Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
            }
        });

        FrameLayout myRecords = createElementFrame(mActivity.getString(R.string.MY_RECORDS), true, vote.getId());
        myRecords.setId(R.id.menu_item_my_records);
        container.addView(myRecords);
        myRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.addFragment(new RecordsFragment());
            }
        });

        FrameLayout sleepModeFrame = createElementFrame(mActivity.getString(R.string.SLEEP_MODE), true, myRecords.getId());
        sleepModeFrame.setId(R.id.menu_item_sleep);
        // The countdown label ends 167 design pixels from the right so it stays clear of the row's
        // arrow. It starts invisible and renderSleepMode shows it only while sleep mode runs.
        LayoutParams timeTvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 70 * width / 1080);
        timeTvParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        timeTvParams.rightMargin = 167 * width / 1080;

        timeTv = new TextView(mActivity);
        timeTv.setLayoutParams(timeTvParams);
        timeTv.setText("");
        timeTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.menu_itemTextColor));
        timeTv.setGravity(Gravity.CENTER);
        timeTv.setVisibility(View.INVISIBLE);
        timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5.0f / 8.0f * Utils.getUnitSize(mActivity) * 0.46f);

        sleepModeFrame.addView(timeTv);
        container.addView(sleepModeFrame);
        sleepModeFrame.setOnClickListener(view -> mActivity.openSleepMode());


        FrameLayout playingForever = createExplaningFrame(mActivity.getString(R.string.PLAYING_FOREVER_MODE), mActivity.getString(R.string.PLAYING_FOREVER_MODE_EXP), false, sleepModeFrame.getId());
        playingForever.setId(R.id.menu_item_playing_forever);


        // ColorStateList takes the first matching state set, so index 0 (not checked) takes the
        // left colors and index 1 (checked) takes the right colors.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };
        int[] thumbc = new int[]{
                Utils.getThemeColor(mActivity, R.attr.switchButton_thumbLeftColor),
                Utils.getThemeColor(mActivity, R.attr.switchButton_thumbRightColor),
        };
        int[] backc = new int[]{
                Utils.getThemeColor(mActivity, R.attr.switchButton_backLeftColor),
                Utils.getThemeColor(mActivity, R.attr.switchButton_backRightColor),
        };

        LayoutParams swParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        swParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        playingForeverSwitchButton = new SwitchButton(mActivity);
        playingForeverSwitchButton.setLayoutParams(swParams);
        playingForeverSwitchButton.setThumbColor(new ColorStateList(states, thumbc));
        playingForeverSwitchButton.setBackColor(new ColorStateList(states, backc)); //default back color
        playingForeverSwitchButton.setPadding(30 * width / 1080, 30 * width / 1080, 30 * width / 1080, 30 * width / 1080);
        playingForeverSwitchButton.setFocusable(true);
        playingForeverSwitchButton.setThumbMargin(5 * width / 1080, 5 * width / 1080, 5 * width / 1080, 5 * width / 1080);
        playingForeverSwitchButton.setThumbSize(65 * width / 1080, 65 * width / 1080);
        // The switch is on when isFocusOpen is false, so switching it on means playing forever.
        playingForeverSwitchButton.setChecked(!mSession.getBoolean("isFocusOpen"));
        playingForeverSwitchButton.setContentDescription(!mSession.getBoolean("isFocusOpen") ? mActivity.getString(R.string.desc_acc_setting_open) : mActivity.getString(R.string.desc_acc_setting_close));
        // Both the switch and its row send the same request with the negated session value. The
        // switch itself is only updated later, through the code-3 result in onActivityResult.
        playingForeverSwitchButton.setOnClickListener(view -> mActivity.startService(OpenRadioService.makeUpdateAudioFocusIntent(mActivity, !mSession.getBoolean("isFocusOpen"), 3)));
        playingForever.addView(playingForeverSwitchButton);
        container.addView(playingForever);
        playingForever.setOnClickListener(view -> mActivity.startService(OpenRadioService.makeUpdateAudioFocusIntent(mActivity, !mSession.getBoolean("isFocusOpen"), 3)));


        batterySaveFrame = createExplaningFrame(mActivity.getString(R.string.BATTERY_SAVE_PERMISSION), mActivity.getString(R.string.BATTERY_SAVE_PERMISSION_EXP), true, playingForever.getId());
        batterySaveFrame.setId(R.id.menu_item_battery_save);
        container.addView(batterySaveFrame);
        // The power-manager check needs API 23, so on older versions the row is hidden at zero
        // height but stays in the layout so the next row's BELOW rule still resolves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = mActivity.getPackageName();
            PowerManager pm = mActivity.getSystemService(PowerManager.class);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                //app is already ignoring optimizations.
                Utils.setViewHeight(batterySaveFrame, 0);
            } else {
                batterySaveFrame.setOnClickListener(view -> {
                    try {
                        // Started for a result with code 2 so onActivityResult can hide the row
                        // once permission is granted. A missing settings activity is caught so the
                        // click does nothing.
                        MenuFragment.this.startActivityForResult(
                                new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                                        .setData(Uri.parse("package:" + packageName)), 2);
                    } catch (ActivityNotFoundException ignored) {

                    }
                });
            }
        } else {
            Utils.setViewHeight(batterySaveFrame, 0);
        }

        FrameLayout security = createElementFrame(mActivity.getString(R.string.CONFIDENTIALITY_AGREEMENT), true, batterySaveFrame.getId());
        security.setId(R.id.menu_item_security);
        container.addView(security);
        security.setOnClickListener(view -> mActivity.addFragment(new PrivacyPolicyFragment()));

        FrameLayout contactUs = createElementFrame(mActivity.getString(R.string.CONTACT_US), true, security.getId());
        contactUs.setId(R.id.menu_item_contact);
        container.addView(contactUs);
        contactUs.setOnClickListener(view -> {
            // Opens a mail composer through a chooser with the support subject line already filled
            // in.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@exampleradio.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.APP_SUPPORT));
            startActivity(Intent.createChooser(emailIntent, null));
        });

        // Run before mCreated is set so the first build also shows a sleep countdown that is
        // already running.
        renderSleepMode();

        mCreated = true;
    }


    /**
     * Builds one fixed-height row: a bold title starting 48 design pixels from the left, an
     * optional arrow at the right, and a divider line at the bottom. Only a valid BELOW_VIEW_ID
     * adds the rule that places it under another row.
     */
    private FrameLayout createElementFrame(String element, boolean isArrowRight, final int BELOW_VIEW_ID) {
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, elementSize);
        if (BELOW_VIEW_ID != View.NO_ID)
            mainLayoutParams.addRule(RelativeLayout.BELOW, BELOW_VIEW_ID);
        FrameLayout childFrame = new FrameLayout(mActivity);
        childFrame.setLayoutParams(mainLayoutParams);
        childFrame.setBackgroundResource(R.drawable.custom_ripple);
        childFrame.setClickable(true);
        childFrame.setFocusable(true);

        LayoutParams elementLayoutParams = new LayoutParams(width - 167 * width / 1080, elementSize);
        elementLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        elementLayoutParams.leftMargin = 48 * width / 1080;

        TextView elementTv = new TextView(mActivity);
        elementTv.setLayoutParams(elementLayoutParams);
        elementTv.setGravity(Gravity.CENTER_VERTICAL);
        elementTv.setText(element);
        elementTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5.0f / 8.0f * Utils.getUnitSize(mActivity) * 0.48f);
        elementTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.menu_itemTextColor));
        elementTv.setTypeface(Typeface.DEFAULT_BOLD);

        childFrame.addView(elementTv);
        if (isArrowRight)
            setRightArrow(childFrame);
        setLine(childFrame);

        return childFrame;
    }

    /**
     * Builds a row with a header and explanation text whose height fits the text. The FrameLayout
     * stacks children at the top, so the explanation is pushed down by the header's measured
     * height.
     */
    private FrameLayout createExplaningFrame(String header, String exp, boolean isArrowRight, final int BELOW_VIEW_ID) {

        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (BELOW_VIEW_ID != View.NO_ID)
            mainLayoutParams.addRule(RelativeLayout.BELOW, BELOW_VIEW_ID);

        FrameLayout mFrame = new FrameLayout(mActivity);
        // Callers give the returned frame their own ID right after, so each row still has a
        // distinct ID for the next row's BELOW rule.
        mFrame.setId(R.id.menu_item_playing_forever);
        mFrame.setLayoutParams(mainLayoutParams);
        mFrame.setBackgroundResource(R.drawable.custom_ripple);
        mFrame.setClickable(true);
        mFrame.setFocusable(true);

        LayoutParams expLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        expLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        expLayoutParams.leftMargin = 48 * width / 1080;

        FrameLayout expFrame = new FrameLayout(mActivity);
        expFrame.setLayoutParams(expLayoutParams);

        LayoutParams headerParams = new LayoutParams(width - 167 * width / 1080, LayoutParams.WRAP_CONTENT);
        TextView headerTv = new TextView(mActivity);
        headerTv.setLayoutParams(headerParams);
        headerTv.setText(header);
        headerTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5.0f / 8.0f * Utils.getUnitSize(mActivity) * 0.48f);
        headerTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.menu_itemTextColor));
        headerTv.setTypeface(semiBoldFont);
        expFrame.addView(headerTv);

        LayoutParams expTvParams = new LayoutParams(width - 200 * width / 1080, LayoutParams.WRAP_CONTENT);
        // The header is measured at the explanation's width, which is narrower than the header's
        // own width, so a header that wraps gets the matching top margin.
        expTvParams.topMargin = Utils.getMeasureHeight(headerTv, expTvParams.width);
        TextView expTv = new TextView(mActivity);
        expTv.setLayoutParams(expTvParams);
        expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5.0f / 8.0f * Utils.getUnitSize(mActivity) * 0.44f);
        expTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.menu_itemTextColor));
        expTv.setTypeface(regularFont);
        expTv.setText(exp);
        expFrame.addView(expTv);

        // The row is the measured text block plus 100 design pixels; because the block is centered
        // vertically that is about 50 pixels above and below. It is set on the params before the
        // frame is laid out.
        mainLayoutParams.height = Utils.getMeasureHeight(expFrame, width) + 100 * width / 1080;

        mFrame.addView(expFrame);

        if (isArrowRight)
            setRightArrow(mFrame);

        setLine(mFrame);

        return mFrame;
    }

    /**
     * Adds a 27-design-pixel arrow 70 pixels from the right edge, using the icon of the current
     * theme.
     */
    private void setRightArrow(FrameLayout mFrame) {
        LayoutParams arrowParams = new LayoutParams(27 * width / 1080, 27 * width / 1080);
        arrowParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        arrowParams.rightMargin = 70 * width / 1080;
        ImageView arrowImg = new ImageView(mActivity);
        arrowImg.setBackgroundResource(Utils.getThemeDrawableId(mActivity, R.attr.rightArrowIcon));
        arrowImg.setLayoutParams(arrowParams);
        mFrame.addView(arrowImg);
    }

    /**
     * Adds a divider 3 design pixels high at the bottom of the row, indented 20 pixels from the
     * left so it does not reach the left edge.
     */
    public void setLine(FrameLayout mFrame) {
        LayoutParams lineParams = new LayoutParams(MATCH_PARENT, 3 * width / 1080);
        lineParams.gravity = Gravity.BOTTOM;
        lineParams.leftMargin = 20 * width / 1080;
        ImageView lineImg = new ImageView(mActivity);
        lineImg.setLayoutParams(lineParams);
        lineImg.setBackgroundColor(Utils.getThemeColor(mActivity, R.attr.mediaItem_recyclerBelowLineColor));
        mFrame.addView(lineImg);
    }


    /**
     * Syncs the countdown label with the activity's sleep timer. It can be called again at any
     * time, because a running countdown is always cancelled before a new one starts or the label
     * is hidden.
     */
    public void renderSleepMode() {
        if (mActivity == null)
            return;

        if (mActivity.getmIsOnOpenSleepMode()) {
            if (countDownTimer != null)
                countDownTimer.cancel();
            countDownTimer = new CountDownTimer(mActivity.getSleepModeRemainingTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The timer can outlive the fragment's attachment; once detached it stops
                    // itself instead of updating a view that is no longer shown.
                    if (!mIsAttach) {
                        countDownTimer.cancel();
                        return;
                    }
                    timeTv.setText(mActivity.getString(R.string.REMAINING_TIME) + ": " + Utils.getRemainingTimeToStr(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    if (!mIsAttach) {
                        countDownTimer.cancel();
                        return;
                    }
                    timeTv.setVisibility(View.INVISIBLE);
                }
            }.start();
            // Sets the text right away so the label shows a value without waiting for the timer's
            // first tick.
            timeTv.setVisibility(View.VISIBLE);
            timeTv.setText(mActivity.getString(R.string.REMAINING_TIME) + ": " + Utils.getRemainingTimeToStr(mActivity.getSleepModeRemainingTime()));
        } else {
            if (countDownTimer != null)
                countDownTimer.cancel();
            timeTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void renderActionBar(ActionBar actionBar) {
        // The container is shared, so views left by the previous screen are removed before this
        // screen's controls are added.
        FrameLayout mMainContainer = actionBar.getContainer();
        mMainContainer.removeAllViews();

        LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        imageViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        ImageView backImgView = new ImageView(mActivity);
        backImgView.setLayoutParams(imageViewLayoutParams);
        backImgView.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.backIcon));
        // Padding of one third on each side leaves the icon in the middle third; with a 150 px
        // action bar the icon is drawn at 50 px.
        backImgView.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        backImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        backImgView.setContentDescription(mActivity.getString(R.string.desc_acc_back));
        backImgView.setOnClickListener(view -> mActivity.onBackPressed());
        mMainContainer.addView(backImgView);

        LayoutParams actionTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionTitleParams.gravity = Gravity.CENTER_VERTICAL;
        // The title starts at the back button's right edge, as returned by Utils.getRight, so it
        // sits next to the button.
        actionTitleParams.leftMargin = Utils.getRight(backImgView);

        TextView actionTitleTv = new TextView(mActivity);
        actionTitleTv.setLayoutParams(actionTitleParams);
        actionTitleTv.setText(mActivity.getString(R.string.MENU));
        actionTitleTv.setTypeface(boldFont);
        actionTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6.0f / 8.0f * Utils.getUnitSize(mActivity) * 0.53f);
        actionTitleTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.actionBarTitleColor));
        mMainContainer.addView(actionTitleTv);


        LayoutParams LogOutLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, actionHeight);
        LogOutLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

        FrameLayout logOutFrame = new FrameLayout(mActivity);
        logOutFrame.setLayoutParams(LogOutLayoutParams);
        logOutFrame.setContentDescription(mActivity.getString(R.string.desc_acc_close_app));
        logOutFrame.setFocusable(true);
        logOutFrame.setFocusableInTouchMode(false);
        // Quitting first asks the service to stop playback, then closes the activity. The null
        // check covers a click that arrives after the fragment lost its activity.
        logOutFrame.setOnClickListener(view -> {
            if (mActivity == null)
                return;

            mActivity.startService(OpenRadioService.makeStopServiceIntent(mActivity));
            mActivity.exit();
        });


        FrameLayout.LayoutParams logoutImgParams = new LayoutParams(actionHeight, actionHeight);
        logoutImgParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ImageView logoutImgView = new ImageView(mActivity);
        logoutImgView.setLayoutParams(logoutImgParams);
        logoutImgView.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.quitIcon));
        logoutImgView.setPadding(actionHeight / 4, actionHeight / 4, actionHeight / 4, actionHeight / 4);
        logoutImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        logOutFrame.addView(logoutImgView);


        FrameLayout.LayoutParams logoutTvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoutTvParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // Places the label to the left of the quit icon, pulled 30 design pixels toward it. The
        // negative top margin of 5 design pixels (5 px at width 1080) nudges the text up to line
        // up with the icon.
        logoutTvParams.rightMargin = Utils.getLeft(logoutImgView) - 30 * width / 1080;
        logoutTvParams.topMargin = -width * 5 / 1080;
        TextView logoutTv = new TextView(mActivity);
        logoutTv.setPadding(actionHeight / 4, 0, 0, 0);
        logoutTv.setLayoutParams(logoutTvParams);
        logoutTv.setText(mActivity.getString(R.string.QUIT));
        logoutTv.setTypeface(semiBoldFont);
        logoutTv.setGravity(Gravity.CENTER_VERTICAL);
        logoutTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6.0f / 8.0f * Utils.getUnitSize(mActivity) * 0.53f);
        logoutTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.menu_quitTextColor));
        logOutFrame.addView(logoutTv);


        mMainContainer.addView(logOutFrame);
    }


}
