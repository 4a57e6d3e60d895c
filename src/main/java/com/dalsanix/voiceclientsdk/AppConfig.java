/*
 * Saves login-session values in a PreferenceStore and offers getters for some of them. setup
 * writes the session fields, marks setup as done, and then starts a ValidateUserTask on the
 * thread-pool executor only if the device has a connected active network. The token tasks in this
 * package read the preferences field directly, so the keys written here ("firebase_token",
 * "brand_id") are the ones they later use.
 */
package com.dalsanix.voiceclientsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.dalsanix.voiceclientsdk.jdos.LoginSessionParams;

import app.util2.PreferenceStore;
import app.util.MiscUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("StaticFieldLeak")
public final class AppConfig
{
    Context context;
    /**
     * Package-visible so UnregisterTokenTask and UpdateTokenTask can read "synclio_accesstoken"
     * directly, and so UpdateTokenTask can overwrite "firebase_token".
     */
    PreferenceStore preferences;

    public AppConfig(Context c)
    {
        context = c;
        preferences = new PreferenceStore(context);
    }

    /**
     * Each getter returns an empty string when its key has never been stored, so a missing value
     * and a stored empty value look the same to callers.
     */
    public final String getAssetAccountId()
    {
        return preferences.getPreferences().getString("asset_account_id","");
    }


    public final String getBrandId()
    {
        return preferences.getPreferences().getString("brand_id","");

    }

    public final String getFirebaseToken()
    {
        return preferences.getPreferences().getString("firebase_token","");
    }

    public final String getUserId()
    {
        return preferences.getPreferences().getString("user_id","");
    }

    public final void setup(LoginSessionParams loginSession, String auth_token, final SetupCallback listener)
    {
        // Store settings
        HashMap<String, Object> p = new HashMap<>();
        p.put("user_id", loginSession.getUserId());
        p.put("user_email", loginSession.getUserEmail());
        p.put("app_name", loginSession.getAppName());
        p.put("brand_id", loginSession.getBrandId());
        p.put("account_id", loginSession.getAccountId());
        p.put("asset_account_id", loginSession.getAssetAccountId());
        p.put("firebase_token", loginSession.getFirebaseToken());

        // All session fields are written in one batch before the setup flag, so the flag is set
        // only after the values it stands for are saved.
        preferences.saveAll(p);
        MiscUtils.logInfoTagged("AppConfig","AppConfig Stored Preferences - Setup Done");
        preferences.saveValue(true, "is_setup_done");

        boolean connected;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo can return null when there is no network, and the null check treats
        // that as offline. Offline, no validation task starts and this method never calls the
        // listener.
        connected = activeNetwork != null && activeNetwork.isConnected();
        // Validate the user only when a network is available
        if (connected) {
            ValidateUserTask v = new ValidateUserTask(this,auth_token,listener);
            v.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public interface SetupCallback
    {
        void onComplete2(boolean flag);
    }
}
