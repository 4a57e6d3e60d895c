/*
 * Unregisters the stored FCM token from Twilio Voice. On a background thread it posts the device
 * type and brand id to the access-token endpoint with the bearer token. If the reply is HTTP 200
 * with success true, it replaces the stored access token with the one returned. onPostExecute then
 * calls Voice.unregister on the main thread with whichever access token it ended up holding.
 */
package com.dalsanix.voiceclientsdk;

import android.os.AsyncTask;

import com.twilio.voice.Voice;

import config.AppInfo;
import http.HttpConnection;
import http.HttpRequest;
import app.util.MiscUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class UnregisterTokenTask extends AsyncTask<Void,Void,Void> {

    String accessToken;
    String fcmToken;
    String brandId;
    final String bearerToken;
    final AppConfig config;


    /**
     * The constructor copies the stored access token, FCM token and brand id, so values saved
     * after construction are not used by this task.
     */
    UnregisterTokenTask(AppConfig appConfig,String bToken) {
        config = appConfig;
        bearerToken = bToken;
        accessToken = appConfig.preferences.getPreferences().getString("synclio_accesstoken","");
        fcmToken = appConfig.getFirebaseToken();
        brandId = appConfig.getBrandId();
    }

    protected final Void doInBackground(Void as[])
    {
        AppConfig appConfig = config;
        MiscUtils.logInfoTagged("AppConfig",( new StringBuilder()).append(": Refreshing Twilio Token Before Un Registering").toString());

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("device", "android");
            jsonRequest.put("brand_id", brandId);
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


            // Any other status, a false success flag, or a JSON or IO failure leaves the stored
            // access token in place. Exceptions are reported and printed but not rethrown, so
            // onPostExecute still runs.
            if (loginStatusCode == 200) {
                JSONObject loginResponse = new JSONObject(authLoginRequest.getResponse());
                if (loginResponse.getBoolean("success")) {
                    // On success, use the returned access token for unregistering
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
        // Runs on the main thread after doInBackground finishes, so it sees any accessToken value
        // set there.
        Voice.unregister(accessToken, Voice.RegistrationChannel.FCM, fcmToken, new UnregisterListener());
    }
}
