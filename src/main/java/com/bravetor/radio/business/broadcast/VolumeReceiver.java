/*
 * Relays in-process master-volume-changed broadcasts, delivered through LocalBroadcastManager, to
 * a VolumeReceiverListener via a private inner receiver. Callers pair register and unregister on
 * the same instance; register builds a new filter on each call.
 */
package com.bravetor.radio.business.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class VolumeReceiver {

    /**
     * One receiver per wrapper, so unregister removes exactly what register added.
     */
    private final BroadcastReceiver mReceiver;

    public VolumeReceiver(final VolumeReceiverListener listener) {
        mReceiver = new BroadcastReceiverImpl(listener);
    }

    public final void register(final Context context) {
        final IntentFilter intentFilter = new IntentFilter(AppLocalBroadcast.getActionMasterVolumeChanged());
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, intentFilter);
    }

    public final void unregister(final Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
    }

    private static final class BroadcastReceiverImpl extends BroadcastReceiver {
        private final VolumeReceiverListener mListener;

        private BroadcastReceiverImpl(final VolumeReceiverListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            // A null listener is tolerated, and the action is checked again so only master volume
            // changes reach it.
            if (null != mListener && TextUtils.equals(intent.getAction(), AppLocalBroadcast.getActionMasterVolumeChanged())) {
                mListener.onMasterVolumeChanged();
            }
        }
    }
}
