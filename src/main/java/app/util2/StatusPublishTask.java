/*
 * Runs in the background and posts an activity request with an empty JSON array and an empty list,
 * using the given access token. After a 200 or 201 reply whose body has a "data" object, it checks
 * "is_publish_status_event_enabled" (default true). When that flag is set and breadcrumbs exist,
 * it captures the Sentry event held by SentryReporting. Failures are reported through
 * SentryReporting, and the task returns null.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.api.ApiRequests;

import com.dalsanix.anywhereworks.http.HttpHelper;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.protocol.SentryId;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

final class StatusPublishTask extends AsyncTask<Void, Void, Void> {
    final Context context;
    final String accessToken;

    StatusPublishTask(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    @Override
    protected Void doInBackground(Void... Void) {
        try {
            JSONArray jsonObject = new JSONArray();
            ArrayList<String> arrayList = new ArrayList<>();
            HttpHelper response = ApiRequests.postActivity(context, jsonObject, accessToken, arrayList);
            if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
                JSONObject responseJson = new JSONObject(response.getResponseData());
                JSONObject data = responseJson.getJSONObject("data");
                // getJSONObject throws JSONException when "data" is missing, so that case goes to
                // the catch rather than past this test.
                if (data != null) {
                    SharedPreferences pref = SentryReporting.getPreferences();
                    if (pref.getBoolean("is_publish_status_event_enabled", true)) {
                        // check if events are there in publish status
                        Collection events = SentryReporting.getSentryHub().getBreadcrumbs();
                        // Capture happens only when the breadcrumb collection is non-null and
                        // non-empty.
                        boolean eventsList = true;
                        if (events == null || events.isEmpty()) {
                            eventsList = false;
                        }
                        if (eventsList) {
                            SentryEvent hub = SentryReporting.getSentryHub();
                            // A new SentryId is set before every capture, so repeated runs do not
                            // reuse the held event's id.
                            hub.setEventId(new SentryId());
                            Sentry.captureEvent(hub);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a body that is not JSON, is reported, and the task still
            // returns null.
            SentryReporting.SentryEventBuilder.reportException(e);
        }
        return null;
    }
}
