package com.bravetor.radio.view;

import android.content.Context;

/**
 * The app's picker (sleep timer, alarm time): the served ShawnLin013 number picker does the work.
 */
public class NumberPicker extends com.shawnlin.numberpicker.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }
}
