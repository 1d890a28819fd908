/*
 * A single shared receiver that forwards two local actions to at most one callback. A volume
 * change arrives as an int that defaults to 0. A queue index change arrives as an int that
 * defaults to -1, plus a path string. Registering a listener replaces the previous one.
 */
package com.bravetor.radio.business.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's one receiver of local broadcasts (see AppLocalBroadcast); hands them to the registered
 * callback.
 */
public final class AppLocalReceiver extends BroadcastReceiver {

    private static final AppLocalReceiver INSTANCE = new AppLocalReceiver();
    private AppLocalReceiverCallback mCallback;

    private AppLocalReceiver() {
    }

    public static AppLocalReceiver getInstance() {
        return INSTANCE;
    }

    public void registerListener(AppLocalReceiverCallback callback) {
        mCallback = callback;
    }

    public void unregisterListener() {
        mCallback = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // While no listener is registered, broadcasts are dropped, not queued.
        if (mCallback == null) {
            return;
        }
        if (AppLocalBroadcast.getActionMasterVolumeChanged().equals(intent.getAction())) {
            mCallback.onVolumeChanged(intent.getIntExtra(AppLocalBroadcast.KEY_VOLUME, 0));
        } else if (AppLocalBroadcast.getActionCurrentIndexOnQueueChanged().equals(intent.getAction())) {
            // -1 is what arrives when the broadcast carries no index extra. Actions other than
            // these two are ignored.
            mCallback.onCurrentIndexOnQueueChanged(intent.getIntExtra(AppLocalBroadcast.KEY_CURRENT_INDEX, -1),
                    intent.getStringExtra(AppLocalBroadcast.KEY_PATH));
        }
    }
}
