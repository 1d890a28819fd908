/*
 * Stand-in for libvlc's LibVLC (libvlc-android holds Android native libraries only, which do not run on the
 * JVM): the instance its MediaPlayer and each Media are bound to. It keeps the options it is given; the
 * stand-in's reader has no cache or reconnect for them to tune.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.options = options;
    }
}
