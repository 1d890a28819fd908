/*
 * Stand-in for com.warkiz.widget.SeekParams (IndicatorSeekBar, not served on Maven Central):
 * what onSeeking reports.
 */
package com.warkiz.widget;

public class SeekParams {

    public int progress;
    public boolean fromUser;

    SeekParams(int progress, boolean fromUser) {
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
