/*
 * Wraps a broadcast receiver with a fixed intent filter and a registered flag. Callers can call
 * register and unregister repeatedly without registering the receiver twice or unregistering one
 * that was never registered.
 */
package com.bravetor.radio.business.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Abstract wrapper for a {@link BroadcastReceiver}
 * Registration and unregistration of this receiver are driven by external facilities.
 */
public abstract class AbstractReceiver extends BroadcastReceiver {
    private final IntentFilter mIntentFilter;
    /**
     * Tracks whether the platform currently holds this receiver; register and unregister check it
     * before calling the context.
     */
    private volatile boolean mIsRegistered = false;

    public AbstractReceiver(final IntentFilter intentFilter) {
        mIntentFilter = intentFilter;
    }

    public void register(Context context) {
        if (!mIsRegistered) {
            context.registerReceiver(this, mIntentFilter);
        }
        mIsRegistered = true;
    }

    public void unregister(Context context) {
        if (mIsRegistered) {
            context.unregisterReceiver(this);
        }
        mIsRegistered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // unused
    }
}
