/*
 * Sends every analytics event and screen view twice through Google Analytics: once to a tracker
 * built from ApiEndpoints.analyticsPrimaryId, keyed by the stored user id, and once to a tracker
 * built from analyticsSecondaryId, keyed by the stored asset account id. getInstance creates one
 * shared instance from the first Context it receives. Hits read the package-named
 * SharedPreferences at send time, so each one carries whatever brand, account, id and login are
 * stored at that moment.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.api.constant.ApiEndpoints;
import app.api.constant.BrandResolver;

public final class AnalyticsTracker {

    /**
     * Once set, this instance is kept for the life of the process, and later getInstance calls
     * ignore their Context argument.
     */
    private static AnalyticsTracker instance;
    private final Tracker primary;
    private final Tracker secondary;
    /**
     * Both fields are still null when the constructor runs, so every constructor call builds two
     * new trackers, and the final fields primary and secondary keep those references.
     */
    private Tracker primaryTracker;
    private Tracker secondaryTracker;

    private GoogleAnalytics analytics;
    Context context;
    SharedPreferences prefs;

    /**
     * The prefs file is named after the package, the same file AuthManager writes tokens and login
     * state into.
     */
    private AnalyticsTracker(Context context) {
        this.context =context;
        analytics = GoogleAnalytics.getInstance(context);
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (primaryTracker == null) {
            primaryTracker = analytics.newTracker(ApiEndpoints.analyticsPrimaryId);
        }
        primary = primaryTracker;

        if (secondaryTracker == null) {
            secondaryTracker = analytics.newTracker(ApiEndpoints.analyticsSecondaryId);
        }
        secondary = secondaryTracker;
    }

    /**
     * Returns the cached instance when one exists; otherwise it builds one under the class lock
     * from the given Context.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                instance = new AnalyticsTracker(context);
            }
        }
        return instance;
    }

    /**
     * Dimensions are re-read from prefs on every call, so a value written after login appears in
     * the next hit. A missing brand_id falls back to the default_brand_id_us resource before
     * BrandResolver maps it. Dimensions 5 and 9 share one test: a login ending in staff.example
     * after lowercasing and trimming, or an account id equal to sen42, gives Admin/Internal. An
     * empty login with an empty account gives Client/Customer.
     */
    private void sendEvent(Tracker tracker, String uid, String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .set("&cd1", BrandResolver.resolve(prefs.getString("brand_id", context.getString(R.string.default_brand_id_us)))) // Dimension1
                .set("&cd2", prefs.getString("asset_account_id", ""))   // Dimension2
                .set("&cd3", prefs.getString("id", ""))         // Dimension3
                .set("&cd4", "7.2.2.20250506_3659")    // Dimension4
                .set("&cd5", prefs.getString("user_login", "").toLowerCase().trim().endsWith("staff.example") || prefs.getString("asset_account_id", "").toLowerCase().trim().equals("sen42") ? "Admin" : "Client")   // Dimension5
                .set("&cd6", "Mobile_Android")   // Dimension6
                .set("&cd9", prefs.getString("user_login", "").toLowerCase().trim().endsWith("staff.example") || prefs.getString("asset_account_id", "").toLowerCase().trim().equals("sen42") ? "Internal" : "Customer") // Dimension9
                .set("&t", "event")                       // Hit Type
                .set("&dt", context.getString(R.string.app_name)+" Android")         // Document title
                .set("&uid", uid)
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * setScreenName stays on the tracker itself, so later hits from that tracker carry it too. &dp
     * also sends the name as the page path.
     */
    private void sendScreenView(Tracker tracker, String uid, String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .set("&cd1", BrandResolver.resolve(prefs.getString("brand_id", context.getString(R.string.default_brand_id_us)))) // Dimension1
                .set("&cd2", prefs.getString("asset_account_id", ""))   // Dimension2
                .set("&cd3", prefs.getString("id", ""))         // Dimension3
                .set("&cd4", "7.2.2.20250506_3659")    // Dimension4
                .set("&cd5", prefs.getString("user_login", "").toLowerCase().trim().endsWith("staff.example") || prefs.getString("asset_account_id", "").toLowerCase().trim().equals("sen42") ? "Admin" : "Client")   // Dimension5
                .set("&cd6", "Mobile_Android")  // Dimension6
                .set("&cd9", prefs.getString("user_login", "").toLowerCase().trim().endsWith("staff.example") || prefs.getString("asset_account_id", "").toLowerCase().trim().equals("sen42") ? "Internal" : "Customer") // Dimension9
                .set("&t", "pageview")                    // Hit Type
                .set("&dt", context.getString(R.string.app_name)+" Android")          // Document title
                .set("&uid", uid)
                .set("&dp", screenName)
                .build());
    }

    /**
     * The primary hit uses the stored id as &uid and the secondary hit uses asset_account_id; each
     * defaults to an empty string when absent.
     */
    public final void trackEvent(String category, String action, String label) {
        String uid = prefs.getString("id","");
        sendEvent(primary, uid, category, action, label);
        uid = prefs.getString("asset_account_id","");
        sendEvent(secondary, uid, category, action, label);
    }

    /**
     * Uses the same pairing of tracker and uid as trackEvent.
     */
    public final void trackScreen(String screenName) {
        String uid = prefs.getString("id","");
        sendScreenView(primary, uid, screenName);
        uid = prefs.getString("asset_account_id","");
        sendScreenView(secondary, uid, screenName);
    }
}
