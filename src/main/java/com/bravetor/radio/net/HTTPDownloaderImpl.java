/*
 * Turns a Uri and optional form fields into the raw response bytes. The one-argument call passes
 * null fields, so no body is written and the request stays a GET. The two-argument call opens a
 * connection, writes the body if there is one, reads the whole response into memory and
 * disconnects. Each call uses its own connection, so calls share no state.
 */
package com.bravetor.radio.net;

import android.net.Uri;

import androidx.core.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Fetches over HTTP; the name/value pairs go as a form-encoded POST body. Any failure (no
 * connection, an HTTP error status) gives null.
 */
public class HTTPDownloaderImpl implements Downloader {

    @Override
    public byte[] downloadDataFromUri(Uri uri) {
        return downloadDataFromUri(uri, null);
    }

    @Override
    public byte[] downloadDataFromUri(Uri uri, List<Pair<String, String>> params) {
        HttpURLConnection connection = null;
        try {
            // Spaces and non-ASCII letters (a genre, a song name) are percent-encoded; the
            // URL's own delimiters and existing escapes stay.
            connection = (HttpURLConnection) new URL(Uri.encode(uri.toString(), ":/?&=%+,;@")).openConnection();
            // Both limits are 15 seconds; a connect or read that runs longer throws a timeout
            // IOException, which the catch below turns into null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (params != null) {
                StringBuilder body = new StringBuilder();
                for (Pair<String, String> pair : params) {
                    // From the second pair on, a '&' goes in front, and each name and value is
                    // encoded; e.g. (q, "rock & roll") and (p, "2") give q=rock+%26+roll&p=2.
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.first, "UTF-8"))
                            .append('=').append(URLEncoder.encode(pair.second, "UTF-8"));
                }
                // These must be set before getOutputStream connects; setDoOutput turns the request
                // into a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    data.write(buffer, 0, n);
                }
                return data.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is null only if building the URL or opening it threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
