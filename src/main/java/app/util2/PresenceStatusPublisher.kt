/*
 * Publishes the user's presence status over the WebSocket and mirrors it locally. For any status
 * other than "online", publishStatus first turns the start and end times into a duration phrase.
 * When append is set, it also builds a sentence and Sentry breadcrumbs. Unless the event time
 * equals the stored "invalid_event_time", it then sends the status twice, saves the serialized
 * presence and starts StatusPublishTask with the sentence. The status message is then saved and
 * broadcast as "user_current_status", unless an exception stops the try block first.
 */
package app.util2

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Parcelable
import android.provider.Settings
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.cache.WebSocketManager
import app.util2.SentryReporting.SentryEventBuilder
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.global.AWApplication
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import io.sentry.Breadcrumb
import io.sentry.protocol.Message
import org.json.JSONObject
import java.util.UUID

class PresenceStatusPublisher(private val context: Context) {
    /**
     * Supplies the server time placed in the "time" field of the sent status.
     */
    private val clock: TimeUtils = TimeUtils(context)
    /**
     * Each breadcrumb carries one named value under the "PublishStatus" category.
     */
    private fun buildAttribute(obj: Any?, name: String): Breadcrumb {
        val userAttribute = Breadcrumb()
        userAttribute.category = "PublishStatus"
        userAttribute.setData(name, obj)
        return userAttribute
    }

