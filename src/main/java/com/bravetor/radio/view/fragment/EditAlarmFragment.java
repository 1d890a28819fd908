/*
 * Builds and runs the screen that creates a new alarm or edits an existing one, with every view
 * made in code rather than inflated from layout XML. The alarm is held as a JSONObject with
 * "clock", "repeat", optional "radio" and "vibrate" keys. Each picker change, dialog choice or
 * radio pick writes into that object and then calls setData, which redraws the pickers and summary
 * texts from it. A second copy taken at load time is the baseline for the unsaved-changes check on
 * close. Saving requires a radio and then either updates or adds the alarm through AlarmHelper.
 */
package com.bravetor.radio.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.AlarmHelper;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.ActionBar;
import com.bravetor.radio.view.NumberPicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAlarmFragment extends BaseFragment implements IActionBar {
    /**
     * Screen width in pixels, refreshed by initialization; most sizes scale from it as width * n /
     * 1080, so n is the size in pixels on a 1080-wide screen.
     */
    private int width;
    /**
     * Action bar height in pixels; it sizes the action-bar icons and the check icons in the days
     * dialog.
     */
    private int actionHeight;
    /**
     * Height of each settings row: width * 172 / 1080, e.g. 172 px at width 1080 or 114 px at
     * width 720 (integer division truncates 114.67).
     */
    private int itemHeight;
    /**
     * Row height inside the repeat and days dialogs; same formula as itemHeight, and also the
     * vertical step between rows in the days dialog.
     */
    private int dialogItemHeight;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private TextView remainingTimeTv;
    private FrameLayout repeatSettingFrame;
    private FrameLayout selectRadioFrame;

    private Typeface boldFont;

    /**
     * The alarm being edited, and the only object that setData, the listeners and saveAlarm read
     * and write.
     */
    private JSONObject jAlarm;
    /**
     * Snapshot of the alarm as loaded, compared by isAlarmChange to decide whether closing needs a
     * discard prompt.
     */
    private JSONObject jOldAlarm;
    /**
     * True only when the constructor parsed a given alarm; it picks the action-bar title and
     * whether saveAlarm updates or adds.
     */
    private boolean isUpdate = false;

    /**
     * Working copy of the selected day indices while the days dialog is open, kept in ascending
     * order by repeatDaysChange; Cancel discards it without touching jAlarm.
     */
    private JSONArray jSelectedDays;

    /**
     * Starts with no alarm; setData then loads AlarmHelper's default alarm and snapshots it into
     * jOldAlarm.
     */
    public EditAlarmFragment() {
    }

    /**
     * Both fields are parsed from the caller's JSON text, so edits never reach the caller's object
     * and the baseline stays unchanged. If parsing fails, both stay null and isUpdate stays false,
     * so the screen behaves as a new alarm.
     */
    EditAlarmFragment(JSONObject jAlarm) {
        try {
            this.jAlarm = new JSONObject(jAlarm.toString());
            this.jOldAlarm = new JSONObject(jAlarm.toString());
            isUpdate = true;
        } catch (JSONException ignored) {
        }
    }


    //region initialization and render functions
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Measurements are taken on every call so they follow the current activity, but the views
        // are built only once, guarded by mCreated.
        initialization();
        if (mCreated) {
            return;
        }

        render();

        mCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // renderActionBar
        renderActionBar(mActivity.getActionBr());

        mActivity.visiblePlayBar(true);
        mActivity.visibleTabBar(false);
    }

    private void initialization() {
        width = Utils.getWidthPixels(mActivity);
        actionHeight = (int) Utils.getActionHeight(mActivity);
        itemHeight = (width * 172) / 1080;
        dialogItemHeight = (width * 172) / 1080;
        boldFont = Utils.getBoldFont(mActivity);
    }

    /**
     * Builds a scroll view holding a RelativeLayout with four rows stacked by BELOW rules: the
     * clock pickers, the remaining-time text, the repeat row and the radio row. Each row needs its
     * id set before the next row's BELOW rule refers to it.
     */
    private void render() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(layoutParams);

        // Get time
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // scroll view
        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        ScrollView frame = new ScrollView(mActivity);
        frame.setLayoutParams(scrollViewParams);
        mContainer.addView(frame);

        // main content view
        RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout contentView = new RelativeLayout(mActivity);
        contentView.setLayoutParams(contentViewParams);
        frame.addView(contentView);

        // Main clock picker
        RelativeLayout.LayoutParams pickerFrameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout pickerFrame = new FrameLayout(mActivity);
        pickerFrame.setId(R.id.editAlarm_pickerFrame);
        pickerFrame.setLayoutParams(pickerFrameParams);
        pickerFrame.setContentDescription(getString(R.string.desc_acc_clock_setting_area));
        contentView.addView(pickerFrame);

        // hour picker
        FrameLayout.LayoutParams hourPickerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Both pickers are centred in the same frame, and this right margin (with the minute
        // picker's matching left margin) pushes them apart, 125 px each way at width 1080.
        hourPickerParams.gravity = Gravity.CENTER;
        hourPickerParams.topMargin = (width * 60) / 1080;
        hourPickerParams.bottomMargin = (width * 60) / 1080;
        hourPickerParams.rightMargin = (width * 125) / 1080;
        hourPicker = new NumberPicker(mActivity);
        hourPicker.setLayoutParams(hourPickerParams);
        hourPicker.setWheelItemCount(5);
        hourPicker.setTextSize((width * 100) / 1080.0f);
        hourPicker.setSelectedTextSize((width * 100) / 1080.0f);
        hourPicker.setDividerThickness(0);
        hourPicker.setTypeface(Utils.getRegularFont(mActivity));
        hourPicker.setOrientation(LinearLayout.VERTICAL);
        hourPicker.setTextColor(Utils.getThemeColor(mActivity, R.attr.tabLayout_normalTabTextColor));
        hourPicker.setSelectedTextColor(Utils.getThemeColor(mActivity, R.attr.tabLayout_selectedTabTextColor));
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setDisplayedValues(AlarmHelper.HOURS);
        hourPicker.setValue(hour);
        hourPicker.setContentDescription(getString(R.string.desc_acc_clock_edit_area));
        hourPicker.setFocusable(true);
        pickerFrame.addView(hourPicker);
        // Writes the new hour into jAlarm's clock and calls setData so the remaining-time text
        // follows the wheel; an unchanged value is ignored.
        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {

            if (oldVal == newVal) {
                return;
            }

            try {
                JSONObject jClock = jAlarm.getJSONObject("clock");
                jClock.put("hour", newVal);

                setData();
            } catch (JSONException ignored) {
            }
        });

        // minute picker
        FrameLayout.LayoutParams minutePickerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        minutePickerParams.gravity = Gravity.CENTER;
        minutePickerParams.topMargin = (width * 60) / 1080;
        minutePickerParams.bottomMargin = (width * 60) / 1080;
        minutePickerParams.leftMargin = (width * 125) / 1080;
        minutePicker = new NumberPicker(mActivity);
        minutePicker.setLayoutParams(minutePickerParams);
        minutePicker.setWheelItemCount(5);
        minutePicker.setTextSize((width * 100) / 1080.0f);
        minutePicker.setSelectedTextSize((width * 100) / 1080.0f);
        minutePicker.setDividerThickness(0);
        minutePicker.setTypeface(Utils.getRegularFont(mActivity));
        minutePicker.setOrientation(LinearLayout.VERTICAL);
        minutePicker.setTextColor(Utils.getThemeColor(mActivity, R.attr.tabLayout_normalTabTextColor));
        minutePicker.setSelectedTextColor(Utils.getThemeColor(mActivity, R.attr.tabLayout_selectedTabTextColor));
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setDisplayedValues(AlarmHelper.MINUTES);
        minutePicker.setValue(minute);
        minutePicker.setContentDescription(getString(R.string.desc_acc_minute_edit_area));
        minutePicker.setFocusable(true);
        pickerFrame.addView(minutePicker);
        // Same flow as the hour listener, for the minute value.
        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {

            if (oldVal == newVal) {
                return;
            }

            try {
                JSONObject jClock = jAlarm.getJSONObject("clock");
                jClock.put("minute", newVal);

                setData();
            } catch (JSONException ignored) {
            }
        });

        // Remaining time
        RelativeLayout.LayoutParams remainingTimeFrameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                itemHeight);
        remainingTimeFrameParams.addRule(RelativeLayout.BELOW, pickerFrame.getId());
        FrameLayout remainingTimeRL = new FrameLayout(mActivity);
        remainingTimeRL.setId(R.id.editAlarm_remainingTimeFrame);
        remainingTimeRL.setLayoutParams(remainingTimeFrameParams);
        contentView.addView(remainingTimeRL);

        FrameLayout.LayoutParams remainingTimeTvParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                itemHeight);
        remainingTimeTv = new TextView(mActivity);
        remainingTimeTv.setLayoutParams(remainingTimeTvParams);
        remainingTimeTv.setPadding((48 * width) / 1080, 0, (width * 48) / 1080, 0);
        remainingTimeTv.setGravity(Gravity.CENTER);
        // Text size works out to 0.3 times Utils.getUnitSize (0.48 * 5 / 8), e.g. 30 px for a unit
        // of 100; the same formula is used for the row titles and dialog rows.
        remainingTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.48f * ((5.0f * Utils.getUnitSize(mActivity)) / 8.0f));
        remainingTimeTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.menu_itemTextColor));
        remainingTimeTv.setTypeface(Typeface.DEFAULT_BOLD);
        remainingTimeTv.setBackgroundResource(R.drawable.custom_ripple);
        remainingTimeTv.setClickable(true);
        remainingTimeTv.setFocusable(true);
        remainingTimeRL.addView(remainingTimeTv);
        remainingTimeRL.addView(getLine());

        // Setting Item 1  - repeat settings
        RelativeLayout.LayoutParams repeatSettingFrameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                itemHeight);
        repeatSettingFrameParams.addRule(RelativeLayout.BELOW, remainingTimeRL.getId());
        repeatSettingFrame = new FrameLayout(mActivity);
        repeatSettingFrame.setId(R.id.editAlarm_settingsRepeatFrame);
        repeatSettingFrame.setLayoutParams(repeatSettingFrameParams);
        repeatSettingFrame.setBackgroundResource(R.drawable.custom_ripple);
        repeatSettingFrame.setClickable(true);
        repeatSettingFrame.setFocusable(true);
        contentView.addView(repeatSettingFrame);
        // Opens the four-choice repeat dialog; choosing Custom there goes on to the days dialog.
        repeatSettingFrame.setOnClickListener(onView -> showRepeatDialog());

        repeatSettingFrame.addView(getTitleTextView(getResources().getString(R.string.repeat)));
        repeatSettingFrame.addView(getRightArrow());
        // This text view carries the id editAlarm_settingsRightTv in both rows, so setData finds
        // each one by searching inside its own row frame.
        repeatSettingFrame.addView(getRightTextView());

        // Repeat settings line
        repeatSettingFrame.addView(getLine());

        // Setting Item 2  - select radio settings
        RelativeLayout.LayoutParams selectRadioFrameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                itemHeight);
        selectRadioFrameParams.addRule(RelativeLayout.BELOW, repeatSettingFrame.getId());
        selectRadioFrame = new FrameLayout(mActivity);
        selectRadioFrame.setId(R.id.editAlarm_settingsRadioFrame);
        selectRadioFrame.setLayoutParams(selectRadioFrameParams);
        selectRadioFrame.setBackgroundResource(R.drawable.custom_ripple);
        selectRadioFrame.setClickable(true);
        selectRadioFrame.setFocusable(true);
        contentView.addView(selectRadioFrame);
        selectRadioFrame.setOnClickListener(onClick -> {
            // The picker fragment gets this fragment so it can hand the chosen station back
            // through onPickRadio.
            mActivity.addFragment(new SearchPickerFragment(EditAlarmFragment.this));
        });

        selectRadioFrame.addView(getTitleTextView(getString(R.string.radio)));
        selectRadioFrame.addView(getRightArrow());
        selectRadioFrame.addView(getRightTextView());

        // Select radio settings line
        selectRadioFrame.addView(getLine());

        // Must run after every view above exists, because setData writes straight into the
        // pickers, the remaining-time text and both row texts.
        setData();
    }

    /**
     * Creates the small arrow at the right edge of a settings row, 60 px square at width 1080.
     */
    private ImageView getRightArrow() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (width * 60) / 1080,
                (width * 60) / 1080);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        layoutParams.rightMargin = (30 * width) / 1080;
        ImageView rightArrow = new ImageView(mActivity);
        rightArrow.setBackgroundResource(Utils.getThemeDrawableId(mActivity, R.attr.rightArrowIcon));
        rightArrow.setLayoutParams(layoutParams);
        return rightArrow;
    }

    /**
     * Creates a divider at the bottom of its parent, 3 px high and indented 20 px at width 1080.
     */
    public ImageView getLine() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (width * 3) / 1080);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = (width * 20) / 1080;
        ImageView line = new ImageView(mActivity);
        line.setLayoutParams(layoutParams);
        line.setBackgroundColor(Utils.getThemeColor(mActivity, R.attr.mediaItem_recyclerBelowLineColor));
        return line;
    }

    /**
     * Creates the bold row label on the left, indented 48 px at width 1080.
     */
    private TextView getTitleTextView(String title) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                itemHeight);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = (48 * width) / 1080;
        TextView textView = new TextView(mActivity);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.48f * ((5.0f * Utils.getUnitSize(mActivity)) / 8.0f));
        textView.setTextColor(Utils.getThemeColor(mActivity, R.attr.menu_itemTextColor));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(title);
        return textView;
    }

    /**
     * Creates the value text shown to the left of the row arrow; it starts empty and setData fills
     * it. Its size is 0.24 times the unit size, smaller than the titles.
     */
    private TextView getRightTextView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                itemHeight);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        layoutParams.rightMargin = (width * 110) / 1080;
        TextView rightTextView = new TextView(mActivity);
        rightTextView.setId(R.id.editAlarm_settingsRightTv);
        rightTextView.setLayoutParams(layoutParams);
        rightTextView.setGravity(Gravity.CENTER_VERTICAL);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.48f * ((4.0f * Utils.getUnitSize(mActivity)) / 8.0f));
        rightTextView.setTextColor(Utils.getThemeColor(mActivity, R.attr.tabLayout_normalTabTextColor));
        rightTextView.setTypeface(Typeface.DEFAULT_BOLD);
        rightTextView.setText("");

        return rightTextView;
    }
    //endregion

    void onPickRadio(MediaBrowserCompat.MediaItem mediaItem) {
        try {
            JSONObject jRadio = MediaItemHelper.mediaDescriptionToJSON(mediaItem.getDescription());
            if (jRadio == null) {
                return;
            }

            jAlarm.put("radio", jRadio);

            setData();

        } catch (JSONException ignored) {
        }
    }

    /**
     * Re-renders from jAlarm so the remaining-time text is recomputed; it changes nothing else.
     */
    public void onTick() {
        setData();
    }

    /**
     * Redraws every dependent view from jAlarm, creating the default alarm first when none was
     * given. Any JSONException stops the redraw at that point.
     */
    private void setData() {
        try {
            if (jAlarm == null) {
                // Creating the default here and copying it into jOldAlarm at once means an
                // untouched new alarm reports no changes on close.
                jAlarm = AlarmHelper.getDefaultAlarm();
                jOldAlarm = new JSONObject(jAlarm.toString());
            }

            JSONObject jClock = jAlarm.getJSONObject("clock");
            hourPicker.setValue(jClock.getInt("hour"));
            minutePicker.setValue(jClock.getInt("minute"));
            remainingTimeTv.setText(AlarmHelper.getRemainingText(mActivity, jAlarm));

            JSONObject jRepeat = jAlarm.getJSONObject("repeat");
            TextView repeatRightTV = repeatSettingFrame.findViewById(R.id.editAlarm_settingsRightTv);
            String repeatText;
            // Preset types get a fixed label; any other type lists its days by short name. For
            // days [0, 2] the loop builds items[0] + ", " + items[2] + ", " and the trailing ", "
            // is then removed.
            AlarmHelper.AlarmRepeatType alarmRepeatType = AlarmHelper.AlarmRepeatType.valueOf(jRepeat.getString("type"));
            if (alarmRepeatType.getType().equals(AlarmHelper.AlarmRepeatType.ONCE.getType())) {
                repeatText = getString(R.string.once);
            } else if (alarmRepeatType.getType().equals(AlarmHelper.AlarmRepeatType.EVERY_DAY.getType())) {
                repeatText = getString(R.string.every_day);
            } else if (alarmRepeatType.getType().equals(AlarmHelper.AlarmRepeatType.MON_TO_FRI.getType())) {
                repeatText = getString(R.string.mon_to_fri);
            } else {
                JSONArray jDays = jRepeat.getJSONArray("days");
                List<String> items = Arrays.asList(getResources().getStringArray(R.array.short_days));

                String repeatDays = "";
                for (int i = 0; i < jDays.length(); i++) {
                    // Each stored day number is used directly as an index into the short_days
                    // array, so stored values must stay within that array's range.
                    repeatDays += items.get(jDays.getInt(i)) + ", ";
                }
                if (repeatDays.endsWith(", ")) {
                    repeatDays = repeatDays.substring(0, (repeatDays.length() - 2));
                }
                repeatText = repeatDays;
            }
            repeatRightTV.setText(repeatText);

            TextView selectRadioRightTV = selectRadioFrame.findViewById(R.id.editAlarm_settingsRightTv);
            // The radio row shows the station title, or the not-selected text while no "radio" key
            // exists.
            if (jAlarm.has("radio")) {
                JSONObject jRadio = jAlarm.getJSONObject("radio");
                selectRadioRightTV.setText(jRadio.getString("title"));
            } else {
                selectRadioRightTV.setText(getResources().getString(R.string.un_selected));
            }

        } catch (JSONException ignored) {
        }
    }

    /**
     * Shows the Once, Every day, Monday to Friday and Custom choices, marking the alarm's current
     * type. Without a "repeat" object it shows nothing.
     */
    private void showRepeatDialog() {
        JSONObject jRepeat = null;
        AlarmHelper.AlarmRepeatType alarmRepeatType = AlarmHelper.AlarmRepeatType.ONCE;
        try {
            jRepeat = jAlarm.getJSONObject("repeat");
            alarmRepeatType = AlarmHelper.AlarmRepeatType.valueOf(jRepeat.getString("type"));
        } catch (JSONException ignored) {
        }
        if (jRepeat == null) {
            return;
        }

        AlertDialog alertBuilder = Utils.getAlertDialogByTheme(mActivity);
        alertBuilder.setTitle(getResources().getString(R.string.repeat));

        ScrollView scrollView = new ScrollView(mActivity);

        RelativeLayout mainRL = new RelativeLayout(mActivity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mainRL.setLayoutParams(layoutParams);
        scrollView.addView(mainRL);

        // Once item
        FrameLayout onceItemRL = getRepeatDialogItemFrame(getString(R.string.once),
                -1,
                alarmRepeatType.getType().equals(AlarmHelper.AlarmRepeatType.ONCE.getType()));
        onceItemRL.setId(R.id.editAlarm_settingsRepeatDialog_onceItem);
        mainRL.addView(onceItemRL);
        // Choosing the current type returns early, so the dialog stays open and nothing is
        // written. Otherwise the old marker is hidden, the type and days are written, the new
        // marker is shown, and the rows are refreshed before the dialog closes.
        onceItemRL.setOnClickListener(onClick -> {

            JSONObject _jRepeat;
            AlarmHelper.AlarmRepeatType repeatType;
            try {
                _jRepeat = jAlarm.getJSONObject("repeat");

                if (_jRepeat.getString("type").equals(AlarmHelper.AlarmRepeatType.ONCE.getType())) {
                    return;
                }

                repeatType = AlarmHelper.AlarmRepeatType.valueOf(_jRepeat.getString("type"));
                selectedIconChangeByRepeatType(mainRL, repeatType, View.INVISIBLE);

                _jRepeat.put("type", AlarmHelper.AlarmRepeatType.ONCE.getType());
                // Once stores an empty days array, which getRepeatType also maps back to ONCE.
                _jRepeat.put("days", new JSONArray());

                selectedIconChangeByRepeatType(mainRL, AlarmHelper.AlarmRepeatType.ONCE, View.VISIBLE);

            } catch (JSONException ignored) {
            }

            setData();
            alertBuilder.cancel();
        });

        // Every day item
        FrameLayout everyDayItemRL = getRepeatDialogItemFrame(getString(R.string.every_day),
                R.id.editAlarm_settingsRepeatDialog_onceItem,
                alarmRepeatType.getType().equals(AlarmHelper.AlarmRepeatType.EVERY_DAY.getType()));
        everyDayItemRL.setId(R.id.editAlarm_settingsRepeatDialog_everyDayItem);
        mainRL.addView(everyDayItemRL);
        everyDayItemRL.setOnClickListener(onClick -> {

            JSONObject _jRepeat;
            AlarmHelper.AlarmRepeatType repeatType;
            try {
                _jRepeat = jAlarm.getJSONObject("repeat");

                if (_jRepeat.getString("type").equals(AlarmHelper.AlarmRepeatType.EVERY_DAY.getType())) {
                    return;
                }

                repeatType = AlarmHelper.AlarmRepeatType.valueOf(_jRepeat.getString("type"));
                selectedIconChangeByRepeatType(mainRL, repeatType, View.INVISIBLE);

                _jRepeat.put("type", AlarmHelper.AlarmRepeatType.EVERY_DAY.getType());
                // Every day stores all seven indices 0 to 6, matching the length-7 test in
                // getRepeatType.
                _jRepeat.put("days", new JSONArray().put(0).put(1).put(2).put(3).put(4).put(5).put(6));

                selectedIconChangeByRepeatType(mainRL, AlarmHelper.AlarmRepeatType.EVERY_DAY, View.VISIBLE);

            } catch (JSONException ignored) {
            }

            setData();
            alertBuilder.cancel();
        });

        // Monday to friday item
        FrameLayout mondayToFridayItemRL = getRepeatDialogItemFrame(getString(R.string.monday_to_friday),
                R.id.editAlarm_settingsRepeatDialog_everyDayItem,
                alarmRepeatType.getType().equals(AlarmHelper.AlarmRepeatType.MON_TO_FRI.getType()));
        mondayToFridayItemRL.setId(R.id.editAlarm_settingsRepeatDialog_monToFriItem);
        mainRL.addView(mondayToFridayItemRL);
        mondayToFridayItemRL.setOnClickListener(onClick -> {

            JSONObject _jRepeat;
            AlarmHelper.AlarmRepeatType repeatType;
            try {
                _jRepeat = jAlarm.getJSONObject("repeat");

                if (_jRepeat.getString("type").equals(AlarmHelper.AlarmRepeatType.MON_TO_FRI.getType())) {
                    return;
                }

                repeatType = AlarmHelper.AlarmRepeatType.valueOf(_jRepeat.getString("type"));
                selectedIconChangeByRepeatType(mainRL, repeatType, View.INVISIBLE);

                _jRepeat.put("type", AlarmHelper.AlarmRepeatType.MON_TO_FRI.getType());
                // Monday to Friday stores [0,1,2,3,4], the exact text that getRepeatType
                // recognises as MON_TO_FRI.
                _jRepeat.put("days", new JSONArray().put(0).put(1).put(2).put(3).put(4));

                selectedIconChangeByRepeatType(mainRL, AlarmHelper.AlarmRepeatType.MON_TO_FRI, View.VISIBLE);

                setData();
            } catch (JSONException ignored) {
            }

            alertBuilder.cancel();
        });

        // Custom item
        FrameLayout customItemRL = getRepeatDialogItemFrame(getString(R.string.custom),
                R.id.editAlarm_settingsRepeatDialog_monToFriItem,
                alarmRepeatType.getType().equals(AlarmHelper.AlarmRepeatType.CUSTOM.getType()));
        customItemRL.setId(R.id.editAlarm_settingsRepeatDialog_customItem);
        mainRL.addView(customItemRL);
        // Custom writes nothing itself; it closes this dialog and opens the days dialog, whose
        // Done button stores the result.
        customItemRL.setOnClickListener(onClick -> {
            alertBuilder.cancel();
            showDaysDialog();
        });

        alertBuilder.setView(scrollView);
        alertBuilder.setCanceledOnTouchOutside(true);
        // The dialog is not shown once the activity reports that its instance state has already
        // been saved.
        if (!mActivity.getmIsOnSaveInstancePassed()) {
            alertBuilder.show();
        }
    }

    /**
     * Shows one toggle row per entry of the days array, backed by a copy of the alarm's days in
     * jSelectedDays. Done writes a second copy back and derives the type from it; Cancel leaves
     * jAlarm untouched.
     */
    private void showDaysDialog() {

        jSelectedDays = new JSONArray();
        JSONObject jRepeat = null;

        try {
            jRepeat = jAlarm.getJSONObject("repeat");
            jSelectedDays = new JSONArray(jRepeat.getJSONArray("days").toString());
        } catch (JSONException ignored) {
        }
        if (jRepeat == null) {
            return;
        }

        AlertDialog alertBuilder = Utils.getAlertDialogByTheme(mActivity);
        alertBuilder.setTitle(getString(R.string.repeat));

        ScrollView scrollView = new ScrollView(mActivity);

        FrameLayout mainFL = new FrameLayout(mActivity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mainFL.setLayoutParams(layoutParams);
        scrollView.addView(mainFL);

        List<String> days = Arrays.asList(getResources().getStringArray(R.array.days));
        for (int i = 0; i < days.size(); i++) {
            // Rows sit in a FrameLayout and are stacked by top margin: row i starts at i *
            // dialogItemHeight, e.g. row 3 at 516 px at width 1080.
            FrameLayout dayFrame = getDayFrameForDaysDialog(i, days.get(i), i * dialogItemHeight);
            mainFL.addView(dayFrame);
        }

        alertBuilder.setView(scrollView);
        alertBuilder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.done), (dialog, which) -> {
            try {
                JSONObject _jRepeat = jAlarm.getJSONObject("repeat");
                JSONArray cloneDays = new JSONArray(jSelectedDays.toString());
                // The type follows from the chosen days, so picking exactly Monday to Friday or
                // all seven days is stored as that preset rather than CUSTOM.
                _jRepeat.put("type", getRepeatType(cloneDays));
                _jRepeat.put("days", cloneDays);
                jSelectedDays = null;
            } catch (JSONException ignored) {
            }
            setData();
            dialog.cancel();
        });
        alertBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.CANCEL), (dialog, which) -> dialog.cancel());
        alertBuilder.setCanceledOnTouchOutside(true);
        if (!mActivity.getmIsOnSaveInstancePassed()) {
            alertBuilder.show();
        }
    }

    /**
     * Maps a day list to a repeat type: null or empty gives ONCE, seven entries give EVERY_DAY,
     * exactly [0,1,2,3,4] gives MON_TO_FRI, and anything else, e.g. [0,1,2,3] or [1,2,3,4,5],
     * gives CUSTOM. The MON_TO_FRI test compares the JSON text, so it relies on the days being in
     * ascending order.
     */
    private AlarmHelper.AlarmRepeatType getRepeatType(JSONArray jDays) {

        if (jDays == null) {
            return AlarmHelper.AlarmRepeatType.ONCE;
        }

        if (jDays.length() == 0) {
            return AlarmHelper.AlarmRepeatType.ONCE;
        }

        if (jDays.length() == 7) {
            return AlarmHelper.AlarmRepeatType.EVERY_DAY;
        }

        if ("[0,1,2,3,4]".equals(jDays.toString())) {
            return AlarmHelper.AlarmRepeatType.MON_TO_FRI;
        }

        return AlarmHelper.AlarmRepeatType.CUSTOM;
    }

    /**
     * Shows or hides the selection marker in the row for the given type. Every row's marker has
     * the same id, so the row is found by its own id first and the marker is searched only inside
     * it.
     */
    private void selectedIconChangeByRepeatType(RelativeLayout mainRL, AlarmHelper.AlarmRepeatType repeatType, int visible) {
        if (repeatType.getType().equals(AlarmHelper.AlarmRepeatType.ONCE.getType())) {
            FrameLayout onceFrame = mainRL.findViewById(R.id.editAlarm_settingsRepeatDialog_onceItem);
            ImageView onceIcon = onceFrame.findViewById(R.id.editAlarm_settingsRepeatDialogSelectedIcon);
            onceIcon.setVisibility(visible);
        } else if (repeatType.getType().equals(AlarmHelper.AlarmRepeatType.EVERY_DAY.getType())) {
            FrameLayout everyDayFrame = mainRL.findViewById(R.id.editAlarm_settingsRepeatDialog_everyDayItem);
            ImageView everyDayIcon = everyDayFrame.findViewById(R.id.editAlarm_settingsRepeatDialogSelectedIcon);
            everyDayIcon.setVisibility(visible);
        } else if (repeatType.getType().equals(AlarmHelper.AlarmRepeatType.MON_TO_FRI.getType())) {
            FrameLayout monToFriFrame = mainRL.findViewById(R.id.editAlarm_settingsRepeatDialog_monToFriItem);
            ImageView monToFriIcon = monToFriFrame.findViewById(R.id.editAlarm_settingsRepeatDialogSelectedIcon);
            monToFriIcon.setVisibility(visible);
        } else if (repeatType.getType().equals(AlarmHelper.AlarmRepeatType.CUSTOM.getType())) {
            FrameLayout customFrame = mainRL.findViewById(R.id.editAlarm_settingsRepeatDialog_customItem);
            ImageView customIcon = customFrame.findViewById(R.id.editAlarm_settingsRepeatDialogSelectedIcon);
            customIcon.setVisibility(visible);
        }
    }

    /**
     * Builds one row of the days dialog: the day name, and a check icon that is visible when order
     * is in jSelectedDays. The margin argument is the row's top offset inside the frame.
     */
    private FrameLayout getDayFrameForDaysDialog(int order, String day, int margin) {
        FrameLayout dayFrame;
        TextView dayTv;
        ImageView dayIcon;

        dayTv = new TextView(mActivity);
        dayIcon = new ImageView(mActivity);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dialogItemHeight);
        layoutParams.topMargin = margin;
        dayFrame = new FrameLayout(mActivity);
        dayFrame.setLayoutParams(layoutParams);
        // Tapping toggles the day: it is removed when present and added when absent, and the icon
        // captured from this method is switched to match.
        dayFrame.setOnClickListener(onClick -> {
            boolean exist = existDay(order);
            repeatDaysChange(order, !exist);
            dayIcon.setVisibility(!exist ? View.VISIBLE : View.INVISIBLE);
        });

        FrameLayout.LayoutParams dayTvParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                dialogItemHeight);
        dayTvParams.gravity = Gravity.CENTER_VERTICAL;
        dayTvParams.leftMargin = (48 * width) / 1080;
        dayTv.setLayoutParams(dayTvParams);
        dayTv.setGravity(Gravity.CENTER_VERTICAL);
        dayTv.setText(day);
        dayTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.48f * ((5.0f * Utils.getUnitSize(mActivity)) / 8.0f));
        dayTv.setTextColor(Utils.getThemeColor(mActivity, R.attr.menu_itemTextColor));
        dayTv.setTypeface(Typeface.DEFAULT_BOLD);
        dayFrame.addView(dayTv);

        FrameLayout.LayoutParams dayIconParams = new FrameLayout.LayoutParams(
                actionHeight,
                actionHeight);
        dayIconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        dayIconParams.rightMargin = (width * 30) / 1080;
        dayIcon.setId(R.id.editAlarm_settingsRepeatDialogSelectedIcon);
        dayIcon.setLayoutParams(dayIconParams);
        dayIcon.setPadding(actionHeight / 4, actionHeight / 4, actionHeight / 4, actionHeight / 4);
        dayIcon.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.checkIcon));
        dayFrame.addView(dayIcon);
        dayIcon.setVisibility(existDay(order) ? View.VISIBLE : View.INVISIBLE);

        return dayFrame;
    }

    /**
     * Adds or removes a day in jSelectedDays while keeping ascending order. Adding 2 to [1, 4]
     * copies 1, then puts 2 before 4, giving [1, 2, 4]; adding 6 finds no larger entry and appends
     * it, giving [1, 4, 6]. Removing copies every entry except the given day.
     */
    private void repeatDaysChange(int order, boolean add) {
        try {
            JSONArray array;
            if (add) {
                array = new JSONArray();
                boolean isInserted = false;
                for (int i = 0; i < jSelectedDays.length(); i++) {
                    if (!isInserted) {
                        if (order < jSelectedDays.getInt(i)) {
                            array.put(order);
                            isInserted = true;
                        }
                    }
                    array.put(jSelectedDays.getInt(i));
                }
                if (!isInserted) {
                    array.put(order);
                }
                jSelectedDays = new JSONArray(array.toString());
            } else {
                array = new JSONArray();
                for (int i = 0; i < jSelectedDays.length(); i++) {
                    if (order != jSelectedDays.getInt(i)) {
                        array.put(jSelectedDays.getInt(i));
                    }
                }
                jSelectedDays = new JSONArray(array.toString());
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Linear search of jSelectedDays for the day; a JSONException counts as not found.
     */
    private boolean existDay(int dayNum) {
        try {
            for (int i = 0; i < jSelectedDays.length(); i++) {
                if (dayNum == jSelectedDays.getInt(i)) {
                    return true;
                }
            }
        } catch (JSONException ignored) {
        }
        return false;
    }

    /**
     * Builds one row of the repeat dialog with a marker icon on the left and the label at 110 px
     * from the left at width 1080. below is the id of the row above, or -1 for the first row;
     * isSelected shows the marker at once.
     */
    private FrameLayout getRepeatDialogItemFrame(String text, int below, boolean isSelected) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                dialogItemHeight
        );
        if (below != -1) {
            layoutParams.addRule(RelativeLayout.BELOW, below);
        }
        FrameLayout frameLayout = new FrameLayout(mActivity);
        frameLayout.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams selectedDayParams = new FrameLayout.LayoutParams(
                (30 * width) / 1080,
                (30 * width) / 1080);
        selectedDayParams.gravity = Gravity.CENTER_VERTICAL;
        selectedDayParams.leftMargin = (40 * width) / 1080;
        ImageView selectedDay = new ImageView(mActivity);
        // The marker carries the shared id that selectedIconChangeByRepeatType looks up inside
        // each row.
        selectedDay.setId(R.id.editAlarm_settingsRepeatDialogSelectedIcon);
        selectedDay.setBackgroundResource(Utils.getThemeDrawableId(mActivity, R.attr.rightArrowIcon));
        selectedDay.setLayoutParams(selectedDayParams);
        selectedDay.setVisibility(View.INVISIBLE);
        frameLayout.addView(selectedDay);

        FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                dialogItemHeight);
        textViewParams.gravity = Gravity.CENTER_VERTICAL;
        textViewParams.leftMargin = (width * 110) / 1080;
        TextView textView = new TextView(mActivity);
        textView.setLayoutParams(textViewParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.48f * ((5.0f * Utils.getUnitSize(mActivity)) / 8.0f));
        textView.setTextColor(Utils.getThemeColor(mActivity, R.attr.menu_itemTextColor));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        frameLayout.addView(textView);

        if (isSelected) {
            selectedDay.setVisibility(View.VISIBLE);
        }

        return frameLayout;
    }

    /**
     * Reports whether the alarm differs from the snapshot in hour, minute, repeat days, radio id
     * or vibrate. Repeat is compared by the JSON text of the days arrays, e.g. "[0,1,2,3,4]"
     * against "[]". Any JSONException makes it report no change.
     */
    private boolean isAlarmChange() {
        try {
            JSONObject jClock = jAlarm.getJSONObject("clock");
            JSONObject jRepeat = jAlarm.getJSONObject("repeat");
            // A new alarm has no radio until one is chosen; a missing radio counts as an empty id.
            JSONObject jRadio = jAlarm.has("radio") ? jAlarm.getJSONObject("radio") : new JSONObject();
            Boolean vibrate = jAlarm.getBoolean("vibrate");

            JSONObject jOldClock = jOldAlarm.getJSONObject("clock");
            JSONObject jOldRepeat = jOldAlarm.getJSONObject("repeat");
            JSONObject jOldRadio = jOldAlarm.has("radio") ? jOldAlarm.getJSONObject("radio") : new JSONObject();
            Boolean oldVibrate = jOldAlarm.getBoolean("vibrate");

            // Check clock
            if (jClock.getInt("hour") != jOldClock.getInt("hour")) {
                return true;
            }
            if (jClock.getInt("minute") != jOldClock.getInt("minute")) {
                return true;
            }

            // Check Repeat
            if (!jRepeat.getJSONArray("days").toString().equals(jOldRepeat.getJSONArray("days").toString())) {
                return true;
            }

            // Check Radio
            if (!jRadio.optString("id").equals(jOldRadio.optString("id"))) {
                return true;
            }

            // Check Vibrate
            if (vibrate != oldVibrate) {
                return true;
            }

        } catch (JSONException ignored) {
        }
        return false;
    }

    /**
     * Asks before leaving with unsaved edits; Discard closes the dialog and then goes back without
     * saving.
     */
    private void showDiscardChangesDialog() {
        AlertDialog alertBuilder = Utils.getAlertDialogByTheme(mActivity);
        alertBuilder.setTitle(getString(R.string.discard));
        alertBuilder.setMessage(getString(R.string.discard_changes));
        alertBuilder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.discard), (dialog, which) -> {
            dialog.cancel();
            mActivity.onBackPressed();
        });
        alertBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.CANCEL), (dialog, which) -> dialog.cancel());
        alertBuilder.setCanceledOnTouchOutside(true);
        if (!mActivity.getmIsOnSaveInstancePassed()) {
            alertBuilder.show();
        }
    }

    /**
     * Shown by saveAlarm when no radio has been chosen; it only informs and leaves the screen
     * open.
     */
    private void showNotSelectedRadioDialog() {
        AlertDialog alertBuilder = Utils.getAlertDialogByTheme(mActivity);
        alertBuilder.setTitle(getString(R.string.warning));
        alertBuilder.setMessage(getString(R.string.please_select_a_radio));
        alertBuilder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept), (dialog, button) -> dialog.cancel());
        alertBuilder.setCanceledOnTouchOutside(true);
        if (!mActivity.getmIsOnSaveInstancePassed()) {
            alertBuilder.show();
        }
    }

    /**
     * Clears the shared action bar and adds a close icon on the left, a centred title and a save
     * icon on the right. Each icon is actionHeight square with one fifth of it as padding on every
     * side, e.g. 30 px of a 150 px icon.
     */
    @Override
    public void renderActionBar(ActionBar actionBar) {
        FrameLayout barContainer = actionBar.getContainer();
        barContainer.removeAllViews();

        FrameLayout.LayoutParams closeIconParams = new FrameLayout.LayoutParams(
                actionHeight,
                actionHeight);
        closeIconParams.gravity = Gravity.CENTER_VERTICAL;
        ImageView closeIcon = new ImageView(mActivity);
        closeIcon.setLayoutParams(closeIconParams);
        closeIcon.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.closeIcon));
        closeIcon.setPadding(actionHeight / 5, actionHeight / 5, actionHeight / 5, actionHeight / 5);
        closeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        closeIcon.setContentDescription(getString(R.string.desc_acc_cancel));
        // Closing asks for confirmation only when isAlarmChange finds a difference from the loaded
        // alarm.
        closeIcon.setOnClickListener(onClick -> {
            if (isAlarmChange()) {
                showDiscardChangesDialog();
            } else {
                mActivity.onBackPressed();
            }
        });
        barContainer.addView(closeIcon);

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        TextView title = new TextView(mActivity);
        title.setLayoutParams(titleParams);
        // The title reads Edit alarm for an alarm passed to the constructor and Add alarm
        // otherwise.
        title.setText(getString(isUpdate ? R.string.edit_alarm : R.string.add_alarm));
        title.setTypeface(boldFont);
        // Title size is 0.3975 times the unit size (6 / 8 * 0.53), e.g. about 39.75 px for a unit
        // of 100.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((6.0f * Utils.getUnitSize(mActivity)) / 8.0f) * 0.53f);
        title.setTextColor(Utils.getThemeColor(mActivity, R.attr.actionBarTitleColor));
        barContainer.addView(title);

        FrameLayout.LayoutParams checkIconParams = new FrameLayout.LayoutParams(
                actionHeight,
                actionHeight);
        checkIconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        ImageView checkIcon = new ImageView(mActivity);
        checkIcon.setLayoutParams(checkIconParams);
        checkIcon.setImageResource(Utils.getThemeDrawableId(mActivity, R.attr.checkIcon));
        checkIcon.setPadding(actionHeight / 5, actionHeight / 5, actionHeight / 5, actionHeight / 5);
        checkIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        checkIcon.setContentDescription(getString(R.string.desc_acc_save));
        checkIcon.setOnClickListener(onClick -> saveAlarm());
        barContainer.addView(checkIcon);
    }

    /**
     * Saving requires a "radio" key. An existing alarm is marked active and dontPlayNow false, and
     * its dontPlayTime, snoozeTime and snoozeCreateTime keys are removed before AlarmHelper
     * updates it; a new alarm is added as it is. A toast is then built for the alarm and the
     * screen goes back.
     */
    private void saveAlarm() {
        if (!jAlarm.has("radio")) {
            showNotSelectedRadioDialog();
            return;
        }

        if (isUpdate) {
            try {
                jAlarm.put("active", true);
                jAlarm.put("dontPlayNow", false);
                jAlarm.remove("dontPlayTime");
                jAlarm.remove("snoozeTime");
                jAlarm.remove("snoozeCreateTime");
            } catch (JSONException ignored) {
            }
            AlarmHelper.updateAlarm(mActivity, jAlarm);
        } else {
            AlarmHelper.addAlarm(mActivity, jAlarm);
        }
        AlarmHelper.buildAlarmToast(mActivity, jAlarm);
        mActivity.onBackPressed();
    }
}
