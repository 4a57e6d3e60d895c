/*
 * Keeps failed HTTP requests as a JSON array of HttpHelper under http_failed_requests in the app's
 * package-named preferences. Each add or remove reads the whole list, changes it in memory and
 * writes all of it back.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpHelper;

import java.util.ArrayList;
import java.util.List;

public final class FailedRequestQueue {

    SharedPreferences prefs;

    public FailedRequestQueue(){
        Context context = AWApplication.appContext;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
    /**
     * Add a failed request to the queue.
     */
    public final void addFailedRequest(HttpHelper helper) {
        List<HttpHelper> currentList = getFailedRequests();
        // A null read, which comes from unparsable stored JSON, starts a fresh list that replaces
        // the stored data on save.
        if (currentList == null) currentList = new ArrayList<>();
        currentList.add(helper);
        saveFailedRequests(currentList);
    }

    /**
     * Get the list of failed requests.
     */
    public final List<HttpHelper> getFailedRequests() {
        // A missing key reads as an empty list. Unreadable JSON is reported to SentryReporting and
        // gives null.
        String json = prefs.getString("http_failed_requests", "[]");
try{
    ObjectMapper mapper = new ObjectMapper();
    List<HttpHelper> currentList = mapper.readValue(json, new FailedRequestListType());
    return currentList;
} catch (Exception e){
    SentryReporting.SentryEventBuilder.reportException(e);
    e.printStackTrace();
}
        return null;
    }

    /**
     * Remove a failed request from the queue.
     */
    public final void removeFailedRequest(HttpHelper queue) {
        List<HttpHelper> currentList = getFailedRequests();
        if (currentList != null) {
                // Removal matches by HttpHelper.equals and drops only the first matching entry.
                currentList.remove(queue);
        }
        saveFailedRequests(currentList);
    }

    public final void saveFailedRequests(List<HttpHelper> requests) {
        try {
            String json = new ObjectMapper().writeValueAsString(requests);
            // commit writes synchronously, so the list is saved by the time this returns.
            prefs.edit().putString("http_failed_requests", json).commit();
        } catch (JsonProcessingException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

}
