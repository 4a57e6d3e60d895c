package com.dalsanix.voiceclientsdk;

import android.os.AsyncTask;

import com.twilio.voice.Voice;

import config.AppInfo;
import http.HttpConnection;
import http.HttpRequest;
import app.util.MiscUtils;
import app.util2.SentryReporting;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates the logged-in user with the voice server after AppConfig.setup: asks for a voice
 * access token (the same request as the token tasks) with the user's bearer token. A user with
 * business numbers (listOfCallerIDS, the list the server also pushes in sync payloads) is a valid
 * voice user: the token is kept as synclio_accesstoken, the numbers are saved
 * (saveBusinessNumbers, which broadcasts ACTION_USER_VAL_COMPLETED) and this device's push token
 * is registered for incoming calls. The listener gets the outcome on the main thread.
 */
final class ValidateUserTask extends AsyncTask<Void, Void, Boolean> {

    final AppConfig config;
    final String bearerToken;
    final AppConfig.SetupCallback listener;
    String accessToken;

    ValidateUserTask(AppConfig appConfig, String bToken, AppConfig.SetupCallback setupCallback) {
        config = appConfig;
        bearerToken = bToken;
        listener = setupCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        MiscUtils.logInfoTagged("AppConfig", ": Validating the voice user");
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("device", "android");
            jsonRequest.put("brand_id", config.getBrandId());
            jsonRequest.put("user_id", config.getUserId());
            jsonRequest.put("asset_account_id", config.getAssetAccountId());
            HttpRequest request = new HttpRequest();
            request.setUrl(AppInfo.ACCESS_TOKEN_URL);
            request.setMethod(2);
            request.setPayload(jsonRequest.toString());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + bearerToken);
            request.setHeaders(headers);
            HttpConnection.execute(request);

            if (request.getResponseCode() != 200) {
                return false;
            }
            JSONObject response = new JSONObject(request.getResponse());
            if (!response.optBoolean("success", false)) {
                return false;
            }
            accessToken = response.optString("access_token", "");
            config.preferences.saveValue(accessToken, "synclio_accesstoken");
            JSONArray numbers = response.optJSONArray("listOfCallerIDS");
            BusinessLineManager.getInstance().saveBusinessNumbers(config.context,
                    numbers == null ? "[]" : numbers.toString());
            return numbers != null && numbers.length() > 0;
        } catch (JSONException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } catch (IOException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean valid) {
        super.onPostExecute(valid);
        MiscUtils.logInfoTagged("AppConfig", "Voice user validation: " + valid);
        if (valid) {
            Voice.register(accessToken, Voice.RegistrationChannel.FCM, config.getFirebaseToken(), new RegisterListener());
        }
        if (listener != null) {
            listener.onComplete2(valid);
        }
    }
}
