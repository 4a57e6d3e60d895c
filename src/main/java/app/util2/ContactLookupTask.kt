package app.util2

import android.app.Activity
import android.os.AsyncTask
import app.api.ApiRequests
import org.json.JSONObject

/**
 * Creates a fresh meeting link off the main thread (the request GoogleLinkFetcher makes) and hands
 * it to onResult on the main thread. A failed request hands on an empty link, so the chat still
 * opens, without one.
 */
class ContactLookupTask(
    private val activity: Activity,
    private val onResult: (String) -> Unit
) : AsyncTask<Void, Void, String>() {

    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: Void?): String {
        val preferences = PreferenceStore(activity).preferences
        return try {
            val response = ApiRequests.createAppointment(
                preferences.getString("account_id", ""),
                preferences.getString("id", ""),
                preferences.getString("brand_id", ""),
                TimeUtils(activity).actualTime,
                preferences.getString("fullAuth_accessToken", "")
            )
            if (response != null && response.responseStatusCode == 200) {
                JSONObject(response.responseData).getJSONObject("data").optString("meetingUri", "")
            } else ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @Deprecated("AsyncTask")
    override fun onPostExecute(result: String) {
        if (!activity.isFinishing) onResult(result)
    }
}
