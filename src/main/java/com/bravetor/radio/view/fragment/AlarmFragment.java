/*
 * Shows the saved alarms in a list, with a round add button that opens EditAlarmFragment and a
 * quick-edit dialog for the tapped alarm. Alarm data are JSON objects read through
 * AlarmHelper.getAlarmList and passed to RecyclerViewItems via setAllData. That reload runs on
 * resume, on onTick and after each save. Tapping a row copies its JSON into jUpdateAlarm; two
 * number wheels write the hour and minute into that copy and refresh remainingTimeTv, and the Done
 * button stores the copy with AlarmHelper.updateAlarm. The views are built only once, guarded by
 * mCreated, while initialization reruns each time the activity is created so sizes follow the
 * current screen.
 */
package com.bravetor.radio.view.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.AlarmHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
import com.bravetor.radio.view.EmptyView;
import com.bravetor.radio.view.NumberPicker;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmFragment extends BaseFragment {
    private int actionHeight;
    private int width;
    private RecyclerViewItems recyclerView;
    private TextView remainingTimeTv;
    private EmptyView emptyView;

    private FrameLayout circleFrame;
    private Typeface boldFont;

    /**
     * Height of the remaining-time row in the dialog, 172/1080 of the screen width; on a
     * 1080-pixel screen that is 172 pixels.
     */
    private int dialogItemHeight;

    /**
     * Working copy of the alarm open in the dialog. The wheel listeners and the Done button change
     * this copy rather than the item passed into showAlarmDialog.
     */
    private JSONObject jUpdateAlarm;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialization();
        // Only the first call builds the views. Later calls keep the existing list and rebind it
        // to the current activity and fragment.
        if (!mCreated) {
            render();
            mCreated = true;
        } else {
            if (recyclerView != null) {
                recyclerView.refreshActivity(mActivity, this);
            }
        }
    }

    /**
     * Runs before render because render, the dialog and the action bar all size their views from
     * width and actionHeight.
     */
    public void initialization() {
        width = Utils.getWidthPixels(mActivity);
        actionHeight = (int) Utils.getActionHeight(mActivity);
        dialogItemHeight = width * 172 / 1080;
        boldFont = Utils.getBoldFont(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar comes from the activity, so its contents are rebuilt on every resume.
        // This screen also shows the play bar and hides the tab bar.
        renderActionBar(mActivity.getActionBr());

        mActivity.visiblePlayBar(true);
        mActivity.visibleTabBar(false);
        // getAlarms dereferences recyclerView, so the reload waits until render has created it.
        if (mCreated) {
            getAlarms();
        }
    }

    @Override
    public void onPause() {
        recyclerView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (recyclerView != null) {
            recyclerView.onDestroy();
        }

        super.onDestroy();
    }

    public void render() {

        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(fp);

        fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = new RecyclerViewItems(mActivity, this, 12);
        recyclerView.setLayoutParams(fp);
        recyclerView.setClipToPadding(false);
        // The bottom padding equals the add button's size plus 90/1080 of the width, and with
        // clipToPadding off the rows scroll under that area. For example, width 1080 and
        // actionHeight 160 give a 200-pixel button, sitting 45 pixels above the bottom, and 290
        // pixels of padding, so the last row can scroll clear of the button.
        recyclerView.setPadding(0, 0, 0, actionHeight * 5 / 4 + width * 90 / 1080);
        mContainer.addView(recyclerView);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View clickedView, int position) {
                try {
                    // The row data are converted through toString into a fresh JSONObject before
                    // the dialog sees them. If parsing fails, the exception is swallowed and no
                    // dialog opens.
                    showAlarmDialog(new JSONObject(recyclerView.getItem(position).toString()));
                } catch (JSONException e) {
                }
            }

            @Override
            public void onItemLongClick(View clickedView, int position) {

            }
        });

        // On each EMPTY report the previous empty view is destroyed and a new one is created, so
        // the field always refers to the latest one. A CONTAIN report only destroys it.
        recyclerView.setOnListListener((state, count) -> {
            if (state == RecyclerViewItems.ListState.EMPTY) {
                if (emptyView != null) {
                    emptyView.destroy();
                    emptyView = null;
                }
                emptyView = new EmptyView(mActivity,
                        getResources().getString(R.string.ALARMS_EMPTY), "", Utils.getThemeDrawableId(mActivity, R.attr.empty_image));
                mContainer.addView(emptyView);

                // keep the add button above the empty view
                if (circleFrame != null) {
                    // FrameLayout draws its children in the order they were added, so removing and
                    // re-adding the button draws it after the new empty view.
                    mContainer.removeView(circleFrame);
                    mContainer.addView(circleFrame);
                }
            } else if (state == RecyclerViewItems.ListState.CONTAIN) {
                if (emptyView != null) {
                    emptyView.destroy();
                    emptyView = null;
                }
            }
        });

        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setColor(Utils.getThemeColor(mActivity, R.attr.alarm_plusCircleColor));
        circleDrawable.setShape(GradientDrawable.OVAL);

        // The button is a square 5/4 of the action-bar height on each side, made round by the oval
        // background and anchored to the bottom-end corner.
        fp = new FrameLayout.LayoutParams(actionHeight * 5 / 4, actionHeight * 5 / 4);
        fp.gravity = Gravity.BOTTOM | Gravity.END;
        fp.rightMargin = width * 45 / 1080;
        fp.bottomMargin = width * 45 / 1080;
        circleFrame = new FrameLayout(mActivity);
        circleFrame.setLayoutParams(fp);
        circleFrame.setBackground(circleDrawable);
        circleFrame.setFocusable(true);
        circleFrame.setContentDescription(getString(R.string.desc_acc_add_alarm));
        mContainer.addView(circleFrame);


        // A tap opens EditAlarmFragment with no alarm passed in, as opposed to the neutral dialog
        // button, which passes one.
        circleFrame.setOnClickListener(v -> {
            addAlarm();
        });

        fp = new FrameLayout.LayoutParams(actionHeight / 2, actionHeight / 2);
        fp.gravity = Gravity.CENTER;
        ImageView plusIconView = new ImageView(mActivity);
        plusIconView.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.bravetorIcon));
        plusIconView.setLayoutParams(fp);
        plusIconView.setBackgroundColor(Color.TRANSPARENT);
        plusIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        plusIconView.setImageResource(R.drawable.ic_add_white_32dp);
        circleFrame.addView(plusIconView);

        // The list loads last, so the add button already exists if an EMPTY report needs to re-add
        // it above the empty view.
        getAlarms();
    }


    /**
     * Public entry point that reloads the whole list from AlarmHelper.
     */
    public void onTick() {
        getAlarms();
    }

    private void getAlarms() {
        recyclerView.setAllData(AlarmHelper.getAlarmList(mActivity));
    }

    private void addAlarm() {
        mActivity.addFragment(new EditAlarmFragment());
    }


    private void showAlarmDialog(JSONObject item) {

        // The wheels start at 0 and 0 when the alarm has no "clock" object, or when that object
        // lacks "hour" or "minute".
        int hours = 0, minutes = 0;
        try {
            // If item parses but has no "clock", jUpdateAlarm is still replaced with the copy, and
            // the later clock writes in the wheel listeners fail silently.
            jUpdateAlarm = new JSONObject(item.toString());
            JSONObject jClock = jUpdateAlarm.getJSONObject("clock");
            hours = jClock.getInt("hour");
            minutes = jClock.getInt("minute");
        } catch (JSONException e) {
        }

        FrameLayout.LayoutParams fp;
        RelativeLayout.LayoutParams rp;
        AlertDialog alertDialog = Utils.getAlertDialogByTheme(mActivity);
        ScrollView scrollView;

        scrollView = new ScrollView(mActivity);
        rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout alertScrollContainer = new RelativeLayout(mActivity);
        alertScrollContainer.setLayoutParams(rp);
        scrollView.addView(alertScrollContainer);

        rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout pickerFrame = new FrameLayout(mActivity);
        pickerFrame.setId(R.id.alarmFragment_dialogPickerFrame);
        pickerFrame.setLayoutParams(rp);
        pickerFrame.setContentDescription(getString(R.string.desc_acc_clock_setting_area));
        alertScrollContainer.addView(pickerFrame);


        fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both wheels are centered in the same frame. FrameLayout applies the hour wheel's right
        // margin and the minute wheel's left margin as opposite shifts, so at width 1080 the
        // wheels sit 125 pixels left and 125 pixels right of center.
        fp.gravity = Gravity.CENTER;
        fp.topMargin = fp.bottomMargin = width * 75 / 1080;
        fp.rightMargin = width * 125 / 1080;
        NumberPicker pkrHours = new NumberPicker(mActivity);
        pkrHours.setLayoutParams(fp);
        pkrHours.setWheelItemCount(5);
        pkrHours.setTextSize(width * 100 / 1080f);
        pkrHours.setSelectedTextSize(width * 100 / 1080f);
        pkrHours.setDividerThickness(0);
        pkrHours.setTypeface(Utils.getRegularFont(mActivity));
        pkrHours.setOrientation(NumberPicker.VERTICAL);
        pkrHours.setTextColor(Utils.getThemeColor(mActivity, R.attr.tabLayout_normalTabTextColor));
        pkrHours.setSelectedTextColor(Utils.getThemeColor(mActivity, R.attr.tabLayout_selectedTabTextColor));
        pkrHours.setMinValue(0);
        pkrHours.setMaxValue(23);
        pkrHours.setDisplayedValues(AlarmHelper.HOURS);
        pkrHours.setValue(hours);
        pkrHours.setContentDescription(getString(R.string.desc_acc_clock_edit_area));
        pickerFrame.addView(pkrHours);
        // The listener is attached after setValue, so the initial value triggers no write. Each
        // later change stores the new hour in the copy and recomputes the remaining-time text.
        pkrHours.setOnValueChangedListener((v, oldVal, newVal) -> {
            if (oldVal != newVal) {
                try {
                    jUpdateAlarm.getJSONObject("clock").put("hour", newVal);
                    if (remainingTimeTv != null) {
                        remainingTimeTv.setText(AlarmHelper.getRemainingText(mActivity, jUpdateAlarm));
                    }
                } catch (JSONException e) {
                }
            }
        });

        fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER;
        fp.topMargin = fp.bottomMargin = width * 75 / 1080;
        fp.leftMargin = width * 125 / 1080;
        NumberPicker pkrMinutes = new NumberPicker(mActivity);
        pkrMinutes.setLayoutParams(fp);
        pkrMinutes.setWheelItemCount(5);
        pkrMinutes.setTextSize(width * 100 / 1080f);
        pkrMinutes.setSelectedTextSize(width * 100 / 1080f);
        pkrMinutes.setDividerThickness(0);
        pkrMinutes.setTypeface(Utils.getRegularFont(mActivity));
        pkrMinutes.setOrientation(NumberPicker.VERTICAL);
        pkrMinutes.setTextColor(Utils.getThemeColor(mActivity, R.attr.tabLayout_normalTabTextColor));
        pkrMinutes.setSelectedTextColor(Utils.getThemeColor(mActivity, R.attr.tabLayout_selectedTabTextColor));
        pkrMinutes.setMinValue(0);
        pkrMinutes.setMaxValue(59);
        pkrMinutes.setDisplayedValues(AlarmHelper.MINUTES);
        pkrMinutes.setValue(minutes);
        pkrMinutes.setContentDescription(getString(R.string.desc_acc_minute_edit_area));
        pickerFrame.addView(pkrMinutes);
        pkrMinutes.setOnValueChangedListener((v, oldVal, newVal) -> {
            if (oldVal != newVal) {
                try {
                    // Minutes go into the same "clock" object as hours, so both wheels edit one
                    // shared copy.
                    jUpdateAlarm.getJSONObject("clock").put("minute", newVal);
                    if (remainingTimeTv != null) {
                        remainingTimeTv.setText(AlarmHelper.getRemainingText(mActivity, jUpdateAlarm));
                    }
                } catch (JSONException e) {
                }
            }

        });

        rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialogItemHeight);
        // RelativeLayout.BELOW needs pickerFrame's id, so that frame is given an explicit id
        // first.
        rp.addRule(RelativeLayout.BELOW, pickerFrame.getId());
        FrameLayout remainingTimeFrame = new FrameLayout(mActivity);
        remainingTimeFrame.setId(R.id.editAlarm_remainingTimeFrame);
        remainingTimeFrame.setLayoutParams(rp);
        alertScrollContainer.addView(remainingTimeFrame);

        fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // remainingTimeTv is a field that each dialog replaces, so the wheel listeners always
        // update the most recently built text view.
        remainingTimeTv = new TextView(mActivity);
        remainingTimeTv.setLayoutParams(fp);
        remainingTimeTv.setPadding(width * 48 / 1080, 0, width * 48 / 1080, 0);
        remainingTimeTv.setGravity(Gravity.CENTER);
        remainingTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(mActivity) * 5 / 8) * 0.48f);
        remainingTimeTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.menu_itemTextColor));
        remainingTimeTv.setTypeface(Typeface.DEFAULT_BOLD);
        remainingTimeTv.setBackgroundResource(R.drawable.custom_ripple);
        remainingTimeTv.setClickable(true);
        remainingTimeTv.setFocusable(true);
        // The initial text reflects the alarm as loaded, before any wheel change.
        remainingTimeTv.setText(AlarmHelper.getRemainingText(mActivity, jUpdateAlarm));

        remainingTimeFrame.addView(remainingTimeTv);

        alertDialog.setView(scrollView);
        // Saving a quick edit re-enables the alarm and removes its dontPlay and snooze keys.
        // Errors while editing the JSON are ignored and the save still runs. The list reloads only
        // after updateAlarm, so it shows the stored state, and the toast is built from the same
        // copy.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.done), (dialog, which) -> {
            try {
                jUpdateAlarm.put("active", true);
                jUpdateAlarm.put("dontPlayNow", false);
                jUpdateAlarm.remove("dontPlayTime");
                jUpdateAlarm.remove("snoozeTime");
                jUpdateAlarm.remove("snoozeCreateTime");
            } catch (JSONException e) {
            }

            AlarmHelper.updateAlarm(mActivity, jUpdateAlarm);
            getAlarms();

            AlarmHelper.buildAlarmToast(mActivity, jUpdateAlarm);
        });
        // Passes the original item, not jUpdateAlarm, so any wheel changes are dropped when moving
        // to the full editor.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.additional_settings), (dialog, which) -> {
            dialog.cancel();
            mActivity.addFragment(new EditAlarmFragment(item));
        });
        alertDialog.setCanceledOnTouchOutside(true);

        // When getmIsOnSaveInstancePassed reports true, the dialog is built but never shown, and
        // the tap has no visible effect.
        if (!mActivity.getmIsOnSaveInstancePassed()) {
            alertDialog.show();
        }

    }


    public void renderActionBar(ActionBar aBar) {
        FrameLayout.LayoutParams fp;

        FrameLayout vContainer = aBar.getContainer();
        // Removes everything the previous screen left in the container before this screen's back
        // button and title are added.
        vContainer.removeAllViews();

        fp = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        fp.gravity = Gravity.CENTER_VERTICAL;
        ImageView backIconIv = new ImageView(mActivity);
        backIconIv.setLayoutParams(fp);
        backIconIv.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.backIcon));
        // A third of actionHeight as padding on each side leaves the icon in the middle third of
        // the square; at 160 pixels that is 54 pixels.
        backIconIv.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        backIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
        backIconIv.setContentDescription(getString(R.string.desc_acc_back));
        backIconIv.setOnClickListener(v -> mActivity.onBackPressed());
        vContainer.addView(backIconIv);


        fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER_VERTICAL;
        // The title starts at the back button's right edge, as given by Utils.getRight.
        fp.leftMargin = Utils.getRight(backIconIv);
        TextView titleTv = new TextView(mActivity);
        titleTv.setLayoutParams(fp);
        titleTv.setText(getResources().getString(R.string.ALARM));
        titleTv.setTypeface(boldFont);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(mActivity) * 6 / 8) * 0.53f);
        titleTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.actionBarTitleColor));
        vContainer.addView(titleTv);

    }
}
