/*
 * Stand-in for libvlc's LibVLC (libvlc-android holds Android native libraries only, which do not run on the
 * JVM): the instance its MediaPlayer and each Media are bound to.
 */
package org.videolan.libvlc;

public class LibVLC {
}
