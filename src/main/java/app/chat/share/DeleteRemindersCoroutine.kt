package app.chat.share

import android.view.View
import app.util2.CallDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class DeleteRemindersCoroutine(private val sheet: ReminderBottomSheet) {

    suspend fun run() {
        val reminder = sheet.mFutureReminderJdoSelected
        val meta = reminder.meta
        // Unchecked cast: this throws if "data" is missing or not a HashMap. Key and value types
        // are not verified here.
        val dataMap = meta["data"] as HashMap<String, Any>
        sheet.buildMessageFromMap(dataMap)
        // This touches a view before switching to IO, so run must be called on the main thread.
        sheet.mReminderProgress.visibility = View.VISIBLE
        withContext(Dispatchers.IO) {
            DeleteReminderRequest(sheet).run()
        }
    }

    private class DeleteReminderRequest(private val sheet: ReminderBottomSheet) {
        suspend fun run() {
            val token = sheet.preferences.getString("fullAuth_accessToken", "")
            val resp = sheet.mAwApi.deleteScheduleEvent(sheet.mFutureReminderJdoSelected.id, token)

            // The reminder is only updated after the schedule event delete returns 200 with
            // "response" true. Any other result takes the failure path.
            if (resp.responseStatusCode == 200 && JSONObject(resp.responseData).getBoolean("response")) {
                val updateResp = sheet.mAwApi.updateOrDeleteReminder(
                    sheet.mFutureReminderJdoSelected.id, "", token
                )
                val updateJson = JSONObject(updateResp.responseData)
                // The lists are pruned only when both calls succeed. The removal happens on the IO
                // thread, before the UI switch.
                if (updateJson.has("ok") && updateJson.getBoolean("ok")) {
                    // Remove from all lists
                    sheet.upcomingReminders.remove(sheet.mFutureReminderJdoSelected)
                    sheet.visibleReminders.remove(sheet.mFutureReminderJdoSelected)
                    sheet.reminders.remove(sheet.mFutureReminderJdoSelected)

                    withContext(Dispatchers.Main) {
                        DeleteSuccessUiCoroutine(sheet).run()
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
                sheet.mReminderProgress.visibility = View.GONE
                sheet.mReminderEditBottomSheet.dismiss()
                val filterText = sheet.mReminderType.text.toString()
                // The current filter is re-applied from the label text. A label other than these
                // three leaves the list as it was.
                when (filterText) {
                    "All" -> sheet.applyFilter(ReminderBottomSheet.ReminderFilter.ALL)
                    "Upcoming" -> sheet.applyFilter(ReminderBottomSheet.ReminderFilter.UPCOMMING)
                    "Due" -> sheet.applyFilter(ReminderBottomSheet.ReminderFilter.DUE)
                }
            }
        }

        private class DeleteFailureUiCoroutine(private val sheet: ReminderBottomSheet) {
            suspend fun run() {
                sheet.mReminderProgress.visibility = View.GONE
                CallDialogs.showToast(sheet.requireContext(), "Something went wrong")
            }
        }
    }
}
