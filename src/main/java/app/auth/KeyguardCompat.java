/*
 * Wraps two Android calls: reading a Color's component at index 1 and asking KeyguardManager to
 * dismiss the keyguard for an activity.
 */
package app.auth;

import android.app.Activity;
import android.app.KeyguardManager;
import android.graphics.Color;

public final class KeyguardCompat {
    public static float getGreen(Color color) {
        return color.getComponent(1);
    }

    public static void dismissKeyguard(KeyguardManager manager, Activity activity) {
        // A null callback means the caller gets no notice whether dismissal succeeded.
        manager.requestDismissKeyguard(activity, null);
    }
}
