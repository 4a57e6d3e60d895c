/*
 * Turns reminder data into the forms the app uses, and drives the server calls that complete,
 * delete, fetch and snooze a reminder. getInstance must run before any instance method or
 * openInteraction, because it sets the shared context, preferences and base headers those read.
 * Each network method launches a coroutine on the main dispatcher and does its blocking calls on
 * the IO dispatcher. Results go out through LiveData: statusData for deletion, reminderJdoData for
 * fetches and reminderLiveData for completing and snoozing. markAsDone and snoozeReminder read the
 * nested "ref" and "data" maps of the meta that convertReminder builds.
 */
package app.util2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import app.api.ApiRequests
import app.api.constant.ApiEndpoints
import app.service.ReminderRetroServices
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("unused")
class ReminderHelper {

    /**
     * Process-wide state shared by every caller. The lateinit fields throw
     * UninitializedPropertyAccessException if read before the first getInstance has run
     * initialize.
     */
    companion object {
        /**
         * Opened by initialize from the private preferences file named after the package. It
         * supplies the access token, the user, account and brand ids, and the time zone read by
         * the request builders.
         */
        lateinit var preferences: SharedPreferences
        /**
         * Replaced on every getInstance call. openInteraction casts it to Activity, so a
         * non-Activity context makes that cast throw, and the catch there swallows it.
         */
        private lateinit var context: Context

        /**
         * Volatile, so the unlocked first read in getInstance sees an instance that another thread
         * published inside the lock.
         */
        @Volatile
        private var instance: ReminderHelper? = null
        /**
         * Base headers. currentHeaders copies them rather than editing them, so this map keeps the
         * token read at first initialization.
         */
        private lateinit var headers: HashMap<String, String>

        /**
         * Opens the interaction detail screen for the reminder's "ref.typeId". For example, meta
         * {"ref":{"typeId":"42"}} starts MessageDetailActivityNew with interactionID "42". A
         * missing "ref" or "typeId" throws JSONException, and an empty typeId opens nothing.
         */
        fun openInteraction(pChatMessageJDO: ReminderJDO) {
            try {
                val jsonObject = JSONObject(pChatMessageJDO.meta)
                val refObject = jsonObject.getJSONObject("ref")
                val interactionId = refObject.getString("typeId")
                if (interactionId.isNotEmpty()) {
                    val msgIntent = Intent(context, MessageDetailActivityNew::class.java)
                    msgIntent.putExtra("interactionID", interactionId)
                    msgIntent.putExtra("source_activity", "ChatActivity")
                    (context as Activity).startActivity(msgIntent)
                    (context as Activity).overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_animation)
                }
            } catch (e: Exception) {
                // Every failure ends here with only a stack trace, so the caller gets no signal
                // that nothing opened.
                e.printStackTrace()
            }

        }

