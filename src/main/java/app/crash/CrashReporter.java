package app.crash;

import android.util.Log;

import app.util2.SentryReporting;

/**
 * Reports a "custom crash": a state that should not happen but does not stop the app (a contact
 * missing from the server's answer). The message goes to the log and, wrapped in an exception, to
 * the error reports, so that it arrives with a stack trace.
 */
public final class CrashReporter {

    private static CrashReporter instance;

    private CrashReporter() {
    }

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void log(String message) {
        Log.w("CrashReporter", message);
        SentryReporting.SentryEventBuilder.reportException(new IllegalStateException(message));
    }
}
