/*
 * Builds an alarm list row in code and fills it from a JSON alarm object. Every size is a fraction
 * of the screen width on a 1080-pixel scale. The constructor creates the clock, a radio label, a
 * two-line info text and a themed switch. onBind writes the HH:MM time, the radio title, and
 * either a repeat summary with the remaining time or an "off" label, and it sets the switch
 * without firing its listener. Toggling the switch edits the last bound JSONObject, saves it
 * through AlarmHelper and calls onBind again to redraw, so onBind must have run before the first
 * toggle.
 */
package com.bravetor.radio.view.adapters.holders;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetor.radio.R;
import com.bravetor.radio.utils.AlarmHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmHolder extends BaseHolder {
    private TextView clockTv;
    private TextView radioTv;
    private TextView infoTv;
    private SwitchButton alarmSwitch;
    /**
     * The alarm from the latest onBind. The switch listener changes this same instance in place
     * before saving it.
     */
    private JSONObject jAlarm;
    /**
     * Kept only so the switch listener can pass it back into onBind when it redraws the row.
     */
    private int position = 0;

    public AlarmHolder(RecyclerView recyclerView, View itemView, OnItemClickListener listener) {
        super(recyclerView, itemView, listener);
        //mainFrame
        int screenWidth = Utils.getWidthPixels(getActivity());
        // Integer math truncates: a 1080-pixel-wide screen gives 340, and a 720-pixel screen gives
        // 244800 / 1080 = 226.
        int height = (screenWidth * 340) / 1080;
        FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        mainFrame.setLayoutParams(frameLp);

        // Leaves 243/1080 of the width on the right for the switch. At 1080 pixels the text block
        // is 837 wide.
        int width = screenWidth - ((screenWidth * 243) / 1080);
        int margin = (screenWidth * 48) / 1080;
        FrameLayout.LayoutParams rLp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        rLp.gravity = Gravity.CENTER_VERTICAL;
        rLp.leftMargin = margin;
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(rLp);
        mainFrame.addView(layout);
        //clock frame
        RelativeLayout.LayoutParams clockFrameLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout clockFrame = new RelativeLayout(getActivity());
        clockFrame.setLayoutParams(clockFrameLp);
        clockFrame.setId(R.id.alarmHolder_clockFrame);
        layout.addView(clockFrame);
        //clock
        RelativeLayout.LayoutParams clockTvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        clockTv = new TextView(getActivity());
        clockTv.setLayoutParams(clockTvLp);
        clockTv.setId(R.id.alarmHolder_clockTv);
        clockTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 100) / 1080);
        clockTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerItemTextColor));
        clockFrame.addView(clockTv);
        //radio
        RelativeLayout.LayoutParams radioTvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts the radio label to the right of the clock inside clockFrame. The top margin of
        // 46/1080 drops it below the clock's top edge.
        radioTvLp.addRule(RelativeLayout.RIGHT_OF, clockTv.getId());
        radioTvLp.leftMargin = margin;
        radioTvLp.topMargin = (screenWidth * 46) / 1080;
        radioTv = new TextView(getActivity());
        radioTv.setLayoutParams(radioTvLp);
        // offset is reused. It is 10/1080 here for the label padding and the switch's right
        // margin, then reassigned further down for the thumb margin and thumb size.
        int offset = (screenWidth * 10) / 1080;
        radioTv.setPadding(offset, offset, offset, offset);
        // Serves as the radio label's text size and later as the switch's padding.
        int textOffset = (screenWidth * 30) / 1080;
        radioTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textOffset);
        radioTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.adHolder_buttonTextColor));
        radioTv.setBackgroundResource(Utils.getThemeDrawableId(getActivity(), R.attr.adButtonBackground));
        radioTv.setSingleLine();
        clockFrame.addView(radioTv);
        //info tv
        RelativeLayout.LayoutParams infoTvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // This BELOW rule depends on clockFrame having been given an id above.
        infoTvLp.addRule(RelativeLayout.BELOW, clockFrame.getId());
        infoTv = new TextView(getActivity());
        infoTv.setLayoutParams(infoTvLp);
        infoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 50) / 1080);
        infoTv.setTextColor(Utils.getThemeColor(getActivity(), R.attr.mediaItem_recyclerItemTextColor));
        infoTv.setMaxLines(2);
        infoTv.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(infoTv);
        /*
         *switch
         * */
        int states[][] = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};

        int thumbColors[] = {
                Utils.getThemeColor(getActivity(), R.attr.switchButton_thumbLeftColor),
                Utils.getThemeColor(getActivity(), R.attr.switchButton_thumbRightColor)};

        int backColors[] = {
                Utils.getThemeColor(getActivity(), R.attr.switchButton_backLeftColor),
                Utils.getThemeColor(getActivity(), R.attr.switchButton_backRightColor)};

        FrameLayout.LayoutParams switchBtnLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        switchBtnLp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        // offset still holds the 10/1080 value here. It must be read before the reassignments that
        // follow.
        switchBtnLp.rightMargin = offset;
        alarmSwitch = new SwitchButton(getActivity());
        alarmSwitch.setLayoutParams(switchBtnLp);
        alarmSwitch.setThumbColor(new ColorStateList(states, thumbColors));
        alarmSwitch.setBackColor(new ColorStateList(states, backColors));
        alarmSwitch.setPadding(textOffset, textOffset, textOffset, textOffset);
        alarmSwitch.setClickable(true);
        alarmSwitch.setFocusable(true);
        offset = (screenWidth * 5) / 1080;
        alarmSwitch.setThumbMargin(offset, offset, offset, offset);
        offset = (screenWidth * 65) / 1080;
        alarmSwitch.setThumbSize(offset, offset);
        mainFrame.addView(alarmSwitch);
        /*
         *switch listener
         * */
        alarmSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // If "active" is missing, getBoolean throws and the handler exits before anything is
            // changed or saved.
            try {
                // active is the inverse of the stored flag. The check below returns when the
                // stored flag already equals isChecked. For example, stored true with the switch
                // reporting checked changes nothing. Otherwise the new value equals isChecked.
                boolean active = !jAlarm.getBoolean("active");

                if (!active == isChecked) {
                    return;
                }
                jAlarm.put("active", active);

                //reset disabling and snooze state
                jAlarm.put("dontPlayNow", false);
                if (jAlarm.has("dontPlayTime"))
                    jAlarm.remove("dontPlayTime");
                if (jAlarm.has("snoozeTime"))
                    jAlarm.remove("snoozeTime");
                if (jAlarm.has("snoozeCreateTime"))
                    jAlarm.remove("snoozeCreateTime");

                // Saves first, then rebinds so the info text reflects the new state. onBind uses
                // setCheckedNoEvent, so the rebind does not re-enter this listener.
                AlarmHelper.updateAlarm(getActivity(),jAlarm);
                onBind(jAlarm, position);
                // The toast is shown only when the alarm is switched on.
                if (active) {
                    AlarmHelper.buildAlarmToast(getActivity(), jAlarm);
                }
            } catch (JSONException e) {
            }

        });
    }

    @Override
    public void onBind(Object object, int pos) {
        this.position = pos;
        jAlarm = (JSONObject) object;

        // Any missing key throws here and skips the remaining setText calls. On a recycled row,
        // those views keep the previous alarm's text.
        try {

            JSONObject jClock = jAlarm.getJSONObject("clock");
            int hour = jClock.getInt("hour");
            int minute = jClock.getInt("minute");
            // A value in the range 0 to 9 gives hour / 10 == 0 and gets a leading zero. For
            // example, 7 and 5 give "07:05", while 14 and 30 give "14:30".
            String timeStr = (hour / 10 == 0 ? "0" + hour : String.valueOf(hour))
                    + ":"
                    + (minute / 10 == 0 ? "0" + minute : String.valueOf(minute));
            clockTv.setText(timeStr);

            JSONObject jRadio = jAlarm.getJSONObject("radio");
            String radioTitle = jRadio.getString("title");
            radioTv.setText(radioTitle);

            boolean active = jAlarm.getBoolean("active");
            // Sets the switch without notifying its listener, so binding never saves or toasts.
            alarmSwitch.setCheckedNoEvent(active);
            if (active) {
                JSONObject jRepeat = jAlarm.getJSONObject("repeat");
                AlarmHelper.AlarmRepeatType type = AlarmHelper.AlarmRepeatType.valueOf(jRepeat.getString("type"));
                // The repeat types are compared by their getType strings. Any type other than
                // once, every day or Monday to Friday falls through to the explicit list of days.
                if (type.getType().equals(AlarmHelper.AlarmRepeatType.ONCE.getType())) {
                    radioTitle = getActivity().getString(R.string.once) + " | ";
                } else if (type.getType().equals(AlarmHelper.AlarmRepeatType.EVERY_DAY.getType())) {
                    radioTitle = getActivity().getString(R.string.every_day) + " | ";
                } else if (type.getType().equals(AlarmHelper.AlarmRepeatType.MON_TO_FRI.getType())) {
                    radioTitle = getActivity().getString(R.string.monday_to_friday) + " | ";
                } else {
                    // "days" holds indexes into the short_days array. For example, [0, 2] joins
                    // the first and third names with ", " and then drops the trailing separator.
                    // An empty array leaves dayStr empty, so the text starts with " | ".
                    JSONArray jDays = jRepeat.getJSONArray("days");
                    List<String> dayList = Arrays.asList(getActivity().getResources().getStringArray(R.array.short_days));
                    String dayStr = "";
                    for (int j = 0; j < jDays.length(); j++) {
                        dayStr += dayList.get(jDays.getInt(j)) + ", ";
                    }
                    if (dayStr.endsWith(", "))
                        dayStr = dayStr.substring(0, dayStr.length() - 2);
                    radioTitle = dayStr + " | ";
                }
                // The remaining-time text from AlarmHelper follows the repeat summary.
                radioTitle += AlarmHelper.getRemainingText(getActivity(), jAlarm);
            } else {
                // An inactive alarm shows only the "off" string, without a repeat summary or
                // remaining time.
                radioTitle = getActivity().getString(R.string.off);
            }
            infoTv.setText(radioTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This holder starts no image loads, so there is nothing to release.
     */
    @Override
    public void onViewRecycled() {

    }
}
