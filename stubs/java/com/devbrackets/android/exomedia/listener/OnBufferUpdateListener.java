/*
 * Stand-in for ExoMedia's OnBufferUpdateListener (ExoMedia 4.x is not served; 5.0.0 needs media3 1.1.0, not served).
 */
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {
    void onBufferingUpdate(int percent);
}
