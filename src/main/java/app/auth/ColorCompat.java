/*
 * Reads a Color's component at index 3 and supplies a fixed 30-second Duration.
 */
package app.auth;

import android.graphics.Color;

import java.time.Duration;

public final class ColorCompat {
    public static float getAlpha(Color color) {
        return color.getComponent(3);
    }

    public static Duration defaultTimeout() {
        return Duration.ofSeconds(30);
    }
}
