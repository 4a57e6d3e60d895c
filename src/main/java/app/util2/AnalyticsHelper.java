package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs named events with the signed-in user's attributes to Firebase Analytics. The screens call
 * it under several names: the attribute getters all return the same map, and the event methods
 * all log one event.
 */
public final class AnalyticsHelper {

    private final Context context;
    private final SharedPreferences prefs;

    public AnalyticsHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Turns collection on and ties later events to the logged-in user id, if any. */
    public void initialize() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setAnalyticsCollectionEnabled(true);
        String userId = prefs.getString("id", "");
        analytics.setUserId(userId.isEmpty() ? null : userId);
    }

    public void start() {
        initialize();
    }

    /** At a new login: unties later events from the previous user. */
    public void clearSession() {
        FirebaseAnalytics.getInstance(context).setUserId(null);
    }

    /** At a new login, after clearSession: collection on again, tied to the new user. */
    public void startSession() {
        initialize();
    }

    /**
     * The user's ids as event attributes, read from preferences at call time (empty when logged
     * out).
     */
    public HashMap<String, String> getBaseAttributes() {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("user_id", prefs.getString("id", ""));
        attributes.put("user_login", prefs.getString("user_login", ""));
        attributes.put("brand_id", prefs.getString("brand_id", ""));
        attributes.put("account_id", prefs.getString("account_id", ""));
        attributes.put("asset_account_id", prefs.getString("asset_account_id", ""));
        attributes.put("platform", "Android");
        return attributes;
    }

    public HashMap<String, String> getTrackingParams() {
        return getBaseAttributes();
    }

    public HashMap<String, String> createParams() {
        return getBaseAttributes();
    }

    public HashMap<String, String> getScreenParams() {
        return getBaseAttributes();
    }

    public HashMap<String, String> getDefaultProperties() {
        return getBaseAttributes();
    }

    public HashMap<String, String> getEventParams() {
        return getBaseAttributes();
    }

    public HashMap<String, String> getPreferences() {
        return getBaseAttributes();
    }

    /**
     * Firebase takes names of letters, digits and underscores only, so "Branding Feedback" is
     * logged as "Branding_Feedback". A null map logs the event without attributes.
     */
    public void logEvent(String eventName, Map<String, String> attributes) {
        Bundle params = new Bundle();
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        String name = eventName.trim().replaceAll("[^A-Za-z0-9_]", "_");
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    public void trackEvents(String eventName, Map<String, String> attributes) {
        logEvent(eventName, attributes);
    }

    public void sendEvent(String eventName, Map<String, String> attributes) {
        logEvent(eventName, attributes);
    }

    public void trackEvent(String eventName, Map<String, String> attributes) {
        logEvent(eventName, attributes);
    }

    /** A screen view is logged as an event named after the screen. */
    public void trackScreen(String screenName, Map<String, String> attributes) {
        logEvent(screenName, attributes);
    }
}
