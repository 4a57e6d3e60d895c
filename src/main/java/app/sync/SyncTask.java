/*
 * Background task that calls BusinessLineManager.login with session values read from preferences.
 * doInBackground builds LoginSessionParams from stored profile values, using empty-string
 * defaults, and passes them with the stored access token and a SyncCallback, which ignores the
 * outcome.
 */
package app.sync;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.voiceclientsdk.BusinessLineManager;
import com.dalsanix.voiceclientsdk.jdos.LoginSessionParams;

import app.util2.PreferenceStore;

final class SyncTask extends AsyncTask<Void, Void, Void> {
    public static final int DEFAULT_STATUS = 0;
    final SyncStepPlanner planner;

    SyncTask(SyncStepPlanner planner) {
        super();
        this.planner = planner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SyncStepPlanner planner = this.planner;
        try {
            SharedPreferences preferences = new PreferenceStore(planner.context).getPreferences();
            // brand_id falls back to the default_brand_id_us string resource rather than to an
            // empty string.
            LoginSessionParams sessionParams = new LoginSessionParams(
                    preferences.getString("id", ""),
                    preferences.getString("user_login", ""),
                    planner.context.getString(R.string.app_name),
                    preferences.getString("brand_id", planner.context.getString(R.string.default_brand_id_us)),
                    preferences.getString("account_id", ""),
                    preferences.getString("firebase_token", ""),
                    preferences.getString("asset_account_id", ""));
            BusinessLineManager.login(
                    planner.context,
                    sessionParams,
                    preferences.getString("fullAuth_accessToken", ""),
                    new SyncCallback());
        } catch (Exception ex) {
            // Any failure while reading or logging in is printed and swallowed, and the task still
            // returns null.
            ex.printStackTrace();
        }
        return null;
    }
}
