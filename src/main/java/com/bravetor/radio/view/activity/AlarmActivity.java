/*
 * Shows a full-screen alarm over the lock screen, with every view built in code and sized against
 * a 1080-pixel-wide design. A clock at the top is refreshed once a minute by a time-tick receiver,
 * which is registered in onCreate and unregistered in onDestroy. Tapping the circle asks
 * AlarmHelper to snooze the alarm by the "id" intent extra, then stops OpenRadioService and
 * closes. Collapsing the sliding panel by swiping up stops the service and brings MainActivity
 * forward.
 */
package com.bravetor.radio.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravetor.radio.R;
import com.bravetor.radio.business.service.OpenRadioService;
import com.bravetor.radio.utils.AlarmHelper;
import com.bravetor.radio.utils.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full screen alarm shown over the lock screen. Tapping the circle snoozes the
 * alarm, swiping up stops it and opens the main screen.
 */
public class AlarmActivity extends Activity {

    private AnimationDrawable alarmAnimation;
    private TextView clockTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lock-screen and screen-on flags are applied before super.onCreate and
        // setContentView. setFlags takes the new values first and the mask second, so only the
        // bits named in the second set are changed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        super.onCreate(savedInstanceState);

        // Every size below is a 1080-pixel design value scaled by width/1080, with the multiply
        // done first to keep integer precision. For example, on a 720-pixel screen 170 * 720 /
        // 1080 = 113.
        final int width = Utils.getWidthPixels(this);
        int margin, textSize, size;


        FrameLayout.LayoutParams sp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        SlidingUpPanelLayout panelLayout = new SlidingUpPanelLayout(this);

