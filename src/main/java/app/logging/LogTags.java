package app.logging;

import android.util.Log;

/**
 * Logging settings shared by the listeners: the lowest android.util.Log level that is written.
 */
public final class LogTags {

    public static int logLevel = Log.INFO;

    private LogTags() {
    }
}
