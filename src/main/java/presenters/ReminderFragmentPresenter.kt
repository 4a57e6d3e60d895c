/*
 * Schedules reminders for a stored interaction or a chat message and reports the outcome to an
 * InviteView. Each save or update shows a progress dialog on the main thread and makes two HTTP
 * calls on the IO dispatcher: a calendar event is created first, then an item is created from that
 * event's id. The reminder id from the item response is written back into the interaction's
 * reminder info or the message's meta, and persisted through a DAO. postMessage then dismisses the
 * dialog and shows the raw response text. The time helpers rebuild the shared mCalendar on each
 * call, and the SimpleDateFormat fields turn the results into display strings.
 */
package presenters

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api.ApiRequests
import app.api.constant.ApiEndpoints
import app.ui.contract.ChatSyncStore
import app.ui.contract.InviteView
import enums.EventAction
import app.util2.PreferenceStore
import app.util2.SentryReporting
import app.util2.TimeUtils
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.database.ChatMessageDao
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.`object`.ChatMessageJDO
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.ReminderInfoJDO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Presenter for reminder scheduling.
 * Handles API calls, JSON building, and interaction persistence.
 */
class ReminderFragmentPresenter(val mView: InviteView, val context: Context?) : ChatSyncStore {
    /**
     * Set only by sendMessage and updateMessage. buildCalendarEventJson reads it to choose the SMS
     * type values, so it must be set before that builder runs.
     */
    var smsMode = false
        private set
    /**
     * Assigned by sendMessage and updateMessage. buildCalendarEventJson reads its id for
     * contextId, so reading it before either call throws UninitializedPropertyAccessException.
     */
    lateinit var mEntity: EntityJDO
    private val TAG = "ReminderFragmentPresenter"
    private val timeUtils: TimeUtils = TimeUtils(context)
    /**
     * Every time helper replaces this with a fresh Calendar instance, so it holds whatever the
     * last helper computed.
     */
    lateinit var mCalendar: Calendar
    /**
     * Day/month/year, used by getThreadTitle. Example: 5 March gives "05/03" followed by the
     * four-digit year.
     */
    private var sdf: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    private val sdfTime: SimpleDateFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
    private val fullSdf: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy, h:mm a", Locale.getDefault())
    /**
     * Opened once in init. Supplies the access token, the user, account and brand ids, and the
     * time zone that the JSON builders and HTTP calls use.
     */
    val preferences: SharedPreferences

    init {
        preferences = PreferenceStore(context).getSharedPreference()
    }

    /**
     * These TypeReference subclasses keep the generic ArrayList<String> type, so Jackson can
     * deserialize a JSON string array into a typed list.
     */
    private class UserIdListType : TypeReference<ArrayList<String>>()

    private class ReminderIdListType : TypeReference<ArrayList<String>>()

    /**
     * Returns the actual time plus 30 minutes in millis. Example: an actual time of 10:00 gives
     * the millis for 10:30.
     */
    override fun getLastSyncTime(): Long {
        mCalendar = Calendar.getInstance()
        mCalendar.timeInMillis = timeUtils.getActualTime()
        mCalendar.add(Calendar.MINUTE, 30)
        return mCalendar.timeInMillis
    }

    /**
     * Formats with "h:mm a". Example: 15:05 becomes "3:05 PM" in an English locale.
     */
    override fun formatDate(date: Long) : String {
        return sdfTime.format(date)
    }

    /**
     * Formats getMessageCount()'s time as hours and minutes, so the result is a clock string
     * rather than a token.
     */
    override fun getSessionToken(): String {
        val tstamp: Long = getMessageCount()
        return formatDate(tstamp)
    }