        panelLayout.setLayoutParams(sp);
        panelLayout.setBackgroundResource(R.drawable.splash);
        panelLayout.setGravity(Gravity.TOP);
        // A zero panel height means a fully collapsed panel is hidden entirely. The panel starts
        // EXPANDED so that it covers the whole screen.
        panelLayout.setPanelHeight(0);
        panelLayout.setShadowHeight(0);
        panelLayout.setClickable(false);
        // SlidingUpPanelLayout expects its first child to be the main content and its second to be
        // the sliding panel. This empty View fills the content slot, so mainLayout becomes the
        // panel.
        panelLayout.addView(new View(this));
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        panelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Alpha follows the slide offset, so the panel fades from 1 when expanded toward 0
                // as it is swiped away.
                panel.setAlpha(slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only a fully collapsed state counts as a stop. Intermediate drags that settle
                // back do nothing.
                if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    onSwipeUp();
                }
            }
        });

        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout mainLayout = new FrameLayout(this);
        mainLayout.setLayoutParams(mlp);
        mainLayout.setBackgroundResource(R.drawable.playbar_background_sunset);
        // The top padding keeps the clock below the status bar, and the bottom padding clears half
        // the navigation bar height.
        mainLayout.setPadding(0, Utils.getStatusBarHeight(this), 0, Utils.getNavigationBarHeight(this)/2);
        panelLayout.addView(mainLayout);


        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        clp.gravity = Gravity.CENTER_HORIZONTAL;
        margin = 170 * width / 1080;
        clp.topMargin = margin;
        clockTv = new TextView(this);
        clockTv.setLayoutParams(clp);
        clockTv.setTextColor(Color.WHITE);
        textSize = 180 * width / 1080;
        clockTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mainLayout.addView(clockTv);
        // This call must come after clockTv is assigned, because setClock writes to it directly.
        setClock();

        int strokeWidth = 5 * width / 1080;
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#72525252"));
        gd.setShape(GradientDrawable.OVAL);
        gd.setStroke(strokeWidth, Color.WHITE);

        // The width and height are the same value, so the OVAL shape draws a circle of 714/1080 of
        // the screen width.
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(size = 714 * width / 1080, size);
        fp.gravity = Gravity.CENTER;
        margin = 100 * width / 1080;
        fp.topMargin = margin;
        FrameLayout oval = new FrameLayout(this);
        oval.setLayoutParams(fp);
        oval.setBackground(gd);
        mainLayout.addView(oval);

        oval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A missing extra gives id 0. When AlarmHelper finds no alarm for the id, the
                    // tap is ignored and the screen stays up.
                    int id = (getIntent().getIntExtra("id", 0));
                    JSONObject jo = AlarmHelper.getById(AlarmActivity.this, id);
                    if(jo == null) {
                        return;
                    }
                    // The toast, service stop and finish happen only when a snoozed alarm comes
                    // back. A null result leaves the alarm screen showing.
                    JSONObject snoozedAlarm = AlarmHelper.setSnoozeAlarm(AlarmActivity.this, jo);
                    if(snoozedAlarm != null) {

                        //snooze time
                        Calendar snoozeCal = Calendar.getInstance();
                        // getLong throws JSONException if "snoozeTime" is absent. The catch below
                        // then swallows it, skipping the toast and the stop.
                        snoozeCal.setTimeInMillis(snoozedAlarm.getLong("snoozeTime"));

                        //notify user
                        Toast.makeText(AlarmActivity.this, AlarmHelper.getRemainingText(AlarmActivity.this, snoozeCal), Toast.LENGTH_SHORT).show();

                        //stop alarm
                        AlarmActivity.this.startService(OpenRadioService.makeStopServiceIntent(AlarmActivity.this));
                        AlarmActivity.this.finish();
                    }
                } catch (JSONException e) {

                }
            }
        });


        // size is reassigned twice inline, giving a 278 by 254 image on a 1080 design.
        FrameLayout.LayoutParams iLp = new FrameLayout.LayoutParams(size = 278 * width / 1080, size = 254 * width / 1080);
        iLp.gravity = Gravity.CENTER_HORIZONTAL;
        margin = 120 * width / 1080;
        iLp.topMargin = margin;
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(iLp);
        imageView.setBackgroundResource(R.drawable.alarm_animation);
        // The cast holds only while the alarm_animation resource is an animation list. The
        // animation is started in onWindowFocusChanged.
        alarmAnimation = (AnimationDrawable) imageView.getBackground();
        oval.addView(imageView);

        FrameLayout.LayoutParams cLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        cLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        margin = 136 * width / 1080;
        cLp.bottomMargin = margin;
        TextView textView = new TextView(this);
        textView.setLayoutParams(cLp);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Utils.getSemiBoldFont(this));
        textSize = 60 * width / 1080;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(R.string.snooze_by_five_minutes);
        oval.addView(textView);



        FrameLayout.LayoutParams woLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        woLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The bottom margin reuses the circle's top margin, which is 100/1080 of the width.
        woLp.bottomMargin = fp.topMargin;
        TextView wakeOverText = new TextView(this);
        wakeOverText.setLayoutParams(woLp);
        wakeOverText.setTextColor(Color.WHITE);
        wakeOverText.setTypeface(Utils.getSemiBoldFont(this));
        // textSize still holds the 60/1080 value from the snooze label, so both hints share one
        // size.
        wakeOverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        wakeOverText.setText(R.string.swipe_up_to_stop_the_alarm);
        mainLayout.addView(wakeOverText);

        wakeOverText.requestFocus();

        setContentView(panelLayout);

        // ACTION_TIME_TICK fires every minute and can only reach receivers registered at runtime,
        // which is why this receiver is registered in code.
        registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public void setClock() {
        Calendar c = Calendar.getInstance();

        int curHour = c.get(Calendar.HOUR_OF_DAY);
        int curMin = c.get(Calendar.MINUTE);
        // Single-digit values, where value / 10 is 0, get a leading zero. For example, 7 hours and
        // 5 minutes becomes "07:05".
        String clockText = (curHour / 10 == 0 ? "0" + curHour : "" + curHour)
                + ":" + (curMin / 10 == 0 ? "0" + curMin : "" + curMin);
        clockTv.setText(clockText);
        clockTv.setContentDescription(getString(R.string.clock) + " " + clockText);
    }

    BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo returning 0 means the action string equals ACTION_TIME_TICK.
            if(intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                if(clockTv != null) {
                    setClock();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(tickReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus change, whether focus is gained or lost, and restarts the frame
        // animation each time.
        alarmAnimation.start();
    }

    public void onSwipeUp() {

        // The radio service is stopped first. MainActivity is then reordered to the front, and the
        // clear-top and single-top flags reuse an existing instance instead of stacking a new one.
        startService(OpenRadioService.makeStopServiceIntent(this));
        Intent intent = new Intent(AlarmActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        AlarmActivity.this.finish();

    }
}
