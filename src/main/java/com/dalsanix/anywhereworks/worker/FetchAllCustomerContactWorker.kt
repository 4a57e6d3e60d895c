/*
 * Runs as a WorkManager job that downloads customer contacts page by page and hands each page to
 * CollabParser for local storage. It resumes from the cursor saved in preferences and saves the
 * next cursor after each page. Paging ends when the server stops returning a cursor, on any failed
 * response, or when a page's last contact was modified before midnight three months ago. The
 * result carries "worker_response": "success" or the failing response body.
 */
package com.dalsanix.anywhereworks.worker

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.api.ApiRequests
import app.crash.CrashReporter
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.`object`.EntityJDO
import app.interaction.CollabParser
import org.json.JSONObject
import app.util2.ChatUtils
import app.util2.PreferenceStore
import app.util2.TimeUtils
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Calendar

class FetchAllCustomerContactWorker(private val appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        var isSuccess = false
        var finalResultData: Data? = null

        val calendar = Calendar.getInstance()
        // The cutoff starts from TimeUtils' actualTime, not the device clock.
        calendar.timeInMillis = TimeUtils(appContext).actualTime.toLong()
        // Calendar is lenient by default, so a negative month rolls back the year. A February date
        // becomes November of the previous year.
        calendar.set(Calendar.MONTH, calendar[Calendar.MONTH] - 3)
        calendar.set(Calendar.AM_PM, 0)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val time2 = calendar.timeInMillis

        time2.toString()

        val preferences = PreferenceStore(appContext).getPreferences()
        // An empty stored cursor asks for the first page.
        var pageCursor = preferences.getString("customer_cursor", "")

        val accessToken = inputData.getString("access_token")
        val userAccountId = inputData.getString("user_account_id")

        val collabParser = CollabParser()

        ChatUtils(appContext).checkAccountVerified()

        do {
            // The cursor is URL-encoded only when "is_fhir" is set. Otherwise it is passed as
            // stored.
            val httpHelper: HttpHelper = if (pageCursor != null && pageCursor.isNotEmpty() && preferences.getBoolean("is_fhir", false)) {
                val encodedPageCursor = URLEncoder.encode(pageCursor, StandardCharsets.UTF_8.toString())
                ApiRequests.getCustomersByCursor(accessToken, userAccountId, encodedPageCursor)
            } else {
                ApiRequests.getCustomersByCursor(accessToken, userAccountId, pageCursor)
            }

            // Any status other than 200 or 201 stores the response body as output and says why in
            // the log. The null cursor then ends the loop, because continue jumps to the while check.
            if (httpHelper.responseStatusCode != 200 && httpHelper.responseStatusCode != 201) {
                finalResultData = Data.Builder()
                    .putString("worker_response", httpHelper.responseData)
                    .build()
                CrashReporter.getInstance().log("Customer fetch failed, Requested url  : " + httpHelper.url + "   Response code : " + httpHelper.responseStatusCode + "   " + httpHelper.responseData)
                pageCursor = null
                continue
            }

            // A body that isn't valid JSON makes this constructor throw out of doWork.
            val jsonGetUserInfo = JSONObject(httpHelper.responseData)
            if (jsonGetUserInfo.getBoolean("ok")) {
                isSuccess = true
                finalResultData = Data.Builder()
                    .putString("worker_response", "success")
                    .build()
                // A page without "cursor" leaves pageCursor null, so the loop ends after this
                // page.
                pageCursor = if (jsonGetUserInfo.getJSONObject("data").has("cursor")) {
                    jsonGetUserInfo.getJSONObject("data")["cursor"].toString()
                } else {
                    null
                }
                val contactJsonArray = jsonGetUserInfo.getJSONObject("data").getJSONArray("customers")
                var length = contactJsonArray.length()

                collabParser.parseContacts(contactJsonArray.toString(), EntityJDO.ContactType.CUSTOMER, appContext, false)
                // The cursor is saved after the page is parsed, so a later run resumes with the
                // next page. A null is saved after the last page.
                preferences.edit().putString("customer_cursor", pageCursor).apply()

                // Stop paging once the last contact is older than the three-month window
                if (length > 0) {
                    length -= 1
                    // modifiedAt is compared as milliseconds against the cutoff. Once the page's
                    // last contact is older, further pages are skipped.
                    val jsonObject = contactJsonArray[length] as JSONObject
                    val modifiedAt = jsonObject["modifiedAt"] as Long
                    if (time2 > modifiedAt) {
                        // Clearing the cursor makes the next run start again from the first page.
                        preferences.edit().putString("customer_cursor", null).apply()
                        isSuccess = true
                        break
                    }
                }
            } else {
                // An answer that is not ok fails the run the same way.
                finalResultData = Data.Builder()
                    .putString("worker_response", httpHelper.responseData)
                    .build()
                CrashReporter.getInstance().log("Customer fetch failed, Requested url  : " + httpHelper.url + "   Response code : " + httpHelper.responseStatusCode + "   " + httpHelper.responseData)
                pageCursor = null
                continue
            }
            isSuccess = true
        } while (pageCursor != null)

        // The do-while body runs at least once, and each of its branches sets finalResultData, so
        // the !! does not fail on an ordinary exit.
        return when {
            isSuccess -> Result.success(finalResultData!!)
            else -> Result.failure(finalResultData!!)
        }
    }
}