    /**
     * Flow: build the interaction event JSON, create the event, create an item for the returned
     * event id, merge the item's reminder id into the interaction's reminder info, persist it, and
     * notify listeners.
     */
    override fun saveInteraction(interaction: Interaction, reminderTime: Long) {
        CoroutineScope(Dispatchers.Main).launch {
            // The !! requires a non-null context, and the same holds for postMessage at the end.
            mView.createDialog(context!!, "Setting reminder")

            // Yields the created event's id, or "" if building or sending failed. parseEventId
            // also returns "" for responses it cannot read.
            val lResponse = withContext(Dispatchers.IO) {
                try {
                    val json: String = buildInteractionReminderJson(interaction, reminderTime)
                    val authToken = preferences.getString("fullAuth_accessToken", "")
                    val helper: HttpHelper = ApiRequests.createScheduleEventAlt(json, authToken)
                    return@withContext parseEventId(helper.responseData)
                } catch (e: Exception) {
                    SentryReporting.reportException(e)
                    e.printStackTrace()
                }
                ""
            }

            // Stays "" if the item call throws, and that empty string is what postMessage finally
            // shows.
            var reminderDetails = ""
            try {
                reminderDetails = withContext(Dispatchers.IO) {
                    val request = JSONObject()
                    request.put("eventId", lResponse)
                    val authToken = preferences.getString("fullAuth_accessToken", "")
                    val helper: HttpHelper = ApiRequests.createItem(request.toString(), authToken)
                    return@withContext helper.responseData
                }

                val response = JSONObject(reminderDetails)
                // All reminder-info merging happens only when the item response has "ok" set to
                // true. Any other response skips straight to postMessage.
                if (response.has("ok") && response.getBoolean("ok")) {
                    var reminderItemId = ""
                    if (response.has("data")) {
                        val dataJson: JSONObject = response.getJSONObject("data")
                        if (dataJson.has("reminder")) {
                            val reminderJson: JSONObject = dataJson.getJSONObject("reminder")
                            reminderItemId = reminderJson.getString("id")
                        }
                    }

                    var actionUserIdList: ArrayList<String> = ArrayList()
                    var actionRemindersList: ArrayList<String> = ArrayList()
                    val objectMapper = ObjectMapper()

                    // Takes the first object of the existing reminder-info JSON array. An empty
                    // array gives an empty object, and unparsable info gives null, which routes to
                    // the else branch below.
                    val actionMetaObj: JSONObject? = run {
                        try {
                            val actionJson = JSONArray(interaction.reminderInfo)
                            val obj: JSONObject? = if (actionJson.length() > 0) {
                                actionJson.getJSONObject(0)
                            } else {
                                JSONObject()
                            }
                            obj ?: JSONObject()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }

                    // Existing info with both "action" and "users" keeps its user list. Its
                    // "users" and "ReminderId" values are themselves JSON strings, so Jackson
                    // parses them a second time.
                    if (actionMetaObj != null && actionMetaObj.has("action") && actionMetaObj.has("users")) {
                        val usersStr: String = actionMetaObj.getString("users")
                        val usersList: ArrayList<String> = objectMapper.readValue(usersStr, UserIdListType())
                        actionUserIdList = usersList
                        // Appends the current user's id. If the user was already listed, the id
                        // appears twice.
                        preferences.getString("id", "")?.let { actionUserIdList.add(it) }

                        // Without "actionCustomProperty", actionRemindersList stays empty in this
                        // branch, and the new reminderItemId is not added.
                        if (actionMetaObj.has("actionCustomProperty")) {
                            val actionNode: JSONObject = actionMetaObj.getJSONObject("actionCustomProperty")
                            val actionReminderStr: String = actionNode.getString("ReminderId")
                            val remindersList: ArrayList<String> = objectMapper.readValue(actionReminderStr, ReminderIdListType())
                            actionRemindersList = remindersList
                            actionRemindersList.add(reminderItemId)
                        }
                    } else {
                        // With no usable prior info, the current user and the new reminder id
                        // start fresh lists.
                        preferences.getString("id", "")?.let { actionUserIdList.add(it) }
                        actionRemindersList.add(reminderItemId)
                    }

                    // The stored value is a one-element list: a ReminderInfoJDO of type "Reminder"
                    // with the user ids and a map from "ReminderId" to the reminder ids.
                    val reminderInfoList: MutableList<ReminderInfoJDO?> = ArrayList()
                    val supportedModes: HashMap<String, ArrayList<String>> = HashMap()
                    supportedModes["ReminderId"] = actionRemindersList
                    val reminderInfoJDO: ReminderInfoJDO = ReminderInfoJDO("Reminder", actionUserIdList, supportedModes)
                    reminderInfoList.add(reminderInfoJDO)

                    interaction.setReminderInfo(objectMapper.writeValueAsString(reminderInfoList))
                    logPresenterState()
                    interaction.getReminderInfo()
                    // The info is persisted by interaction id. Then the context is cast to
                    // MessageDetailActivityNew; another context type throws here and is caught
                    // below, which skips the "reminder_set" broadcast.
                    val interactionDao: InteractionDao = InteractionDao(context)
                    interactionDao.updateReminderInfo(interaction.interactionId, interaction.getReminderInfo())

                    (context as MessageDetailActivityNew).checkSameInteraction(interaction)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("reminder_set").putExtra("interaction", interaction))
                }
            } catch (e: Exception) {
                // Errors are only printed, so postMessage below still runs and the dialog is
                // always dismissed in this path.
                e.printStackTrace()
            }

            postMessage(reminderDetails, "Inbound", false)
        }
    }

