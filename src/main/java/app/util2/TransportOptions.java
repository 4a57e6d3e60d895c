package app.util2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Opens the camera app to take one photo into a new file of this app, and returns that file's
 * path so the screen can pick the photo up when the result arrives. The file is passed as a
 * file:// Uri, which AWApplication allows by clearing the StrictMode VM policy.
 */
public final class TransportOptions {

    private final Activity activity;

    public TransportOptions(Activity activity) {
        this.activity = activity;
    }

    /**
     * The photo goes to IMG_<date>_<time>.jpg in the app's Pictures folder (the cache folder when
     * there is no external storage). Returns "" and starts nothing when no camera app can take
     * the request or the file cannot be made.
     */
    public String openCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return "";
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File photo;
        try {
            photo = File.createTempFile("IMG_" + stamp + "_", ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        activity.startActivityForResult(intent, requestCode);
        return photo.getAbsolutePath();
    }

    public String triggerCameraIntent(int requestCode) {
        return openCamera(requestCode);
    }

    public String launchCamera(int requestCode) {
        return openCamera(requestCode);
    }
}
