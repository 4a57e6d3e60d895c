/*
 * Relays SharedPreferences change notifications to NotificationPreferenceActivity by the changed
 * key.
 */
package app.listeners;

import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final NotificationPreferenceActivity activity;
    public PreferenceChangeListener(NotificationPreferenceActivity activity) { this.activity = activity; }
    @Override public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Only the key is forwarded; on newer Android versions it can be null after the
        // preferences are cleared.
        activity.onPreferenceChanged(key);
    }
}