    /**
     * The value comes from timeUtils.get8AMStartTime(false, true), which overwrites the calendar
     * after the seven-day shift.
     */
    override fun getCurrentTime(): Long {
        mCalendar = Calendar.getInstance()
        mCalendar.add(Calendar.DAY_OF_MONTH, 7)
        mCalendar.timeInMillis = timeUtils.get8AMStartTime(false, true)
        return mCalendar.timeInMillis
    }

    /**
     * Records the SMS flag and entity for the builders, then hands the work to
     * UpdateReminderContinuation on the main dispatcher.
     */
    override fun sendMessage(jdo: ChatMessageJDO, entity: EntityJDO, pReminderId: String, lstUserId: JSONObject, isSms: Boolean) {
        smsMode = isSms
        this.mEntity = entity
        // SMS conversations use the customer contact type value. Otherwise a CONTACT entity is
        // "direct" and any other entity is "stream".
        val lUserType = if (isSms) {
            EntityJDO.ContactType.CUSTOMER.getValue()
        } else {
            if (this.mEntity.getType() == EntityJDO.EntityType.CONTACT) "direct" else "stream"
        }
        CoroutineScope(Dispatchers.Main).launch { UpdateReminderContinuation(this@ReminderFragmentPresenter, jdo, lstUserId, lUserType, pReminderId).update() }
    }

