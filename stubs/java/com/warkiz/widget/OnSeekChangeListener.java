/*
 * Stand-in for com.warkiz.widget.OnSeekChangeListener (IndicatorSeekBar, not served on Maven Central).
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
