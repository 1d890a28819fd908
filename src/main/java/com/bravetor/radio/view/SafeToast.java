/*
 * Shows a long toast from any thread. It shows at once on the main thread and otherwise posts the
 * call to a main-looper Handler. A null context or null or empty text is dropped silently.
 */
package com.bravetor.radio.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

public final class SafeToast {

    private SafeToast() {
    }

    public static void showAnyThread(final Context context, final CharSequence text) {
        // Compares the main looper's thread with the calling thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            showToastUIThread(context, text);
        } else {
            new Handler(Looper.getMainLooper())
                    .post(() -> showToastUIThread(context, text));
        }
    }

    private static void showToastUIThread(Context context, @Nullable CharSequence text) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
