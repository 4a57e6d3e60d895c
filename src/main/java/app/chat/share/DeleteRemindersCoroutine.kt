/*
 * Deletes the sheet's selected reminder in two server calls and then refreshes the sheet's lists
 * and UI. The outer run shows the progress bar, switches to the IO dispatcher for the requests and
 * list edits, and then returns to the main dispatcher to hide the progress bar and either
 * re-filter or show a toast. It must be started on the main thread because it touches views before
 * the switch. All steps read and change state held by the sheet, so selectedReminder must stay set
 * until the work finishes.
 */
package app.chat.share

import android.view.View
import app.api.ApiRequests
import app.util2.CallDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class DeleteRemindersCoroutine(private val sheet: ReminderBottomSheet) {

    suspend fun run() {
        // The non-null assertion throws NullPointerException if no reminder is selected; the same
        // field is read again on the IO thread.
        val reminder = sheet.selectedReminder!!
        val meta = reminder.meta
        // This unchecked cast needs meta's "data" entry to be a HashMap, else ClassCastException
        // is thrown before any request is sent.
        val dataMap = meta["data"] as HashMap<String, Any>
        sheet.toChatMessage(dataMap)
        sheet.progressBar!!.visibility = View.VISIBLE
        withContext(Dispatchers.IO) {
            DeleteReminderRequest(sheet).run()
        }
    }

    private class DeleteReminderRequest(private val sheet: ReminderBottomSheet) {
        suspend fun run() {
            val token = sheet.preferences.getString("fullAuth_accessToken", "")
            val resp = ApiRequests.deleteScheduleEvent(sheet.selectedReminder!!.id, token)

            // Success needs both HTTP 200 and a true "response" field; a body that is not JSON
            // throws JSONException here instead of reaching the failure branch.
            if (resp.responseStatusCode == 200 && JSONObject(resp.responseData).getBoolean("response")) {
                val updateResp = ApiRequests.updateOrDeleteReminder(
                    sheet.selectedReminder!!.id, "", token
                )
                val updateJson = JSONObject(updateResp.responseData)
                // A missing "ok" key counts as failure, so the three lists stay unchanged and only
                // the toast is shown.
                if (updateJson.has("ok") && updateJson.getBoolean("ok")) {
                    // Remove from all lists
                    sheet.upcomingReminders.remove(sheet.selectedReminder!!)
                    sheet.visibleReminders.remove(sheet.selectedReminder!!)
                    sheet.reminders.remove(sheet.selectedReminder!!)

                    // The lists are already changed on the IO thread before this switch, so the
                    // re-filter below reads the trimmed lists.
                    withContext(Dispatchers.Main) {
                        DeleteSuccessUiCoroutine(sheet).run()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        DeleteFailureUiCoroutine(sheet).run()
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    DeleteFailureUiCoroutine(sheet).run()
                }
            }
        }

        private class DeleteSuccessUiCoroutine(private val sheet: ReminderBottomSheet) {
            suspend fun run() {
                sheet.progressBar!!.visibility = View.GONE
                sheet.reminderEditBottomSheet!!.dismiss()
                val filterText = sheet.reminderType!!.text.toString()
                // The filter is picked by the label's text, e.g. "Due" maps to DUE; any other text
                // skips re-filtering and leaves the visible list stale.
                when (filterText) {
                    "All" -> sheet.filterReminders(ReminderBottomSheet.ReminderFilter.ALL)
                    "Upcoming" -> sheet.filterReminders(ReminderBottomSheet.ReminderFilter.UPCOMMING)
                    "Due" -> sheet.filterReminders(ReminderBottomSheet.ReminderFilter.DUE)
                }
            }
        }

        private class DeleteFailureUiCoroutine(private val sheet: ReminderBottomSheet) {
            suspend fun run() {
                sheet.progressBar!!.visibility = View.GONE
                CallDialogs.showToast(sheet.requireContext(), "Something went wrong")
            }
        }
    }
}
