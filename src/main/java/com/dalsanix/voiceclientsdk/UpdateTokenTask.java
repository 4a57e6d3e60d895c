/*
 * Moves the Twilio Voice FCM registration from the stored token to a new one. The background step
 * fetches a fresh access token in the same way as UnregisterTokenTask. onPostExecute unregisters
 * the old FCM token, saves the new one under "firebase_token", and registers the new one. Both SDK
 * calls use the same access token, either the one just returned or the stored fallback.
 */
package com.dalsanix.voiceclientsdk;

import android.os.AsyncTask;

import com.twilio.voice.Voice;

import config.AppInfo;
import http.HttpConnection;
import http.HttpRequest;
import app.util2.PreferenceStore;
import app.util.MiscUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateTokenTask extends AsyncTask<Void,Void,Void> {

    String accessToken;
    String fcmToken;
    final String newFcmToken;
    final String bearerToken;
    final AppConfig config;

    /**
     * fcmToken is the old token read from preferences at construction; newFcmToken is the token
     * that gets saved and registered.
     */
    UpdateTokenTask(AppConfig appConfig,String bToken, String newToken) {
        config = appConfig;
        bearerToken = bToken;
        newFcmToken = newToken;
        accessToken = appConfig.preferences.getPreferences().getString("synclio_accesstoken","");
        fcmToken = appConfig.getFirebaseToken();
        appConfig.getBrandId();
    }

    protected final Void doInBackground(Void as[])
    {
        AppConfig appConfig = config;
        MiscUtils.logInfoTagged("AppConfig",( new StringBuilder()).append(": Refreshing Twilio Token Before Updating").toString());

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("device", "android");
            // The brand id is read from preferences again here, when the request is built.
            jsonRequest.put("brand_id", appConfig.getBrandId());
            String token = bearerToken;
            String jsonPayload = jsonRequest.toString();
            HttpRequest authLoginRequest = new HttpRequest();
            authLoginRequest.setUrl(AppInfo.ACCESS_TOKEN_URL);
            authLoginRequest.setMethod(2);
            authLoginRequest.setPayload(jsonPayload);
            HashMap<String, String> hashMap2 = new HashMap<>();
            hashMap2.put("Content-Type", "application/json");
            hashMap2.put("Authorization", "Bearer " + token);
            authLoginRequest.setHeaders(hashMap2);
            HttpConnection.execute(authLoginRequest);
            int loginStatusCode = authLoginRequest.getResponseCode();


            // A non-200 status, a false success flag, or a caught exception keeps the stored
            // "synclio_accesstoken" value for both SDK calls in onPostExecute.
            if (loginStatusCode == 200) {
                JSONObject loginResponse = new JSONObject(authLoginRequest.getResponse());
                if (loginResponse.getBoolean("success")) {
                    // On success, use the returned access token for re-registering
                    accessToken = loginResponse.getString("access_token");
                }
            }

        }catch (JSONException e) {
            com.google.firebase.AppHelpers.reportError(appConfig.context, e);
            e.printStackTrace();
        }
        catch (IOException e) {
            com.google.firebase.AppHelpers.reportError(appConfig.context, e);
            e.printStackTrace();
        }
        return null;

    }
    protected final void onPostExecute(Void void1)
    {
        super.onPostExecute(void1);
        MiscUtils.logInfoTagged("AppConfig", (new StringBuilder()).append("Un Registering TwilioToken,FCM Token: ").append(fcmToken).toString());
        // The old token is unregistered before the new one is saved and registered.
        Voice.unregister(accessToken, Voice.RegistrationChannel.FCM, fcmToken, new UnregisterListener());
        AppConfig appconfig = config;
        PreferenceStore sessionPreferences = appconfig.preferences;
        String firebaseToken = newFcmToken;
        // The new token is saved right away rather than after RegisterListener reports success, so
        // a failed registration still leaves it stored.
        sessionPreferences.saveValue(firebaseToken, "firebase_token");
        MiscUtils.logInfoTagged("AppConfig", new StringBuilder().append("Updating TwilioToken,FCM Token: ").append(this.fcmToken).toString());
        Voice.register(this.accessToken, Voice.RegistrationChannel.FCM, firebaseToken, new RegisterListener());
    }
}
