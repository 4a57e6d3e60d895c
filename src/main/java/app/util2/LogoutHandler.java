package app.util2;

import android.content.Context;

/**
 * Logs the user out on this device. SyncStepPlanner calls clearData when the app is upgraded from
 * a version whose stored data can't be carried over (3616 and older), so the user signs in again.
 */
public final class LogoutHandler {
    private final Context context;

    public LogoutHandler(Context context) {
        this.context = context;
    }

    /** The app's logout: clears the session, local databases and preferences (ChatUtils.clearSession). */
    public void clearData() {
        ChatUtils.clearSession(context);
    }
}
