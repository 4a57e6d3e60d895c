package app.interaction;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.PreferenceStore;
import app.util2.SentryReporting;

/**
 * Stores the user's notification preference from an answer of the notification preference API:
 * the global setting ("type": ALL, FOCUS, nothing...) under "global_settings" and the muted collabs
 * ("data.muteCollabs", a JSON array of stream ids) under "muted_streams", the same keys that the
 * socket's user_notification_pref event writes and MessageSender reads.
 */
public final class MuteResponseHandler {
    private final SharedPreferences prefs;

    public MuteResponseHandler(Context context) {
        this.prefs = new PreferenceStore(context).getPreferences();
    }

    public void handle(String responseData) {
        if (responseData == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(responseData);
            JSONObject preference = json.optJSONObject("data");
            if (preference == null) {
                preference = json;
            }
            if (preference.has("notification-preference")) {
                preference = preference.getJSONObject("notification-preference");
            }
            SharedPreferences.Editor editor = prefs.edit();
            JSONObject data = preference.optJSONObject("data");
            if (data != null && data.has("muteCollabs")) {
                editor.putString("muted_streams", data.getString("muteCollabs"));
            } else if (preference.has("muteCollabs")) {
                editor.putString("muted_streams", preference.getString("muteCollabs"));
            }
            if (preference.has("type")) {
                editor.putString("global_settings", preference.getString("type"));
            }
            editor.commit();
        } catch (JSONException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }
}
