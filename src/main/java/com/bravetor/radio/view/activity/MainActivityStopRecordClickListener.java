/*
 * Dialog click listener that captures an activity, two text fields, three strings and a flag when
 * it is built. When a dialog button is pressed, it hands all of them, plus the dialog and the
 * pressed button index, to one MainActivity method. That method decides what the click does; this
 * class holds no logic of its own.
 */
package com.bravetor.radio.view.activity;

import android.content.DialogInterface;
import android.widget.EditText;

public final class MainActivityStopRecordClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final EditText firstText;
    private final EditText secondText;
    private final String value1;
    private final String value2;
    private final String value3;
    private final boolean flag;

    public MainActivityStopRecordClickListener(MainActivity activity, EditText firstText, EditText secondText, String value1, String value2, String value3, boolean flag) {
        this.activity = activity;
        this.firstText = firstText;
        this.secondText = secondText;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Arguments go in constructor order, followed by the dialog and the button index exactly
        // as received.
        this.activity._lambda$showStopRecordDialog$16$MainActivity(this.firstText, this.secondText, this.value1, this.value2, this.value3, this.flag, dialogInterface, i);
    }
}
