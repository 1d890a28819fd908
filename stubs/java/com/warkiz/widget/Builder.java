/*
 * Stand-in for com.warkiz.widget.Builder (IndicatorSeekBar, not served on Maven Central): collects
 * the look of the seek bar; sizes are in dp.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Color;

public class Builder {

    final Context context;
    int thumbColor = Color.GRAY, thumbSize = 14;
    int trackProgressColor = Color.GRAY, trackProgressSize = 2;
    int trackBackgroundColor = Color.LTGRAY, trackBackgroundSize = 2;
    boolean trackRoundedCorners;

    Builder(Context context) {
        this.context = context;
    }

    /**
     * Only type 0 (no indicator bubble above the thumb) is drawn by this stand-in.
     */
    public Builder showIndicatorType(int type) {
        return this;
    }

    public Builder thumbColor(int color) {
        thumbColor = color;
        return this;
    }

    public Builder thumbSize(int dp) {
        thumbSize = dp;
        return this;
    }

    public Builder trackRoundedCorners(boolean rounded) {
        trackRoundedCorners = rounded;
        return this;
    }

    public Builder trackProgressColor(int color) {
        trackProgressColor = color;
        return this;
    }

    public Builder trackProgressSize(int dp) {
        trackProgressSize = dp;
        return this;
    }

    public Builder trackBackgroundColor(int color) {
        trackBackgroundColor = color;
        return this;
    }

    public Builder trackBackgroundSize(int dp) {
        trackBackgroundSize = dp;
        return this;
    }

    public IndicatorSeekBar build() {
        return new IndicatorSeekBar(this);
    }
}
