/*
 * Wraps two private preference files. The package-named one is used by getPreferences,
 * getSharedPreference and the save methods; the other is a separate "_forever" file. saveAll and
 * saveValue write values by their runtime type with a synchronous commit per key.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class PreferenceStore {
    Context context;
    SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Opens a separate file named by the package name plus "_forever", distinct from the main
     * file.
     */
    public final SharedPreferences getForeverPreferences() {
        String uniqueName = context.getPackageName() + "_forever";
        SharedPreferences sharedpref = context.getSharedPreferences(uniqueName, Context.MODE_PRIVATE);
        return sharedpref;
    }

    public final SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * The app preferences that outlive logout (tour_shown): the same file as
     * getForeverPreferences().
     */
    public final SharedPreferences getAppPreferences() {
        return getForeverPreferences();
    }

    /** The same preferences as getPreferences(); the name the presenters use. */
    public final SharedPreferences getSharedPreference() {
        return preferences;
    }

    /**
     * Each entry is saved with its own commit. A non-String key throws ClassCastException; the
     * catch prints it and the remaining entries are not saved.
     */
    public final void saveAll(HashMap details) {
        try {
            Iterator<String> keys = details.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = details.get(key);
                saveValue(value, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types other than the six listed, including null and Double, are skipped, but commit still
     * runs. A Set is stored as a string set, so it must hold Strings; commit writes before
     * returning.
     */
    public final void saveValue(Object value, String key) {
        SharedPreferences.Editor pref = preferences.edit();

        if (value instanceof Integer) {
            pref.putInt(key, (int)value);
        } else if (value instanceof Long) {
            pref.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            pref.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            pref.putString(key, String.valueOf(value));
        } else if (value instanceof Float) {
            pref.putFloat(key, (Float) value);
        } else if (value instanceof Set<?>) {
            pref.putStringSet(key, (Set<String>) value);
        }
        pref.commit();
    }

    public final void clearCursor() {
        // Removes only the "cursor" key, committed synchronously.
        preferences.edit().remove("cursor").commit();
    }
}
