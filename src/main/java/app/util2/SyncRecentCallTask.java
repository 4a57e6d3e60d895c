/*
 * Sends the placed call to the server in the background and reports the outcome on the main
 * thread. The call object is serialized to JSON and sent to AppInfo.CALL_URL with a bearer token
 * from preferences. A 200 response raises a local "SyncRecentCall" broadcast, and any other
 * outcome shows an error toast.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.voiceclientsdk.jdos.CallJDO;

import http.HttpConnection;
import http.HttpRequest;
import config.AppInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

 final class SyncRecentCallTask extends AsyncTask<Void, Void, HttpRequest> {

    private final SharedPreferences preferences;
    private final CallJDO callJDO;
    private final Context mContext;

    SyncRecentCallTask(SharedPreferences sharedPreferences, CallJDO callJDO, Context context) {
        this.preferences = sharedPreferences;
        this.callJDO = callJDO;
        this.mContext = context;
    }

    @Override
    protected HttpRequest doInBackground(Void... voids) {
        // Stays null on IOException, so onPostExecute treats a failed request as status 0.
        HttpRequest httpRequest = null;
        String token = preferences.getString("fullAuth_accessToken", "");
        try {
            String data = new ObjectMapper().writeValueAsString(callJDO);
            httpRequest = new HttpRequest();
            httpRequest.setUrl(AppInfo.CALL_URL);
            httpRequest.setMethod(2);
            httpRequest.setPayload(data);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + token);
            httpRequest.setHeaders(headers);
            // The response code is read later from this same request object in onPostExecute.
            HttpConnection.execute(httpRequest);
        } catch (IOException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            httpRequest = null;
        }
        return httpRequest;
    }

    @Override
    protected void onPostExecute(HttpRequest httpGETResponse) {

        super.onPostExecute(httpGETResponse);
        // A null request maps to 0, so a network failure and any non-200 status, even another 2xx,
        // all show the error toast.
        int statusCode = httpGETResponse != null ? httpGETResponse.getResponseCode() : 0;
        if (statusCode == 200) {
            Intent intent = new Intent();
            intent.setAction("SyncRecentCall");
            // Local broadcasts reach only receivers registered in this app's process for this
            // action.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } else {
            CallDialogs.showToast(mContext, "Something went wrong");
        }
    }
}
