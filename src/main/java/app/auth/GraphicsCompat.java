/*
 * Static one-line wrappers that set a View's next forward cluster id and a BitmapFactory.Options
 * preferred decode color space.
 */
package app.auth;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.view.View;

public final class GraphicsCompat {
    public static void setNextClusterForwardId(int id, View view) {
        view.setNextClusterForwardId(id);
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace inPreferredColorSpace) {
        options.inPreferredColorSpace = inPreferredColorSpace;
    }
}
