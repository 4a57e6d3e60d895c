package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.service.InitialSyncService;

import org.json.JSONObject;

import app.api.ApiRequests;
import app.listeners.CallbackAdapter;
import app.util2.AuthManager;
import app.util2.ChatUtils;
import app.util2.PreferenceStore;
import app.util2.RemoteConfigSync;
import app.util2.SentryReporting;

/**
 * The launcher. It stores the install referrer once, measures the offset between the phone clock
 * and the server clock ("time_diff"), fetches Remote Config, refreshes the access token when it is
 * near expiry and then routes: nobody logged in goes to BrandingLoginActivity; logged in without a completed first sync
 * (or with a login older than version 3659) goes to SyncActivity; otherwise NavigationActivity.
 */
public class SplashActivity extends AppCompatActivity {
    /** When this launch happened; NavigationActivity sends it as lastSeenTime. */
    public static Long lastSyncTime = 0L;

    public SharedPreferences appPrefs;
    public Context self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        appPrefs = new PreferenceStore(this).getPreferences();
        lastSyncTime = System.currentTimeMillis();

        // The referrer is read once per install; InstallReferrerCallback sets the flag.
        if (!appPrefs.getBoolean("is_referrer_info_stored", false)) {
            try {
                InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
                new Handler(getMainLooper()).post(new DispatchRunnable(0, this, referrerClient));
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        }

        if (appPrefs.getBoolean("user_logged_in", false)) {
            new Thread(new ServerTimeTask(this)).start();
        }

        // The sign-in settings and the Google client id come from Remote Config, which a new
        // install has not fetched yet: the token check and the route wait for the fetch, failed
        // or not. CallbackAdapter hands the check's result to proceedAfterCheck, exactly once.
        new RemoteConfigSync(this).fetchConfig().addOnCompleteListener(
                task -> new AuthManager().refreshTokenIfNeeded(this, new CallbackAdapter(this)));
    }

    /**
     * Called with the token check's result. True means the session could not be renewed: the
     * session-expired dialog is shown, and its Ok button logs out. Otherwise the app moves on.
     */
    public static void proceedAfterCheck(SplashActivity activity, boolean failed) {
        if (activity.isFinishing()) {
            return;
        }
        if (failed) {
            ChatUtils.showErrorDialog(activity);
            return;
        }
        activity.route();
    }

    private void route() {
        Intent intent;
        if (!appPrefs.getBoolean("user_logged_in", false)) {
            intent = new Intent(this, BrandingLoginActivity.class);
        } else if (!appPrefs.getBoolean("sync_completed", false) || appPrefs.getInt("logged_in_verison", 0) < 3659) {
            // The service is started only when it is not already running.
            intent = new Intent(this, SyncActivity.class);
            intent.putExtra("should_start_service",
                    !ChatUtils.isServiceRunning(this, InitialSyncService.class.getCanonicalName()));
        } else {
            intent = new Intent(this, NavigationActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Reads the server clock and stores phone time minus server time as "time_diff" (positive when
     * the phone is ahead), the offset that TimeUtils.getServerTime and the chat code subtract.
     */
    private static final class ServerTimeTask implements Runnable {
        final SplashActivity activity;

        ServerTimeTask(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                long requestedAt = System.currentTimeMillis();
                HttpHelper response = ApiRequests.fetchAccountInfo(activity);
                if (response == null || response.getResponseStatusCode() != 200 || response.getResponseData() == null) {
                    return;
                }
                long serverTime = parseServerTime(response.getResponseData().trim());
                if (serverTime <= 0) {
                    return;
                }
                // The server read its clock about half-way through the request.
                long phoneTime = (requestedAt + System.currentTimeMillis()) / 2;
                activity.appPrefs.edit().putLong("time_diff", phoneTime - serverTime).apply();
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                Log.d("SplashActivity", "server time not read: " + e.getMessage());
            }
        }

        /** A bare number, {"data": number} or {"data": {"time": number}}; 0 when none. */
        static long parseServerTime(String body) throws Exception {
            if (!body.startsWith("{")) {
                return Long.parseLong(body);
            }
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                return data.optLong("time", 0);
            }
            return json.optLong("data", json.optLong("time", 0));
        }
    }
}
