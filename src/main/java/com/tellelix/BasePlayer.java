/*
 * Shared base for the players. It holds the Callback that each subclass notifies about playback
 * events; the context is not kept.
 */
package com.tellelix;

import android.content.Context;

public abstract  class BasePlayer implements Player {
    private Callback callback;

    public BasePlayer(Context context, Callback callback) {
        setCallback(callback);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return this.callback;
    }
}
