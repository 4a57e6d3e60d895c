package download;

import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.global.AWApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.util2.PreferenceStore;

/**
 * The ids of the DownloadManager downloads the app queued (FileUtils), kept as a JSON array under
 * the preference CANCELLABLE_DOWNLOADS, so they can be cancelled when the network goes away.
 */
public final class DownloadIdStore {

    static final String KEY = "CANCELLABLE_DOWNLOADS";

    private DownloadIdStore() {
    }

    /** The stored ids, oldest first; empty when none are stored or the value is unreadable. */
    public static ArrayList<Long> getCancellableDownloads() {
        ArrayList<Long> ids = new ArrayList<>();
        String json = prefs().getString(KEY, "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getLong(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }

    public static ArrayList<Long> getPendingIds() {
        return getCancellableDownloads();
    }

    /** Forgets one id (the download finished or was cancelled). */
    public static void removeId(long id) {
        ArrayList<Long> ids = getCancellableDownloads();
        ids.remove(Long.valueOf(id));
        prefs().edit().putString(KEY, new JSONArray(ids).toString()).apply();
    }

    private static SharedPreferences prefs() {
        return new PreferenceStore(AWApplication.appContext).getPreferences();
    }
}