    override fun updateMessage(jdo: ChatMessageJDO, reminderTime: Long, isSms: Boolean, entity: EntityJDO) {
        // Both fields must be set before the coroutine starts, because buildCalendarEventJson
        // reads smsMode and mEntity.
        smsMode = isSms
        this.mEntity = entity
        val lUserType = if (isSms) {
            EntityJDO.ContactType.CUSTOMER.getValue()
        } else {
            if (this.mEntity.getType() == EntityJDO.EntityType.CONTACT) "direct" else "stream"
        }
        CoroutineScope(Dispatchers.Main).launch {
            // Requires a non-null context, as in saveInteraction.
            mView.createDialog(context!!, "Setting reminder")

            var isReminderSet = false
            val apiRequests = ApiRequests()
            var reminderResponse = ""

            // Both HTTP calls run here. An exception leaves isReminderSet false and
            // reminderResponse as whatever was assigned before the failure.
            withContext(Dispatchers.IO) {
                try {
                    val json: String = buildCalendarEventJson(true, reminderTime, lUserType, jdo, "")
                    val authToken = preferences.getString("fullAuth_accessToken", "")
                    val helper: HttpHelper = ApiRequests.createScheduleEvent(json, authToken)

                    // The event counts only with status 200 and "response" true. Its id is then
                    // read from the first element of the "data" array.
                    if (helper.responseStatusCode == 200 && JSONObject(helper.responseData).getBoolean("response")) {
                        val request: JSONObject = JSONObject()
                        val jsonArray: JSONArray = JSONObject(helper.responseData).get("data") as JSONArray
                        val eventObject: JSONObject = jsonArray.get(0) as JSONObject
                        request.put("eventId", eventObject.get("id"))

                        val reminderAuthToken = preferences.getString("fullAuth_accessToken", "")
                        val reminderHelper: HttpHelper = ApiRequests.createItem(request.toString(), reminderAuthToken)
                        // Success needs both status 200 and "ok" true. The body is kept either way
                        // so it can be shown to the user.
                        isReminderSet = reminderHelper.responseStatusCode == 200 &&
                                JSONObject(reminderHelper.responseData).getBoolean("ok")
                        reminderResponse = reminderHelper.responseData
                    }
                } catch (e: Exception) {
                    SentryReporting.reportException(e)
                    e.printStackTrace()
                }
            }

            if (isReminderSet) {
                var messageMeta: JSONObject
                try {
                    // A null or malformed meta falls back to an empty object, so the reminder id
                    // can still be attached.
                    messageMeta = JSONObject(jdo.getMessageMeta())
                } catch (e: Exception) {
                    e.printStackTrace()
                    messageMeta = JSONObject()
                }

                val jsonResponse: JSONObject = JSONObject(reminderResponse)
                // optJSONObject returns null when "data" or "reminder" is absent. In that case the
                // meta is saved without a reminder entry.
                val reminderJson: JSONObject? = jsonResponse.optJSONObject("data")?.optJSONObject("reminder")
                if (reminderJson != null) {
                    val reminderObj: JSONObject = JSONObject()
                    reminderObj.put("id", reminderJson.getString("id"))
                    messageMeta.put("reminder", reminderObj)
                }

                jdo.setMessageMeta(messageMeta.toString())
                val chatMessageDao: ChatMessageDao = ChatMessageDao(context)
                // Marks the message by id in the database and on the in-memory object. The context
                // is then cast to ChatActivity outside any try, so another context type throws
                // before postMessage can dismiss the dialog.
                chatMessageDao.setMarked(jdo.getMessageID(), true)
                jdo.setReminderMessage(true)

                (context as ChatActivity).refreshMessage(jdo)
            }

            // "SMS", then "Direct" for CONTACT entities, otherwise "COLLAB".
            val msgType = if (smsMode) "SMS" else (if (mEntity.getType() == EntityJDO.EntityType.CONTACT) "Direct" else "COLLAB")
            postMessage(reminderResponse, msgType, false)
        }
    }

    /**
     * Formats getCurrentTime()'s value with the full date-and-time pattern.
     */
    override fun getChannelId(): String {
        return getPreviewText(getCurrentTime())
    }

    /**
     * Actual time plus one hour, built the same way as getLastSyncTime.
     */
    override fun getUnreadCount(): Long {
        mCalendar = Calendar.getInstance()
        mCalendar.timeInMillis = timeUtils.getActualTime()
        mCalendar.add(Calendar.HOUR, 1)
        return mCalendar.timeInMillis
    }

    /**
     * Formats with the dd/MM/yyyy pattern from sdf.
     */
    override fun getThreadTitle(date: Long) : String {
        return sdf.format(date)
    }

    /**
     * Actual time plus three hours.
     */
    override fun getLastMessageId(): Long {
        mCalendar = Calendar.getInstance()
        mCalendar.timeInMillis = timeUtils.getActualTime()
        mCalendar.add(Calendar.HOUR, 3)
        return mCalendar.timeInMillis
    }