    fun publishStatus(pJDo: PresenceJDO, append: Boolean) {
        var diff: String? = null
        var calTime: String? = null

        if (pJDo.userStatus != null && pJDo.userStatus != "online") {
            val timeDifference: Float = (pJDo.statusEndsAt - pJDo.statusStartsAt).toFloat()
            val days: Long
            val hours: Long
            val minutes: Long

            // Only a positive span yields a phrase, and the largest unit reached wins, rounded
            // half up. Example: start 0 and end 5400000 give 1.5 hours, which rounds to "2 hours".
            // A span of 45000 ms is under a minute and gives an empty phrase.
            if (pJDo.statusEndsAt - pJDo.statusStartsAt > 0) {
                ChatUtils()

                // Thresholds are one day, one hour and one minute in milliseconds
                if (timeDifference >= 86400000f) {
                    days = Math.round(timeDifference / 86400000f).toLong()
                    diff = if (days == 1L) "1 day" else days.toString() + " days"
                } else if (timeDifference >= 3600000f) {
                    hours = Math.round(timeDifference / 3600000f).toLong()
                    diff = if (hours == 1L) "1 hour" else hours.toString() + " hours"
                } else if (timeDifference >= 60000f) {
                    minutes = Math.round(timeDifference / 60000f).toLong()
                    diff = if (minutes == 1L) "1 minute" else minutes.toString() + " minutes"
                } else {
                    diff = ""
                }
            } else {
                diff = ""
            }
            // An empty phrase adds nothing; otherwise calTime becomes, for example, " for 2
            // hours".
            calTime = if (diff == "") "" else " for $diff"
            val goToStatus = pJDo.message

            // Matching is ordered: an exact "break" first, then any message containing "lunch",
            // then "meeting", and otherwise the message itself capitalized. So a message
            // mentioning both lunch and meeting reads as lunch.
            if (append) {
                if (goToStatus.equals("break", ignoreCase = true)) calTime = "Went on Break$calTime"
                else if (goToStatus.lowercase().contains("lunch")) calTime = "Is in Lunch Break$calTime"
                else if (goToStatus.lowercase().contains("meeting"))
                    calTime = "In a Meeting$calTime"
                else {
                    ChatUtils()
                    calTime = ChatUtils.capitalizeWords(pJDo.message) + calTime
                }

                // The breadcrumbs, message and user are set on the hub from
                // SentryEventBuilder.getHub(), without capturing an event here.
                val attributes = ArrayList<Breadcrumb>()
                attributes.add(buildAttribute(pJDo.statusStartsAt, "START_AT"))
                attributes.add(buildAttribute(pJDo.statusEndsAt, "END_AT"))
                attributes.add(buildAttribute(pJDo.statusDuration, "DURATION"))
                attributes.add(buildAttribute(pJDo.userStatus, "STATUS"))

                val user = Message()
                user.formatted = "PublishStatus"
                SentryEventBuilder.getHub().breadcrumbs = attributes
                SentryEventBuilder.getHub().message = user
                SentryEventBuilder.getHub().setUser(
                    SentryEventBuilder.buildSentryUser(AWApplication.appContext),
                )
            }
        }
        val startTime: Long = pJDo.statusStartsAt
        val endTime: Long = pJDo.statusEndsAt

        try {
            val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            // A stored value of 0 means no invalid time was recorded. An event time equal to the
            // stored one skips sending, saving and the background task. The message save and
            // broadcast below still run.
            if ((preferences.getLong("invalid_event_time", 0) == 0L) || (preferences.getLong("invalid_event_time", 0) != pJDo.eventTime)) {
                val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                val deviceJSON = JSONObject()
                deviceJSON.put("id", androidId)
                deviceJSON.put("type", "android")

                val statusJSON = JSONObject()
                statusJSON.put("eventTime", pJDo.eventTime)
                statusJSON.put("userStatus", pJDo.userStatus)
                statusJSON.put("msg", pJDo.message)
                statusJSON.put("time", clock.serverTime)
                statusJSON.put("startAt", startTime)
                statusJSON.put("device", deviceJSON)

                // The duration is sent only for non-online statuses, and v2enabled only when true;
                // receiveCalls is always present.
                if (!"online".equals(pJDo.userStatus, ignoreCase = true)) {
                    statusJSON.put("duration", pJDo.statusDuration)
                }
                if (pJDo.isV2Enabled) {
                    statusJSON.put("v2enabled", pJDo.isV2Enabled);
                }
                statusJSON.put("receiveCalls", pJDo.isTakingCall)

                if (!TextUtils.isEmpty(null)) statusJSON.put("desc", null)

                // The stored location JSON becomes geoData, defaulting to an empty object. An
                // unparsable value throws and skips everything left in the try, including the
                // broadcast.
                val locationObj = preferences.getString("location", "{}")
                statusJSON.put("geoData", JSONObject(locationObj))

                val dataJSON = JSONObject()
                dataJSON.put("status", statusJSON)

                val messageJSON = JSONObject()
                messageJSON.put("type", "presence")
                messageJSON.put("data", dataJSON)
                messageJSON.put("channel", "presence/" + preferences.getString("account_id", "") + "/user") // "presence/" + ACCOUNT_ID + "/user"

                // The first copy asks for a server acknowledgement and a webhook, with a fresh
                // random id.
                val metaDataJSON = JSONObject()
                metaDataJSON.put("id", UUID.randomUUID().toString())
                metaDataJSON.put("needServerAck", true)
                metaDataJSON.put("triggerWebHook", true)
                messageJSON.put("meta", metaDataJSON)

                WebSocketManager.getInstance(WebSocketManager.context).send(messageJSON.toString(), false)

                // Same message again on the user's own channel, without server ack
                val unsecureJSON = JSONObject(messageJSON.toString())
                // The first message was already serialized when sent, so reusing metaDataJSON here
                // affects only the copy. The new UUID keeps the two message ids distinct.
                unsecureJSON.remove("meta")
                metaDataJSON.put("id", UUID.randomUUID().toString())
                metaDataJSON.put("needServerAck", false)
                metaDataJSON.put("triggerWebHook", true)
                unsecureJSON.put("meta", metaDataJSON)
                unsecureJSON.put("channel", "presence/" + preferences.getString("account_id", "") + "/user/" + preferences.getString("id", ""))
                WebSocketManager.getInstance(WebSocketManager.context).send(unsecureJSON.toString(), false)
                context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit().putString("presence_jdo", ObjectMapper().writeValueAsString(pJDo)).apply()
                // calTime stays null for online or missing statuses, so the task runs only for
                // other statuses with append set.
                if (append && calTime != null) {
                    StatusPublishTask(context, calTime).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
            // This is written with commit, so the message is on disk before the broadcast goes
            // out; the presence above uses apply.
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit().putString("user_status_message", pJDo.message).commit()

            val intent = Intent()
            intent.action = "user_current_status"
            intent.putExtra("status_update", pJDo as Parcelable)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        } catch (ex: Exception) {
            SentryEventBuilder.reportException(ex)
            ex.printStackTrace()
        }
    }
}
