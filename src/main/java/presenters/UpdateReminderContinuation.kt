/*
 * Attaches a calendar event to an existing reminder and then refreshes the chat. update creates
 * the event on the IO dispatcher, then writes the returned event id onto the reminder, keeping the
 * outcome in two Ref holders that outlive the block. Back on the caller's context it marks the
 * message when that write succeeded and posts the reminder response through the presenter.
 */
package presenters

import app.api.ApiRequests
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.database.ChatMessageDao
import com.dalsanix.anywhereworks.`object`.ChatMessageJDO
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class UpdateReminderContinuation(
    private val presenter: ReminderFragmentPresenter,
    private val message: ChatMessageJDO,
    private val eventJson: JSONObject,
    private val userType: String,
    private val reminderId: String
) {

    suspend fun update() {
        // Both start as failure values, false and empty, which is what the code below sees if the
        // event call fails or anything throws.
        val keyBool = Ref.BooleanRef()
        val post = Ref.ObjectRef<String>()
        post.element = ""

        val apiRequests = ApiRequests()
        // Creates the calendar event, then attaches its id to the reminder
        withContext(Dispatchers.IO) {
            try {
                val time = eventJson.getLong("time")
                val eventReq =
                    presenter.buildCalendarEventJson(false, time, userType, message, reminderId)
                val token =
                    presenter.preferences
                        .getString("fullAuth_accessToken", "")
                val helper =
                    ApiRequests.createScheduleEvent(eventReq, token)
                if (helper.responseStatusCode == 200 &&
                    JSONObject(helper.responseData)
                        .getBoolean("response")
                ) {
                    val eventSet = JSONObject()
                    val dataArray =
                        JSONObject(helper.responseData)
                            .get("data") as JSONArray
                    // The id of the first element of data becomes the eventId sent in the reminder
                    // update body.
                    val dataObj = dataArray[0] as JSONObject
                    eventSet.put("eventId", dataObj["id"])

                    val update = ApiRequests.updateOrDeleteReminder(
                        reminderId,
                        eventSet.toString(),
                        presenter.preferences
                            .getString("fullAuth_accessToken", "")
                    )
                    presenter.logPresenterState()
                    update.responseData
                    keyBool.element =
                        update.responseStatusCode == 200 &&
                                JSONObject(update.responseData)
                                    .getBoolean("ok")
                    post.element = update.responseData
                }
            } catch (e: Exception) {
                SentryReporting.logException(e)
                e.printStackTrace()
            }
        }

        // smsMode is checked first, so an SMS-mode contact still yields "SMS"; non-contact
        // entities fall to "COLLAB".
        val type = when {
            presenter.smsMode -> "SMS"
            presenter.mEntity.type ==
                    EntityJDO.EntityType.CONTACT -> "Direct"
            else -> "COLLAB"
        }

        // On success the message is marked in the DAO and flagged before refreshMessage; the
        // context must be a ChatActivity, or the cast throws.
        if (keyBool.element) {
            ChatMessageDao(presenter.context)
                .setMarked(message.messageID, true)
            message.isReminderMessage = true
            (presenter.context as ChatActivity)
                .refreshMessage(message)
        }
        // Runs on every path, so a failed update still posts, with an empty string when no
        // reminder response was read.
        presenter.postMessage(post.element, type, true)
    }
}