    /**
     * The value comes from timeUtils.get8AMStartTime(true, false), which replaces the calendar's
     * time after the one-day shift.
     */
    override fun getMessageCount(): Long {
        mCalendar = Calendar.getInstance()
        mCalendar.add(Calendar.DAY_OF_MONTH, 1)
        mCalendar.timeInMillis = timeUtils.get8AMStartTime(true, false)
        return mCalendar.timeInMillis
    }

    /**
     * Pattern "dd MMM yyyy, h:mm a", so the month appears as a short name followed by the clock
     * time.
     */
    override fun getPreviewText(tstamp: Long) : String {
        return fullSdf.format(tstamp)
    }

    /**
     * Builds the event-create payload for an interaction reminder: an envelope with brand,
     * merchant and action, plus a one-record "data" array.
     */
    @Throws(JSONException::class)
    fun buildInteractionReminderJson(pInteraction: Interaction, reminder_time_millis: Long): String {
        val data = JSONObject()
        data.put("brand", preferences.getString("brand_id", ""))
        data.put("merchant", preferences.getString("account_id", ""))
        // The enum value is stored as a JSON value; the builder below writes the plain string
        // "EVENT_CREATE" instead.
        data.put("action", EventAction.EVENT_CREATE)

        val jsonArray = JSONArray()
        val rec = JSONObject()
        rec.put("calendar", preferences.getString("account_id", ""))
        rec.put("notes", mView.getInviteCode())

        val provider = JSONArray()
        provider.put(preferences.getString("id", ""))
        rec.put("provider", provider)
        rec.put("source", "CalendarComponent")

        val consumer = JSONArray()
        consumer.put(pInteraction.getCustomerId())
        rec.put("consumer", consumer)
        val timeUtil = TimeUtils(context)
        timeUtil.getActualTime()
        val todayStart: Calendar = TimeUtils.getTodayStart()
        // The calendar only carries reminder_time_millis. Ten seconds are added, so a 09:00:00
        // reminder is sent as 09:00:10.
        todayStart.timeInMillis = reminder_time_millis
        todayStart.add(Calendar.SECOND, 10)

        // ZZZZZ writes the zone offset with a colon, for example +05:30.
        val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
        val date: String = dateFormat.format(todayStart.time)
        rec.put("startDateTime", date)

        TimeUtils(context)
        rec.put("timezone", TimeZone.getDefault().id)

        rec.put("type", "REMINDER")

        val qMeta = JSONObject()
        // Status is the current user id followed by "_PENDING".
        qMeta.put("status", preferences.getString("id", "") + "_PENDING")
        rec.put("queryableMeta", qMeta)

        val metaData = JSONObject()
        val webhook = JSONObject()
        webhook.put("url", "https://reminder-service.example/hooks/listener")
        metaData.put("webhook", webhook)

        // The message meta describes the interaction as an INBOUND customer message. It carries a
        // random UUID, the answered time as createdAt and the actual time as modifiedAt.
        val imArray = JSONArray()
        val inbound = JSONObject()
        inbound.put("userId", preferences.getString("id", ""))
        inbound.put("acctId", preferences.getString("account_id", ""))
        inbound.put("srcType", "INBOUND")
        inbound.put("context", "CUSTOMER")
        inbound.put("time", reminder_time_millis)
        inbound.put("contextId", pInteraction.getCustomerId())

        val md = JSONObject()
        md.put("msg", pInteraction.getSubTitle())
        md.put("msgType", "inbound")
        md.put("senderId", preferences.getString("id", ""))
        md.put("convType", "CUSTOMER")
        md.put("id", UUID.randomUUID().toString())
        val dbTime: Long = pInteraction.getAnsweredTime()
        md.put("createdAt", dbTime)
        val time: Long = timeUtils.getActualTime()
        md.put("modifiedAt", time)

        val ref = JSONObject()
        ref.put("type", "INTERACTION")
        ref.put("typeId", pInteraction.getInteractionId())

        val meta = JSONObject()
        meta.put("ref", ref)
        meta.put("data", md)

        inbound.put("meta", meta)

        metaData.put("msgMeta", inbound)

        // org.json stores the reference to rec, so the metaData put afterwards still appears in
        // the serialized array.
        imArray.put(rec)
        data.put("data", imArray)

        rec.put("metaData", metaData)
        return data.toString()
    }

