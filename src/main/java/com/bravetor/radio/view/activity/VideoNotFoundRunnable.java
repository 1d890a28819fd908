/*
 * Posted by MainActivity when a video lookup fails. It hides the loading dialog and shows a short
 * toast through the application context.
 */
package com.bravetor.radio.view.activity;

import android.widget.Toast;

class VideoNotFoundRunnable implements Runnable {
    final MainActivity activity;

    VideoNotFoundRunnable(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismisLoadingDialog();
        Toast.makeText(activity.getApplicationContext(),
                "Video bulunamadı.", Toast.LENGTH_SHORT).show();
    }
}
