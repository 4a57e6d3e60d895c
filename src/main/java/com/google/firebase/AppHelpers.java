package com.google.firebase;

import android.content.Context;
import android.util.Log;

import io.sentry.Sentry;

/**
 * The app's own small helpers that the call screens, token tasks and profile screen call:
 * reporting a caught exception, and a blank-text test. Not part of Firebase.
 */
public final class AppHelpers {
    private AppHelpers() {
    }

    /** Logs a caught exception and sends it to crash reporting. */
    public static void reportError(Context context, Throwable error) {
        Log.e("AppError", String.valueOf(error), error);
        Sentry.captureException(error);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