    /**
     * Builds the calendar payload for a chat message. _bSaving chooses EVENT_CREATE or
     * EVENT_UPDATE, and a non-empty KEY_REMINDER_ID becomes the record id.
     */
    @Throws(JSONException::class)
    fun buildCalendarEventJson(_bSaving: Boolean, reminder_time_millis: Long, convType: String, jdo: ChatMessageJDO, KEY_REMINDER_ID: String): String {
        val data = JSONObject()
        data.put("brand", preferences.getString("brand_id", ""))
        data.put("merchant", preferences.getString("account_id", ""))
        data.put("action", if (_bSaving) "EVENT_CREATE" else "EVENT_UPDATE")

        val jsonArray = JSONArray()
        val rec = JSONObject()
        // An empty id is left out of the record, but reminderMsgData below still gets the key,
        // possibly empty.
        if (KEY_REMINDER_ID.isNotEmpty()) {
            rec.put("id", KEY_REMINDER_ID)
        }
        rec.put("calendar", preferences.getString("account_id", ""))

        // Unlike the interaction builder, the start time is sent as given, with no ten-second
        // shift.
        val date: String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).format(reminder_time_millis)
        rec.put("startDateTime", date)

        val provider = JSONArray()
        provider.put(preferences.getString("id", ""))
        rec.put("provider", provider)

        val consumer = JSONArray()
        consumer.put(jdo.getReceiverID())
        rec.put("consumer", consumer)
        rec.put("type", "REMINDER")

        val metaData = JSONObject()
        val webhook = JSONObject()
        webhook.put("url", ApiEndpoints.reminderListenerUrl)

        metaData.put("webhook", webhook)

        val remMsgData = JSONObject()
        remMsgData.put("reminderId", KEY_REMINDER_ID)
        remMsgData.put("msgId", jdo.getMessageID())
        remMsgData.put("convType", "direct")

        metaData.put("reminderMsgData", remMsgData)

