/*
 * Requests an appointment from the backend and saves the meeting link it returns. The identifiers
 * and the access token come from the package-named shared preferences. The request runs on an IO
 * coroutine, and parsing and saving switch to the main thread. The call returns at once; the
 * launched scope is not kept, so nothing can cancel or await it.
 */
package app.util2

import android.content.Context
import app.api.ApiRequests
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class GoogleLinkFetcher {

    fun fetchAndPersistGoogleLink(context: Context) {
        val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val timeUtils = TimeUtils(context)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val apiResponse = ApiRequests.createAppointment(
                    preferences.getString("account_id", ""),
                    preferences.getString("id", ""),
                    preferences.getString("brand_id", ""),
                    timeUtils.actualTime,
                    preferences.getString("fullAuth_accessToken", "")
                )

                // Exceptions thrown inside withContext, such as a JSONException when data or
                // meetingUri is absent, propagate to the outer catch.
                withContext(Dispatchers.Main) {
                    if (apiResponse != null && apiResponse.responseStatusCode == 200) {
                        val json = JSONObject(apiResponse.responseData)
                        val meetingLink = json
                            .getJSONObject("data")
                            .getString("meetingUri")

                        // Only a non-empty link is saved, together with its generation time;
                        // commit writes synchronously before returning.
                        if (meetingLink.isNotEmpty()) {
                            preferences.edit()
                                .putString("google_meet_link", meetingLink)
                                .putLong("google_link_generated_time", timeUtils.actualTime)
                                .commit()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
