/*
 * Static one-line wrappers, each applying a single Android getter or setter: a Color's third
 * component, View autofill importance, a JobInfo storage constraint, a Configuration color mode,
 * and clearing a BitmapFactory output config.
 */
package app.auth;

import android.app.job.JobInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

public final class ColorBlueCompat {
    public static float getBlue(Color color) {
        // Index 2 is the third component, which is blue in an RGB color space.
        return color.getComponent(2);
    }

    public static void setImportantForAutofill(int importantForAutofill, View view) {
        view.setImportantForAutofill(importantForAutofill);
    }

    public static void setRequiresStorageNotLow(JobInfo.Builder builder, boolean requiresStorageNotLow) {
        builder.setRequiresStorageNotLow(requiresStorageNotLow);
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    public static void clearOutConfig(BitmapFactory.Options options) {
        options.outConfig = null;
    }
}
