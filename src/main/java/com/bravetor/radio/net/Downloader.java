/*
 * Contract for fetching the raw bytes at a URI, optionally with name/value parameter pairs.
 */
package com.bravetor.radio.net;

import android.net.Uri;

import androidx.core.util.Pair;

import java.util.List;

public interface Downloader {
    byte[] downloadDataFromUri(Uri uri);
    byte[] downloadDataFromUri(Uri uri, List<Pair<String, String>> params);
}
