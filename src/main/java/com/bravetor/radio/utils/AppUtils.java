package com.bravetor.radio.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppUtils {

    /**
     * Runs the API calls off the main thread.
     */
    public static final ExecutorService API_CALL_EXECUTOR = Executors.newCachedThreadPool();

    private AppUtils() {
    }
}
