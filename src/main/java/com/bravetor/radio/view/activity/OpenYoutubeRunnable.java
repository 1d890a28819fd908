/*
 * Posted by MainActivity when a video lookup succeeds. It hides the loading dialog and opens
 * YoutubeDialogActivity with the "videoId" extra.
 */
package com.bravetor.radio.view.activity;

import android.content.Intent;

class OpenYoutubeRunnable implements Runnable {
    final MainActivity activity;
    final String videoUrl;

    OpenYoutubeRunnable(final MainActivity activity, final String videoUrl) {
        this.activity = activity;
        this.videoUrl = videoUrl;
    }

    @Override
    public void run() {
        activity.dismisLoadingDialog();
        Intent intent = new Intent(activity, YoutubeDialogActivity.class);
        intent.putExtra("videoId", videoUrl);
        activity.startActivity(intent);
    }
}
