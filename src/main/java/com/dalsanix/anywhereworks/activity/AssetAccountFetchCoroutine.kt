/*
 * Loads an asset's receptionist note while a loading dialog shows, runs the request on the IO
 * dispatcher, then fills the activity's fields and views from the JSON reply. The inner class
 * makes the request and returns its HttpHelper through a shared Ref.ObjectRef, which run reads
 * after withContext returns. A non-200 status or any non-cancellation exception finishes the
 * activity with a toast, and the dialog is dismissed in every case.
 */
package com.dalsanix.anywhereworks.activity

import android.view.View
import com.dalsanix.anywhereworks.http.HttpHelper
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.util2.CallDialogs

class AssetAccountFetchCoroutine(
    private val activity: NoteToReceptionistActivity,
    private val assetId: String,
    private val accountId: String
) {

    suspend fun run() {
        val loadingDialog = CallDialogs.showMessageDialog(activity.context!!, "Loading")
        try {
        // The holder is written on the IO thread and read here only after withContext resumes.
        val result = Ref.ObjectRef<HttpHelper?>()
        withContext(Dispatchers.IO) {
            AssetAccountRequestCoroutine(result, activity, assetId, accountId).run()
        }

        val http = result.element
        if (http!!.responseStatusCode == 200) {
            val json = JSONObject(http.responseData)
            // When success is true, the note view is shown with the stored instruction and expiry;
            // when it is false, only the edit layout is revealed.
            if (json.getBoolean("success")) {
                activity.isEditing = true
                activity.activityBinding!!.editLayout.visibility = View.GONE
                activity.activityBinding!!.noteLayout.visibility = View.VISIBLE
                activity.activityBinding!!.noteText.setText(json.getString("instruction"))
                // endTime is read as epoch milliseconds and copied into the calendar, and the
                // selected time, month and day are taken from it.
                activity.calendarCurrentDate.timeInMillis = json.getLong("endTime")
                activity.selectedTimeMillis = activity.calendarCurrentDate.timeInMillis
                activity.calendarCurrentDate.get(Calendar.YEAR)
                activity.selectedMonth = activity.calendarCurrentDate.get(Calendar.MONTH)
                activity.selectedDay = activity.calendarCurrentDate.get(Calendar.DAY_OF_MONTH)
                // The formatter's lowercase markers are uppercased, so "5:30 pm" becomes "5:30
                // PM".
                activity.activityBinding!!.expiryLabel.text = "Expires on: " +
                    activity.getDateTimeFormat().format(activity.calendarCurrentDate.timeInMillis)
                        .replace("am", "AM")
                        .replace("pm", "PM")
            } else {
                activity.activityBinding!!.editLayout.visibility = View.VISIBLE
            }
        } else {
            activity.finish()
            CallDialogs.showToast(activity.context!!, "Something went wrong")
        }
        } catch (e: Exception) {
            // Cancellation is rethrown so it still propagates, and the finally block still
            // dismisses the dialog.
            if (e is CancellationException) throw e
            activity.finish()
            CallDialogs.showToast(activity.context!!, "Something went wrong")
        } finally {
            loadingDialog.dismiss()
        }
    }

    class AssetAccountRequestCoroutine(
        private val resultRef: Ref.ObjectRef<HttpHelper?>,
        private val activity: NoteToReceptionistActivity,
        private val assetId: String,
        private val accountId: String
    ) {
        suspend fun run() {
            val token = activity.preferences!!.getString("fullAuth_accessToken", "")
            var http: HttpHelper? = null
            if (token != null) {
                http = activity.viewModel!!.fetchAssetAccount(assetId, accountId, token)
            }
            // If the token is null, http stays null and the !! throws, which run's catch turns
            // into finish plus a toast.
            resultRef.element = http!!
        }
    }
}
