package com.google.firebase;

import android.content.Context;
import android.util.Log;

import io.sentry.Sentry;

/**
 * The app's own small helpers, kept under this name because the call screens, token tasks and
 * profile screen call them by it: reporting a caught exception, and a blank-text test. Not part of
 * Firebase.
 */
public final class a_2 {
    private a_2() {
    }

    /** Logs a caught exception and sends it to crash reporting. */
    public static void a(Context context, Throwable error) {
        Log.e("AppError", String.valueOf(error), error);
        Sentry.captureException(error);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean k(String text) {
        return text == null || text.trim().isEmpty();
    }
}
