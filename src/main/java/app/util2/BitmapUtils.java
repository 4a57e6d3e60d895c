package app.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Turns downloaded profile photos into the round large icons the chat and reminder notifications
 * show.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Crops the centred square of the bitmap into a circle on a transparent background. A null
     * bitmap (one BitmapFactory could not decode) stays null.
     */
    public static Bitmap cropToCircle(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * The notification large icon: the photo cropped to a circle.
     */
    public static Bitmap createLargeIcon(Bitmap bitmap) {
        return cropToCircle(bitmap);
    }
}