        /**
         * Copies a data_model reminder into the object ReminderJDO and rebuilds reminderMeta as
         * nested maps. The result holds "timezone", "ref" {type, typeId} and "data" {msg, msgType,
         * senderId, convType, id, createdAt, modifiedAt}. A null reminderMeta gives an empty map,
         * and a null ref or metadata leaves out its key.
         */
        fun convertReminder(reminder: com.dalsanix.anywhereworks.data_model.ReminderJDO, pEntityJDO: EntityJDO): ReminderJDO {
            val reminderMeta = reminder.reminderMeta
            val map = HashMap<String, Any?>()
            if (reminderMeta != null) {
                try {
                    map["timezone"] = reminderMeta.timeZone
                    if (reminderMeta.ref != null) {
                        val refMap = HashMap<String, Any?>()
                        refMap["type"] = reminderMeta.ref.type
                        // The source field keeps its own spelling, but it is stored under
                        // "typeId", the key that openInteraction, markAsDone and snoozeReminder
                        // look up.
                        refMap["typeId"] = reminderMeta.ref.typdId
                        map["ref"] = refMap
                    }
                    if (reminderMeta.metadata != null) {
                        val dataMap = HashMap<String, Any?>()
                        dataMap["msg"] = reminderMeta.metadata.msg
                        dataMap["msgType"] = reminderMeta.metadata.msgType
                        dataMap["senderId"] = reminderMeta.metadata.senderId
                        dataMap["convType"] = reminderMeta.metadata.convType
                        dataMap["id"] = reminderMeta.metadata.id
                        // The dates are renamed here from createdDate and modifiedDate to
                        // createdAt and modifiedAt.
                        dataMap["createdAt"] = reminderMeta.metadata.createdDate
                        dataMap["modifiedAt"] = reminderMeta.metadata.modifiedDate
                        map["data"] = dataMap
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // A null note becomes an empty string. The seventh argument is always 0L and the last
            // is always false, whatever the source holds.
            return ReminderJDO(
                reminder.accountId,
                reminder.context, reminder.note ?: "", reminder.contextId, reminder.createdDate,
                reminder.id, 0L, reminder.time, map, reminder.modifiedDate, reminder.sourceType, reminder.status, reminder.userId, pEntityJDO, false
            )
        }

        /**
         * Returns true only when s is JSON whose "reminder" object has a "status" equal to SENT,
         * ignoring case. {"reminder":{"status":"sent"}} gives true. Null, blank or unparsable text
         * gives false, and so does a "reminder" value that is not an object, because getJSONObject
         * throws JSONException and the catch absorbs it.
         */
        fun isReminderSent(s: String?): Boolean {
            var result = false
            if (s != null) {
                // Trimming drops every character up to and including a space, so text made only of
                // whitespace or control characters counts as blank.
                if (!(s.trim { it <= ' ' }.equals("", ignoreCase = true))) {
                    try {
                        val jsonObject = JSONObject(s)
                        if (jsonObject.has("reminder")) {
                            val reminder = jsonObject.getJSONObject("reminder")
                            if (reminder != null) {
                                if (reminder.has("status")) {
                                    val status = reminder.getString("status")
                                    result = status.equals("SENT", ignoreCase = true)
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            return result
        }

        /**
         * Runs once, under the lock in getInstance, and uses the context that getInstance assigned
         * just before it.
         */
        private fun initialize() {
            preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            headers = HashMap()
            headers["Content-Type"] = "application/json"
            // The headers are built once per process. markReminderDone and fetchReminderId replace
            // this token with the current one on every call, and markAsDone and snoozeReminder read
            // the token from preferences on every call too.
            headers["Authorization"] =   "Bearer ${preferences.getString("fullAuth_accessToken", "")!!}"
        }

        /**
         * Only the first call builds the headers. Every call stores its context, so toasts and
         * intents use the screen that asked last.
         */
        fun getInstance(pContext: Context): ReminderHelper {
            context = pContext
            return instance ?: synchronized(this) {
                instance ?: ReminderHelper().also {
                    initialize()
                    instance = it
                }
            }
        }
    }

    /**
     * Each post is a new map with one entry. The key is true on success and false on failure, and
     * the value is the caller's statusKey, so an observer can tell which request finished.
     */
    private val statusLiveData = MutableLiveData<HashMap<Boolean, String>>()
    val statusData: MutableLiveData<HashMap<Boolean, String>> = statusLiveData
    /**
     * Set on the main thread to the reminder after a successful complete or snooze. It is set to
     * null on every snooze failure. Failures in markAsDone leave it unchanged.
     */
    val reminderLiveData = MutableLiveData<ReminderJDO>()
    /**
     * Receives the fetched reminder, or null when the request fails or the body is missing.
     */
    private val reminderJdoLiveData = MutableLiveData<com.dalsanix.anywhereworks.data_model.ReminderJDO>()
    val reminderJdoData: MutableLiveData<com.dalsanix.anywhereworks.data_model.ReminderJDO> = reminderJdoLiveData

    /**
     * Copies the base headers so the shared map is never changed, and re-reads the token on each
     * call. A missing token gives "Bearer ".
     */
    private fun currentHeaders(): HashMap<String, String> {
        val fresh = HashMap(headers)
        fresh["Authorization"] = "Bearer ${preferences.getString("fullAuth_accessToken", "")!!}"
        return fresh
    }

    /**
     * Asks deleteReminderById to drop the reminder with action "EVENT" and key pReminderId. A
     * non-2xx response and any thrown exception both post false with the same statusKey.
     */
    fun markReminderDone(pReminderId: String, statusKey: String) {
        CoroutineScope(Dispatchers.Main).launch {
            val response = HashMap<Boolean, String>()
            try{
                withContext(Dispatchers.IO) {
                    val api = ReminderRetroServices.create()
                    val param = HashMap<String, String>()
                    param["action"] = "EVENT"
                    param["key"] = pReminderId

                    // execute() blocks until the response arrives, which is why the call runs
                    // inside the IO context.
                    val apiResponse = api.deleteReminderById(currentHeaders(), param).execute()
                    if (apiResponse.isSuccessful) {

                        response[true] = statusKey
                        statusLiveData.postValue(response)
                    } else {
                        response[false] = statusKey
                        statusLiveData.postValue(response)

                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
                response[false] = statusKey
                statusLiveData.postValue(response)

            }
        }
    }

    /**
     * Loads one reminder by id through the authenticated service. When the body's ok flag is set,
     * it posts reminderData.reminderJDO, or null if that is absent.
     */
    fun fetchReminderId(reminderId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            try{
                withContext(Dispatchers.IO){
                    val api = ReminderRetroServices.createAuthenticated()
                    val response = api.fetchReminderId(reminderId, currentHeaders()).execute()
                    if(response.isSuccessful && response.body() != null){
                        // The body is cast to the response type. A body of another type throws
                        // ClassCastException, which the catch turns into a posted null.
                        val jdo = response.body() as com.dalsanix.anywhereworks.data_model.ReminderRetroResponseJDO
                        if(jdo.ok){
                            val pJdo = jdo.reminderData
                            if(pJdo != null && pJdo.reminderJDO != null){
                                reminderJdoLiveData.postValue(pJdo.reminderJDO)
                            }else{
                                reminderJdoLiveData.postValue(null)
                            }
                        }
                    }else{
                        reminderJdoLiveData.postValue(null)
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
                reminderJdoLiveData.postValue(null)

            }
        }
    }

    /**
     * Closes the reminder with two calls in order. updateSchedule sends the buildCompleteBody
     * request, and only a 200 or 201 from it leads to moveReminder with "complete". The toast and
     * LiveData update follow only when that second call also returns 200 or 201.
     */
    fun markAsDone(pReminderJdo: ReminderJDO) {

        CoroutineScope(Dispatchers.Main).launch {
            val apiRequests = ApiRequests()

            try{
            withContext(Dispatchers.IO){
                val completeReq = buildCompleteBody(pReminderJdo, pReminderJdo.id)
                val completeResponse =   ApiRequests.updateSchedule(completeReq, preferences.getString("fullAuth_accessToken", ""))

                // A non-2xx answer from the first call ends the method with no toast and no
                // LiveData change.
                if(completeResponse.responseStatusCode == 200||completeResponse.responseStatusCode == 201){

                    // The meta must hold a "ref" map whose "type" is a String. Otherwise the !! or
                    // the cast throws, and the outer catch only prints it.
                    val refObj = (pReminderJdo.meta["ref"] as HashMap<String, Any?>?)!!
                    val snoozeObj = JSONObject()
                    snoozeObj.put("refType", refObj["type"] as String)
                    snoozeObj.put("context", pReminderJdo.context)
                    val snoozeEventResponse = ApiRequests.moveReminder(preferences.getString("fullAuth_accessToken", ""), snoozeObj.toString(),
                        pReminderJdo.id, "complete")

                    if(snoozeEventResponse.responseStatusCode == 200||snoozeEventResponse.responseStatusCode == 201){
                        // LiveData.value may only be set on the main thread, hence the switch back
                        // from IO.
                        withContext(Dispatchers.Main) {
                            CallDialogs.showToast(context, "Reminder Completed")
                            reminderLiveData.value = pReminderJdo
                        }
                        val jsonResponseBody = snoozeEventResponse.responseData

                    }else{
                        withContext(Dispatchers.Main) {
                            CallDialogs.showToast(context, "Something went wrong")
                        }
                    }
                    val jsonResponseBody = completeResponse.responseData
                }
            }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    // Request body that closes the reminder for the current user and keeps its message meta.
    private fun buildCompleteBody(reminder: ReminderJDO, reminderId: String): String {
        // For example, a stored id of "u7" produces a queryableMeta status of "u7_CLOSED". The
        // whole reminder meta is sent as metaData.msgMeta.
        val finalResponse = JSONObject()
        try {
            finalResponse.put("brand", preferences.getString("brand_id", ""))
            finalResponse.put("merchant", preferences.getString("account_id", ""))

            val dataObj = JSONObject()
            val ids = JSONArray()
            ids.put(reminderId)
            // The ids array always holds exactly one id, the one passed in.
            dataObj.put("ids", ids)

            val jsonArray = JSONArray()

            val queryJson = JSONObject()
            queryJson.put("op", "replace")
            queryJson.put("path", "queryableMeta")

            val statusJson = JSONObject()
            statusJson.put("status", preferences.getString("id", "") + "_" + "CLOSED")
            queryJson.put("value", statusJson)
            jsonArray.put(queryJson)

            val metaJsonObj = JSONObject()
            metaJsonObj.put("op", "replace")
            metaJsonObj.put("path", "metaData")

            val msgObj = JSONObject()
            // JSONObject(Map) converts the nested ref and data maps into nested JSON objects.
            msgObj.put("msgMeta", JSONObject(reminder.meta))

            metaJsonObj.put("value", msgObj)
            jsonArray.put(metaJsonObj)

            dataObj.put("data", jsonArray)

            finalResponse.put("data", dataObj)
        } catch (e1: JSONException) {
            e1.printStackTrace()
        }
        return finalResponse.toString()
    }

    // Request body of the "EVENT_UPDATE" action that reschedules the reminder event.
    private fun buildEventBody(startTime: Long, reminder: ReminderJDO, msgId: String?, msgType: String?, createdAt: Long): String {
        // The result has brand, merchant, action "EVENT_UPDATE" and a one-element data array with
        // the event. That event is scheduled at startTime for the current user as provider and the
        // reminder's contextId as consumer.
        val finalResponse = JSONObject()
        finalResponse.put("brand", preferences.getString("brand_id", ""))
        finalResponse.put("merchant", preferences.getString("account_id", ""))
        finalResponse.put("action", "EVENT_UPDATE")

        val arrayApiData = JSONArray()
        val reminderObj = JSONObject()
        // An empty reminder id leaves out "id". reminderMsgData still carries the empty value.
        if (reminder.id.isNotEmpty()) {
            reminderObj.put("id", reminder.id)
        }
        reminderObj.put("calendar", preferences.getString("account_id", ""))
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
        // startTime is formatted in the device's default time zone, with that zone's offset
        // appended.
        reminderObj.put("startDateTime", dateFormat.format(startTime))

        val providerArray = JSONArray()
        providerArray.put(preferences.getString("id", ""))
        reminderObj.put("provider", providerArray)

        val consumerArray = JSONArray()
        consumerArray.put(reminder.contextId)
        reminderObj.put("consumer", consumerArray)

        reminderObj.put("type", "REMINDER")

        val metaDataObj = JSONObject()
        val webhookObj = JSONObject()
        webhookObj.put("url", ApiEndpoints.reminderListenerUrl)
        metaDataObj.put("webhook", webhookObj)

        val reminderMsgObj = JSONObject()
        reminderMsgObj.put("reminderId", reminder.id)
        reminderMsgObj.put("msgId", msgId)
        reminderMsgObj.put("convType", "direct")
        metaDataObj.put("reminderMsgData", reminderMsgObj)

        val messageMetaObject = JSONObject()
        try {
            val refJsonObject = JSONObject()
            refJsonObject.put("type", msgType)
            refJsonObject.put("typeId", msgId)

            // The meta "data" map supplies convId and the message text. If it is null, the cast
            // throws and the catch below runs.
            val jsonObject = JSONObject(reminder.meta[("data")] as HashMap<String, Any?>)

            val dataMsgObj = JSONObject()
            dataMsgObj.put("convType", "")
            dataMsgObj.put("status", reminder.status)
            dataMsgObj.put("id", msgId)
            dataMsgObj.put("msgType", msgType)
            dataMsgObj.put("convId", jsonObject.optString("convId"))
            dataMsgObj.put("createdAt", createdAt)
            dataMsgObj.put("senderId", reminder.userId)
            // A file transfer sends an empty msg. Otherwise the text comes from "message" when
            // msgType is exactly "INTERACTION", and from "msg" in every other case.
            if (msgType!!.equals(other = "file-transfer", ignoreCase = true)) {
                dataMsgObj.put("msgMeta", JSONObject(reminder.meta))
                dataMsgObj.put("msg", "")
            } else {
                dataMsgObj.put("msgMeta", JSONObject(reminder.meta))

                dataMsgObj.put("msg", if (msgType == "INTERACTION") jsonObject.getString("message") else jsonObject.getString("msg")
                )

            }


            val metaObject = JSONObject()
            metaObject.put("timezone", preferences.getString("time_zone", ""))
            metaObject.put("ref", refJsonObject)
            metaObject.put("data", dataMsgObj)

            // These puts come after every lookup in this block. A throw anywhere above, such as a
            // null msgType or a missing "message" or "msg", leaves msgMeta as an empty
            // object.
            messageMetaObject.put("userId", preferences.getString("id", ""))
            messageMetaObject.put("acctId", reminder.acctId)
            // This check ignores case, unlike the exact match above. So "interaction" gets srcType
            // INBOUND but reads its text from "msg".
            if (msgType.equals("INTERACTION", ignoreCase = true)) {
                messageMetaObject.put("srcType", "INBOUND")
            } else {
                messageMetaObject.put("srcType", "CONNECT")
            }
            messageMetaObject.put("context", "")
            messageMetaObject.put("contextId", reminder.contextId)
            messageMetaObject.put("note", reminder.note)
            messageMetaObject.put("meta", metaObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This sits outside the try, so msgMeta is always present, possibly as an empty object.
        metaDataObj.put("msgMeta", messageMetaObject)
        reminderObj.put("metaData", metaDataObj)
        reminderObj.put("notes", reminder.note)

        arrayApiData.put(reminderObj)

        finalResponse.put("data", arrayApiData)

        return finalResponse.toString()
    }


    /**
     * Reschedules the reminder to time. It first creates a schedule event from buildEventBody and
     * needs a 200 whose body has "response" true. It then calls moveReminder with "snooze" and
     * needs a 200 whose body has "ok" true. Unlike markAsDone, a 201 counts as failure here. Every
     * other outcome shows a toast and posts null.
     */
    fun snoozeReminder(reminder: ReminderJDO, time: Long, entity: EntityJDO, createdAt : Long) {

        CoroutineScope(Dispatchers.Main).launch {
            val apiRequests = ApiRequests()

            withContext(Dispatchers.IO){

                try {
                    val refObj = (reminder.meta["ref"] as HashMap<String, Any?>?)!!
                    // This is the default when the meta "data" map has no "msgType" key.
                    var msgType = "INTERACTION"
                    val jsonObject = JSONObject(reminder.meta[("data")] as HashMap<String, Any?>)
                    if (jsonObject.has("msgType")) {
                        msgType = jsonObject.getString("msgType")
                    }

                    // The ref's typeId is used as the message id in the event body. It must be a
                    // String, or the cast throws into the catch below.
                    val msgId = refObj["typeId"] as String

                    val scheduleJson = JSONObject()
                    scheduleJson.put("refType", refObj["type"])
                    scheduleJson.put("refTypeId", msgId)
                    scheduleJson.put("context", reminder.context)
                    scheduleJson.put("time", time)


                    val reminderId = reminder.id
                    val scheduleReq = buildEventBody(time, reminder, msgId, msgType, createdAt)
                    val scheduleResponse = ApiRequests.createScheduleEvent(scheduleReq, preferences.getString("fullAuth_accessToken", ""))

                    if (scheduleResponse.responseStatusCode == 200) {

                        val jsonResponseBody = scheduleResponse.responseData
                        // A body that is not JSON, or that lacks a boolean "response", throws and
                        // reaches the catch below.
                        val `object` = JSONObject(jsonResponseBody)
                        if (`object`.getBoolean("response")) {

                            val snoozeObj = JSONObject()
                            snoozeObj.put("refType", refObj["type"])
                            snoozeObj.put("context", reminder.context)

                            val snoozeResponse = ApiRequests.moveReminder(preferences.getString("fullAuth_accessToken", ""),
                                snoozeObj.toString(), reminderId, "snooze"
                            )

                            if (snoozeResponse.responseStatusCode == 200) {
                                val bodyResponse = snoozeResponse.responseData
                                // Same rule for the move call: an unparsable body or a missing
                                // "ok" goes to the catch.
                                if (JSONObject(bodyResponse).getBoolean("ok")) {
                                    withContext(Dispatchers.Main) {
                                        CallDialogs.showToast(context, "Reminder Snoozed")
                                        reminderLiveData.value = reminder
                                        reminderLiveData.value.toString()
                                    }
                                } else {
                                    withContext(Dispatchers.Main) {
                                        CallDialogs.showToast(context, "Something went wrong")
                                        reminderLiveData.value = null
                                    }
                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    CallDialogs.showToast(context, "Something went wrong")
                                    reminderLiveData.value = null
                                }
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                CallDialogs.showToast(context, "Something went wrong")
                                reminderLiveData.value = null
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            CallDialogs.showToast(context, "Something went wrong")
                            reminderLiveData.value = null
                        }
                    }

                }catch (e: Exception){
                    // Catches casts, missing meta keys and JSON failures from both bodies. The
                    // error is passed to SentryReporting, and the user sees the same toast as for
                    // a failed response.
                    SentryReporting.logException(e)
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        CallDialogs.showToast(context, "Something went wrong")
                        reminderLiveData.value = null
                    }
                }

            }
        }
    }
}
