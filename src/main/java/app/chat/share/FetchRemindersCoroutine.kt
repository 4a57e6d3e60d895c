/*
 * Loads the pending reminders for the sheet's conversation and shows them. The outer run opens a
 * "Please wait" dialog and stores it on the sheet, then the request runs on the IO dispatcher. It
 * calls the account-messages endpoint with the token, account, status and context. Jackson parses
 * the reminders array and appends it to the sheet's lists. The main dispatcher then dismisses the
 * stored dialog and, on success, applies the ALL filter.
 */
package app.chat.share

import app.api.ApiRequests
import app.auth.ColorIntentHelpers
import com.dalsanix.anywhereworks.`object`.EntityJDO
import app.util2.CallDialogs
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class FetchRemindersCoroutine(private val sheet: ReminderBottomSheet) {

    suspend fun run() {
        // Stored on the sheet so that either UI class below can dismiss it after the request.
        sheet.activeDialog = CallDialogs.showMessageDialog(sheet.requireContext(), "Please wait")
        withContext(Dispatchers.IO) {
            FetchRemindersRequest(sheet).run()
        }
    }

    private class FetchRemindersRequest(private val sheet: ReminderBottomSheet) {
        suspend fun run() {
            val token = sheet.preferences.getString("fullAuth_accessToken", "")
            val accountId = sheet.preferences.getString("account_id", "")
            val status = 1 // PENDING: reminders not yet due (AppUtils.uploadStatusName)
            val contextTypeName =
                ColorIntentHelpers.customerTypeName(
                    // 1 DIRECT, 2 CUSTOMER, 3 STREAM: the kind of conversation the sheet belongs to
                    if (sheet.entity.type == EntityJDO.EntityType.COLLAB) 3
                    else if (sheet.entity.userType == EntityJDO.ContactType.CUSTOMER) 2 else 1)
            // The entity id scopes the query to this one conversation.
            val contextId = sheet.entity.id

            val resp = ApiRequests.getAccountMessages(
                token, accountId, status, contextTypeName, contextId
            )
            // Any status other than 200 only closes the dialog, with no message to the user.
            if (resp.responseStatusCode == 200) {
                val json = JSONObject(resp.responseData)
                val data = json.getJSONObject("data")
                val remindersJson = data.getJSONArray("reminders")
                val mapper = ObjectMapper()

                // Jackson needs the TypeReference subclass to keep the List element type, which
                // erasure would lose at run time.
                val remindersList =
                    mapper.readValue<List<ReminderJDO>>(remindersJson.toString(),
                        ReminderListTypeReference()
                    )

                // Results are appended without clearing, so a second fetch duplicates entries in
                // upcomingReminders and reminders; visibleReminders alone is rebuilt from
                // reminders.
                sheet.upcomingReminders.addAll(remindersList)
                sheet.reminders.addAll(remindersList)
                sheet.visibleReminders.clear()
                sheet.visibleReminders.addAll(sheet.reminders)

                withContext(Dispatchers.Main) {
                    FetchSuccessUiCoroutine(sheet).run()
                }
            } else {
                withContext(Dispatchers.Main) {
                    FetchFailureUiCoroutine(sheet).run()
                }
            }
        }

        class ReminderListTypeReference : TypeReference<List<ReminderJDO>>()

        private class FetchSuccessUiCoroutine(private val sheet: ReminderBottomSheet) {
            suspend fun run() {
                sheet.activeDialog?.dismiss()
                // A successful fetch always resets the view to the ALL filter, whatever filter was
                // shown before.
                sheet.filterReminders(ReminderBottomSheet.ReminderFilter.ALL)
            }
        }

        private class FetchFailureUiCoroutine(private val sheet: ReminderBottomSheet) {
            suspend fun run() {
                sheet.activeDialog?.dismiss()
            }
        }
    }
}
