package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import app.api.ApiRequests2;
import app.api.constant.ApiEndpoints;

/**
 * Registers this device's push token with the backend. The inbox (messages) registration goes to
 * the mobile API's device endpoints (ApiRequests2.saveResource: add without a sync key, update with
 * one) and keeps the sync key the server answers with under "sync_key", which the sync code sends
 * back as "shaKey". The chat registration goes to syncDeviceUrl under this device's id, the path
 * ApiRequests.unregisterDevice deletes on logout.
 */
public final class ChatRegistrar {

    private ChatRegistrar() {
    }

    /** Token refresh: updates the inbox registration under syncKey (adds one when it is null). */
    public static void registerInbox(Context context, String token, String syncKey) {
        registerForInbox(context, token, syncKey);
    }

    /** Token refresh: mode "update" re-registers this device for chat. */
    public static void registerChat(Context context, String token, String mode) {
        registerForChat(context, token, mode);
    }

    /**
     * Sends the inbox registration and stores the sync key the server returns. True on a 200 or
     * 201 answer.
     */
    public static boolean registerForInbox(Context context, String token, String syncKey) {
        SharedPreferences prefs = new PreferenceStore(context).getPreferences();
        try {
            JSONObject payload = new JSONObject();
            payload.put("deviceId", ChatUtils.getDeviceId(context));
            payload.put("deviceToken", token);
            payload.put("deviceType", "android");
            if (syncKey != null) {
                payload.put("shaKey", syncKey);
            }
            HttpHelper response = ApiRequests2.saveResource(payload.toString(), syncKey,
                    prefs.getString("fullAuth_accessToken", ""));
            int status = response.getResponseStatusCode();
            if (status != 200 && status != 201) {
                return false;
            }
            String newKey = syncKey;
            if (!TextUtils.isEmpty(response.getResponseData())) {
                JSONObject body = new JSONObject(response.getResponseData());
                JSONObject data = body.optJSONObject("data");
                newKey = body.optString("shaKey", data != null ? data.optString("shaKey", syncKey) : syncKey);
            }
            if (!TextUtils.isEmpty(newKey)) {
                prefs.edit().putString("sync_key", newKey).apply();
            }
            return true;
        } catch (JSONException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Registers this device for chat pushes: mode "new" adds it (POST), any other mode updates it
     * under its device id (PUT). True on a 200 or 201 answer.
     */
    public static boolean registerForChat(Context context, String token, String mode) {
        SharedPreferences prefs = new PreferenceStore(context).getPreferences();
        HttpHelper httpHelper = new HttpHelper();
        String deviceId = ChatUtils.getDeviceId(context);
        if ("new".equals(mode)) {
            httpHelper.setURL(ApiEndpoints.syncDeviceUrl);
            httpHelper.setRequestMethod(HttpMethod.POST);
        } else {
            httpHelper.setURL(ApiEndpoints.syncDeviceUrl + "/" + deviceId);
            httpHelper.setRequestMethod(HttpMethod.PUT);
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + prefs.getString("fullAuth_accessToken", ""));
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        try {
            JSONObject payload = new JSONObject();
            payload.put("deviceId", deviceId);
            payload.put("deviceToken", token);
            payload.put("deviceType", "android");
            httpHelper.setPayload(payload.toString());
            int status = HttpSender.execute(httpHelper).getResponseStatusCode();
            return status == 200 || status == 201;
        } catch (IOException | JSONException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Logout: removes the inbox registration of syncKey with the token read before the session's
     * preferences were cleared.
     */
    public static void unregister(String syncKey, String accessToken) {
        ApiRequests2.deleteResource(syncKey, accessToken);
    }

    /**
     * The server asked for a re-sync (the local interaction tables were just cleared): asks it to
     * drop what it holds as synced for syncKey, so the next sync sends everything again.
     */
    public static void resync(Context context, String syncKey) {
        SharedPreferences prefs = new PreferenceStore(context).getPreferences();
        try {
            JSONObject payload = new JSONObject();
            payload.put("shaKey", syncKey);
            ApiRequests2.postAndNotify(payload.toString(), prefs.getString("fullAuth_accessToken", ""));
        } catch (JSONException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }
}