        val msgMeta = JSONObject()
        try {
            val refObj = JSONObject()
            // The ref type is "SMS" only in SMS mode for a message without a file; every other
            // case is "MSG".
            val msgType = if (smsMode && jdo.getFileJDO() == null) {
                "SMS"
            } else {
                "MSG"
            }
            refObj.put("type", msgType)
            refObj.put("typeId", jdo.getMessageID())
            var isInbound: Boolean
            // A message counts as inbound when its meta parses and has a "meta" object containing
            // an "inbound" key. A null, blank or malformed meta gives false.
            try {
                if (jdo.getMessageMeta() != null && !jdo.getMessageMeta().toString().trim().equals("", true)) {
                    val jdoMeta = JSONObject(jdo.getMessageMeta())
                    isInbound = if (jdoMeta.has("meta")) {
                        jdoMeta.getJSONObject("meta").has("inbound")
                    } else {
                        false
                    }
                } else {
                    isInbound = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                isInbound = false
            }

            // "file-transfer" is matched case-insensitively. Otherwise a "cwa_note_mention" meta
            // type or an inbound meta gives "inbound-view-message", and everything else is "chat".
            val msgTypeStr = if (jdo.getType().equals("file-transfer", true)) {
                "file-transfer"
            } else {
                if ((jdo.getMessageMeta() != null && "" != jdo.getMessageMeta() && jdo.getMessageMetaType() != null && jdo.getMessageMetaType() == "cwa_note_mention") || (jdo.getMessageMeta() != null && isInbound)) {
                    "inbound-view-message"
                } else {
                    "chat"
                }
            }

            val md = JSONObject()
            md.put("convType", convType)
            md.put("status", jdo.getDeliveryStatus())
            md.put("id", jdo.getMessageID())
            // In SMS mode the type is "multi-file-transfer" or "sms" depending on an attached
            // file, replacing msgTypeStr.
            md.put("msgType", if (smsMode) {
                if (jdo.getFileJDO() != null) {
                    "multi-file-transfer"
                } else {
                    "sms"
                }
            } else {
                msgTypeStr
            })
            md.put("convId", jdo.getConversationId())
            md.put("createdAt", jdo.getDateAdded())
            md.put("senderId", jdo.getSenderId())

            // File transfers send their meta as msgMeta with an empty msg. When the meta is blank,
            // the message body itself must parse as a JSON object.
            if (jdo.getType().equals("file-transfer", true)) {
                val msgMetaJson: JSONObject = if (jdo.getMessageMeta() != null && !jdo.getMessageMeta().toString().trim().equals("", true)) {
                    JSONObject(jdo.getMessageMeta())
                } else {
                    JSONObject(jdo.getMessage())
                }
                md.put("msgMeta", msgMetaJson)
                md.put("msg", "")
            } else {
                val msgMetaJson: JSONObject = if (jdo.getMessageMeta() != null && !jdo.getMessageMeta().toString().trim().equals("", true)) {
                    JSONObject(jdo.getMessageMeta())
                } else {
                    JSONObject()
                }
                md.put("msgMeta", msgMetaJson)
                md.put("msg", jdo.getMessage())
            }

            // The timezone here comes from the stored preference, not from the device default.
            val dataObj = JSONObject()
            dataObj.put("timezone", preferences.getString("time_zone", ""))
            dataObj.put("ref", refObj)
            dataObj.put("data", md)

            msgMeta.put("userId", preferences.getString("id", ""))
            msgMeta.put("acctId", preferences.getString("account_id", ""))
            msgMeta.put("srcType", "CONNECT")
            msgMeta.put("context", convType)
            // Reading mEntity before it is set throws inside this try. The catch then leaves
            // msgMeta only partly filled, but it is still attached.
            msgMeta.put("contextId", mEntity.getID())
            msgMeta.put("note", mView.getInviteCode())
            msgMeta.put("meta", dataObj)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // msgMeta is attached even when the try above failed part way.
        metaData.put("msgMeta", msgMeta)
        rec.put("metaData", metaData)

        rec.put("notes", mView.getInviteCode())

        jsonArray.put(rec)
        data.put("data", jsonArray)
        return data.toString()
    }

    /**
     * Returns data[0].id, for example "e1" from {"data":[{"id":"e1"}]}. Blank input, a missing
     * "data", an empty array, a missing id or malformed JSON all give "".
     */
    private fun parseEventId(eventJson: String): String {
        var eventId = ""
        try {
            if (eventJson.trim().toString() != "") {
                val jsonObject = JSONObject(eventJson)
                if (jsonObject.has("data")) {
                    val jsonArray = jsonObject.getJSONArray("data")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        val event = jsonArray.getJSONObject(0)
                        if (event != null && event.has("id")) {
                            eventId = event.getString("id")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return eventId
    }

    fun logPresenterState() {
        TAG
    }

    /**
     * Runs on the main dispatcher: it dismisses the dialog, then either signals that the invite
     * was sent or shows the message text.
     */
    suspend fun postMessage(message: String, msgType: String, hideMessage: Boolean) {
        withContext(Dispatchers.Main) {
            mView.dismissDialog(context!!, false)
            if (hideMessage) {
                mView.onInviteSent()
            } else {
                mView.showInviteCode(message)
            }
        }
    }
}
