/*
 * Implements the BusinessLineManager operations for the voice client: paged call-log fetching with
 * a local cache fallback, reading caller IDs from stored preferences, routing push data messages
 * into call handling, and sending local broadcasts for call events. Three fields carry state
 * between calls: pageCursor links successive fetchCallLogs pages, offlineServed limits how often
 * offline requests are answered from cache, and callInviteData connects handleFirebaseNotification
 * to initiateIncomingCall. An incoming invite goes through busy checks, then either a queue, a
 * rejection, or a carrier and expiry check. It then goes through a background contact lookup
 * before an AnswerCallWorker job is enqueued. Most entry points do nothing unless the
 * "is_setup_done" and "is_valid_synclio_user" preferences are both true.
 */
package com.dalsanix.voiceclientsdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.AsyncTask
import android.os.Build
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import api.ContactApi
import api.SyncApi
import callback.CallLogCallback
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException
import com.dalsanix.voiceclientsdk.helpers.PermissionNeededException
import com.dalsanix.voiceclientsdk.jdos.CallerJDO
import com.dalsanix.voiceclientsdk.jdos.Contact
import com.dalsanix.voiceclientsdk.jdos.ContactInfo
import com.dalsanix.voiceclientsdk.worker.AnswerCallWorker
import com.google.firebase.AppHelpers
import com.google.i18n.phonenumbers.NumberParseException
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.CancelledCallInvite
import com.twilio.voice.MessageListener
import com.twilio.voice.Voice
import filter.CallLogFilter
import io.sentry.Sentry
import java.io.IOException
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import parser.CallLogJsonParser
import phone.PhoneNumberHelper
import app.util.MiscUtils
import app.util2.PreferenceStore
import storage.CallHistoryDao
import util.CarrierCallChecker

/**
 * The internal constructor means only code in this module can create instances. Callers outside it
 * work through the BusinessLineManager type.
 */
class VoiceClientImpl internal constructor() : BusinessLineManager() {
    /**
     * Holds the "cursor" value from the last successful page. Fetch types other than ONLAND and
     * ONSWIPE send it to request the next page. It is replaced only after a page has been parsed,
     * enriched and stored.
     */
    var pageCursor: String = ""
    /**
     * Holds the most recent payload given to handleFirebaseNotification, overwritten before any
     * checks. initiateIncomingCall reads it when called and serializes that payload when its
     * contact lookup finishes.
     */
    private var callInviteData: Map<String, String>? = null
    /**
     * Set to true when an offline request has been answered from the local history. Further
     * offline requests then get onOffline instead of the same cached list again. It goes back to
     * false as soon as an online fetch starts.
     */
    private var offlineServed: Boolean = false

    /**
     * Parses with "US" as the default region, so numbers without a country code are read as US
     * numbers. Input that cannot be parsed raises NumberParseException to the caller.
     */
    @Throws(NumberParseException::class)
    override fun formatPhoneNumber(phoneNumber: String): String {
        return PhoneNumberHelper.getInstance().format(
            PhoneNumberHelper.getInstance().parse(phoneNumber, "US")
        )
    }

    /**
     * To fetch call logs cursor based API
     *
     * @param context   Application context
     * @param callBack  callback receiving the call logs
     * @param fetchType fetch Type to identify what action need to happen
     */
    @SuppressLint("StaticFieldLeak")
    override fun fetchCallLogs(
        context: Context, brandId: String, fetchType: CallLogFilter, callBack: CallLogCallback, fullAuthToken: String
    ) {

        // Asks ConnectivityManager for the active network. activeNetworkInfo is null when there is
        // no network, which sends the call to the offline branches below.
        val cm = context.getSystemService("connectivity") as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        if (activeNetwork != null && activeNetwork.isConnected) {
            // Clearing the flag here lets the next offline period serve the cached history once
            // more before falling back to onOffline.
            offlineServed = false
            val appConfig = AppConfig(context)
            // Network and database work run in doInBackground off the main thread. onPostExecute
            // then delivers the grouped result to the callback on the main thread.
            object : AsyncTask<Void?, Void?, ArrayList<ContactInfo>?>() {
                override fun doInBackground(vararg p0: Void?): ArrayList<ContactInfo>? {

                    val mCallHistoryDao = CallHistoryDao(context)

                    val userId = appConfig.userId

                    var result: ArrayList<ContactInfo>? = null

                    try {
                        // ONLAND and ONSWIPE restart from the first page by sending an empty
                        // cursor. Every other fetch type continues from the stored pageCursor.
                        val cursor =
                            if (fetchType == CallLogFilter.ONLAND || fetchType == CallLogFilter.ONSWIPE) "" else pageCursor

                        val callLogStatusResponse =
                            SyncApi.getCallLogs(brandId, userId, cursor, fullAuthToken)

                        // Only a 200 response with a body counts as success. Any other code falls
                        // through to the cached history, so the user still sees local records.
                        if (callLogStatusResponse.responseCode == 200 && callLogStatusResponse.response != null) {

                            appConfig.userId

                            result = CallLogJsonParser.parseCallLogs(callLogStatusResponse.response)

                            // A refresh clears the cache before the new first page is inserted, so
                            // the cache mirrors the fresh list. Paging requests append to the
                            // existing rows instead.
                            if (fetchType == CallLogFilter.ONLAND || fetchType == CallLogFilter.ONSWIPE) {
                                mCallHistoryDao.clearHistory()
                            }

                            for (item in result) {
                                // The number used for the remote contact lookup comes from
                                // item.organization for records named "Inbound" or "Missed Call",
                                // and from item.avatarUrl for all others. What those fields hold
                                // is decided by CallLogJsonParser.
                                val phoneNumber: String =
                                    if (item.name == "Inbound" || item.name == "Missed Call") {
                                        item.organization
                                    } else {
                                        item.avatarUrl
                                    }
                                // The callback's local lookup by callerId is tried first. Only
                                // records it cannot match trigger ContactApi.getContact, so each
                                // unmatched record costs one sequential network request on this
                                // background thread.
                                val contactJDO = callBack.findContact(item.callerId)
                                if (contactJDO != null) {
                                    item.contactId = contactJDO.id
                                    // The display name goes into location as first and last name
                                    // joined by a space. For example, "Ann" and "Lee" become "Ann
                                    // Lee".
                                    item.location = contactJDO.firstName + " " + contactJDO.lastName
                                } else {
                                    val contactApiResult = ContactApi.getContact(fullAuthToken, phoneNumber, PreferenceStore(context).getPreferences().getString("fullAuth_accessToken", ""))

                                    if (contactApiResult.responseCode == 200) {
                                        if (callLogStatusResponse.response != null) {


                                            val response = JSONObject(contactApiResult.response)
                                            // The contact is used only when "success" is true and
                                            // "contact" is neither missing nor the JSON null
                                            // literal. A missing "success" or "contact" key raises
                                            // JSONException, which ends the loop. In that case the
                                            // parsed list is still returned, but it is not stored
                                            // and the cursor does not advance.
                                            if (response.getBoolean("success") && response.get("contact") != null && !response.get("contact").toString().equals("null", ignoreCase = true)) {
                                                val contact: Contact = callBack.parseContact(response.getJSONObject("contact").toString())
                                                item.contactId = contact.id
                                                item.location = contact.firstName + " " + contact.lastName
                                            }
                                        }
                                    }
                                }
                            }

                            // Records are stored only after enrichment, so the cache keeps the
                            // contact IDs and names added above.
                            mCallHistoryDao.insertAll(result)

                            // If the response has no "cursor" key, JSONException is caught below.
                            // The already stored page is still returned, but pageCursor keeps its
                            // old value.
                            pageCursor = JSONObject(callLogStatusResponse.response!!).getString("cursor")
                        } else {
                            // A failed request returns the whole cached history instead of one
                            // page.
                            result = mCallHistoryDao.loadHistory()
                        }
                    } catch (ioException: IOException) {
                        // If the exception happens before parsing, result stays null and
                        // onPostExecute calls no callback at all.
                        AppHelpers.reportError(context, ioException)
                        ioException.printStackTrace()
                    } catch (e: JSONException) {
                        AppHelpers.reportError(context, e)
                        e.printStackTrace()
                    }
                    return result
                }

                override fun onPostExecute(callLogs: ArrayList<ContactInfo>?) {
                    super.onPostExecute(callLogs)
                    if (callLogs != null) {
                        // Records are grouped for display, but isLastPage is decided from the raw
                        // count before grouping. It is true when fewer than 20 records arrived.
                        // For example, 20 records means more pages may follow, while 13 means the
                        // end was reached. On the cache fallback the count covers the whole stored
                        // history.
                        val callLogsToShow = MiscUtils.groupCallRecords(callLogs)
                        val isLastPage = callLogs.size < 20
                        callBack.onCallLogsFetched(callLogsToShow, fetchType, isLastPage)
                    }
                }
            }.execute()
        } else if (!offlineServed) {
            offlineServed = true
            // The first offline request gets the grouped cached history with isLastPage false.
            callBack.onCallLogsFetched(MiscUtils.groupCallRecords(CallHistoryDao(context).loadHistory()), fetchType, false)
        } else {
            // From the second offline request onward only onOffline is called, until a later
            // online fetch resets offlineServed.
            callBack.onOffline()
        }
    }

    /**
     * Lookup order: the first entry whose "is_default" is true wins. If there is none, the first
     * entry of the array is used. If the array is empty, the result is null. Failed setup or
     * validation checks are logged with a new exception instance and also return null; nothing is
     * thrown from these paths.
     */
    @Throws(SetupNotDoneException::class, NotAValidUserException::class, JSONException::class)
    override fun getDefaultCallerId(context: Context): String? {

        val preferenceProvider = PreferenceStore(context)
        var callerId: String? = null
        if (preferenceProvider.getPreferences().getBoolean("is_setup_done", false)) {
            if (preferenceProvider.getPreferences().getBoolean("is_valid_synclio_user", false)) {

                try {
                    val jsonArray = JSONArray(preferenceProvider.getPreferences().getString(
                            "assigned_business_numbers", ""))
                    for (i in 0 until jsonArray.length()) {
                        // Checking has() first avoids a JSONException from getBoolean on entries
                        // that carry no "is_default" key.
                        if (jsonArray.getJSONObject(i).has("is_default")) {
                            if (jsonArray.getJSONObject(i).getBoolean("is_default")) {
                                callerId = jsonArray.getJSONObject(i).getString("caller_id")
                                break
                            }
                        }
                    }
                    if (callerId == null) {
                        if (jsonArray.length() > 0) {
                            callerId = jsonArray.getJSONObject(0).getString("caller_id")
                        }
                    }

                } catch(e: JSONException){
                    // The Sentry switch lives in the SharedPreferences file named after the
                    // package, not in PreferenceStore. It defaults to true, so errors are reported
                    // unless the switch was turned off.
                    val SP = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                    val isSentryEnabled = SP.getBoolean("is_sentry_enabled", true)
                    if (isSentryEnabled) {
                        Sentry.captureException(e)
                    }
                    e.printStackTrace()
                }

            } else {
                MiscUtils.logError(TAG, "NotAValidUserException", NotAValidUserException())
            }
        } else {
            MiscUtils.logError(TAG, "SetupNotDoneException", SetupNotDoneException())
        }

        return callerId
    }

    /**
     * A stored value that is not a JSON array, a missing "caller_id" field, or any failed check
     * all lead to null. An empty array is logged as SetupNotDoneException.
     */
    override fun getCallerIds(context: Context): ArrayList<String>? {

        val preferenceProvider = PreferenceStore(context)
        // The HashSet removes duplicates, but it also makes the order of the returned list
        // arbitrary. For example, entries "+1", "+1", "+2" give two items in no fixed order.
        val callerIds: MutableSet<String> = HashSet()
        if (preferenceProvider.getPreferences().getBoolean("is_setup_done", false)) {
            if (preferenceProvider.getPreferences().getBoolean("is_valid_synclio_user", false)) {
                try {
                    val jsonArray = JSONArray(preferenceProvider.getPreferences().getString("assigned_business_numbers", ""))
                    if (jsonArray.length() > 0){
                        for (i in 0 until jsonArray.length()) {
                            callerIds.add(jsonArray.getJSONObject(i).getString("caller_id"))
                        }
                        return ArrayList(callerIds)
                    } else {
                        MiscUtils.logError(TAG, "SetupNotDoneException", SetupNotDoneException())
                    }
                } catch (e: JSONException) {
                    val SP = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                    val isSentryEnabled = SP.getBoolean("is_sentry_enabled", true)
                    if (isSentryEnabled) {
                        Sentry.captureException(e)
                    }
                    e.printStackTrace()
                }
            } else {
                MiscUtils.logError(TAG, "NotAValidUserException", NotAValidUserException())
            }
        } else {
            MiscUtils.logError(TAG, "SetupNotDoneException", SetupNotDoneException())
        }
        return null
    }

    @Throws(SetupNotDoneException::class, NotAValidUserException::class)
    override fun handleFirebaseNotification(context: Context, data: Map<String, String>) {
        this.callInviteData = data
        MiscUtils.logInfo(TAG, "mCallInvite Value from handleFirebaseNotification")
        // Messages carrying "twi_to" are handled as call invites. Messages whose "source" is
        // "synclio" are relayed as call status updates. Every other message is ignored after being
        // stored in callInviteData.
        if (data.containsKey("twi_to")) {

            MiscUtils.logInfoTagged(TAG, "Firebase Notification Received: data$data")

            for (key in data.keys) {
                MiscUtils.logInfoTagged("MAP Key: $key", " Value:${data[key]}")
            }

            //Step: Initially check user logged in or not
            //This condition will ignore the notifications if user was not login.

            val appConfig = AppConfig(context)
            if (appConfig.preferences.getPreferences().getBoolean("is_setup_done", false)) {
                if (appConfig.preferences.getPreferences().getBoolean("is_valid_synclio_user", false)) {
                    // Voice.handleMessage parses the data payload and reports back through
                    // onCallInvite or onCancelledCallInvite below.
                    Voice.handleMessage(context, data, object : MessageListener {
                        override fun onCallInvite(callInvite: CallInvite) {

                            MiscUtils.logInfoTagged(TAG, "Firebase onCallInvite Received +" + callInvite.callSid)

                            // The app counts as busy when any of these four flags is set: an
                            // active CallActivity, a visible IncomingCallActivity, a running
                            // CallService, or a ringing AnswerCallWorker.
                            if (CallActivity.isInCall || IncomingCallActivity.isActive
                                || CallService.serviceRunning || AnswerCallWorker.isRinging()
                            ) {
                                //Step1:Check Call Activity is alive, it may be waiting or on a call
                                //case1, If waiting it may for your newly responded call or not
                                if (CallActivity.isWaitingForCall) {
                                    // While CallActivity waits, an invite whose callSid matches
                                    // the stored "synclio_dialed_sid" is the call the app itself
                                    // requested. It is forwarded as JSON in a broadcast. Any other
                                    // invite is rejected. If serialization fails, the broadcast is
                                    // still sent, but without the invite extra.
                                    if (callInvite.callSid == appConfig.preferences.getPreferences().getString("synclio_dialed_sid", "")) {
                                        CallActivity.isDialing = false
                                        //send the call invite to the corresponding activity via broadcast
                                        //This is our just initiated call, send the call invite
                                        val intent = Intent()
                                        intent.action = "ACTION_OUT_BOUND_CALL_INVITE"
                                        try {
                                            val mapper = ObjectMapper()
                                            intent.putExtra("intent_call_invite_object", mapper.writeValueAsString(callInvite))
                                        } catch (e: JsonProcessingException) {
                                            e.printStackTrace()
                                        }
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                                    } else {
                                        //Case2, This is a different call while our call is waiting to be connected
                                        //Let's reject this call
                                        MiscUtils.logInfoTagged(TAG, "Firebase User got another incoming call")
                                        callInvite.reject(context)
                                    }
                                } else {
                                    MiscUtils.logInfoTagged(TAG, "Firebase Persisting block")
                                    // While dialing but not yet waiting, the invite is neither
                                    // rejected nor started. Its raw push data is serialized and
                                    // appended as a JSON string to the "notification_queue" array
                                    // in preferences. An empty stored value starts a new
                                    // one-element array. Otherwise the stored array is parsed and
                                    // extended.
                                    if (CallActivity.isDialing) {
                                        MiscUtils.logInfoTagged(TAG, "Firebase -- Persisting notification")
                                        try {
                                            val dataJson = ObjectMapper().writeValueAsString(data)

                                            //Step: Persisting the call request in the notification queue
                                            val mNotificationList = appConfig.preferences.getPreferences().getString("notification_queue", "")
                                            if (mNotificationList.equals("", ignoreCase = true)) {

                                                val dataArray = JSONArray()
                                                dataArray.put(dataJson)
                                                appConfig.preferences.saveValue(dataArray.toString(), "notification_queue")
                                            } else {
                                                val jsonArray = JSONArray(mNotificationList)
                                                jsonArray.put(dataJson)
                                                appConfig.preferences.saveValue(jsonArray.toString(), "notification_queue")
                                            }

                                        } catch (e: JsonProcessingException) {
                                            AppHelpers.reportError(context, e)
                                            e.printStackTrace()
                                        } catch (e: JSONException) {
                                            AppHelpers.reportError(context, e)
                                            e.printStackTrace()
                                        }

                                    } else {
                                        // The app is busy and not dialing, so the new invite is
                                        // rejected.
                                        MiscUtils.logInfoTagged(TAG, "Firebase User on another call")
                                        //Reject call
                                        callInvite.reject(context)
                                    }
                                }
                            } else {

                                //Step: Register to permission errors
                                var permissionNeededException: PermissionNeededException? = null
                                try {
                                    // The run block lets return@run stop processing for carrier
                                    // calls or expired invites without calling
                                    // initiateIncomingCall.
                                    run {

                                        //Step: First Check for the carrier call
                                        if (!CarrierCallChecker.canReceiveCall(context)){
                                            //Reject Call since user on a call
                                            callInvite.reject(context)
                                            MiscUtils.logInfoTagged(TAG, "Call Rejected since user on a carrier call")
                                            return@run
                                        }

                                        //Step: Check for Expiry of the Call
                                        try {
                                            // twi_params is split on "&". Any segment containing
                                            // "expires_at" supplies the number after its first
                                            // "=". The invite expires when the current time minus
                                            // the stored "time_diff" is later than that number.
                                            // For example, now 1000000 with time_diff 500 gives
                                            // 999500, which is after an expires_at of 999000, so
                                            // the invite expires. Parse errors in this block are
                                            // only printed.
                                            if (data.containsKey("twi_params")) {
                                                val twiParams = data["twi_params"]
                                                if (twiParams != null) {
                                                    val twi = twiParams.split("&".toRegex()).toTypedArray()
                                                    for (iterator in twi) {
                                                        if (iterator.contains("expires_at")) {
                                                            //Check for the expiry first
                                                            val expiresAtEqualTo = iterator.substring(iterator.indexOf("=") + 1)
                                                            val expiresAtTime = expiresAtEqualTo.toLong()
                                                            MiscUtils.logInfo(TAG, "Expires at Value  $expiresAtTime")
                                                            if (System.currentTimeMillis() - (PreferenceStore(context).getPreferences().getLong("time_diff", 0L)) > expiresAtTime) {
                                                                MiscUtils.logInfo(TAG, "Call has expired")
                                                                return@run
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // The same comparison is repeated here using Calendar
                                        // time, with the values logged. A number that fails to
                                        // parse here is not caught locally. It reaches the outer
                                        // Exception catch, and the invite is dropped without a
                                        // rejection.
                                        if (data.containsKey("twi_params")) {
                                            val twi = (data["twi_params"] as String).split("&".toRegex()).toTypedArray()
                                            for (iterator in twi) {
                                                if (iterator.contains("expires_at")) {
                                                    //Check for the expiry first
                                                    val expiresAtEqualTo = iterator.substring(iterator.indexOf("=") + 1)

                                                    val expiresAtTime = expiresAtEqualTo.toLong()
                                                    MiscUtils.logInfo(TAG, "Time from FCM $expiresAtTime")
                                                    MiscUtils.logInfo(TAG, "Time from Local " + (Calendar.getInstance().timeInMillis - PreferenceStore(context).getPreferences().getLong("time_diff", 0L)))
                                                    MiscUtils.logInfo(TAG, "Time from time diff " + PreferenceStore(context).getPreferences().getLong("time_diff", 0L))
                                                    if (expiresAtTime < Calendar.getInstance().timeInMillis - PreferenceStore(context).getPreferences().getLong("time_diff", 0L)) {
                                                        MiscUtils.logInfo(TAG, "Time from time expired ")
                                                        return@run
                                                    }
                                                }
                                            }
                                        }

                                        //Start to process the call
                                        val assetAccountSid = appConfig.assetAccountId
                                        // The stored asset account ID is passed as the accessToken
                                        // argument used for the contact lookup.
                                        initiateIncomingCall(context, callInvite, assetAccountSid)
                                    }
                                }
                                catch (permissionException: PermissionNeededException) {
                                    permissionNeededException = permissionException
                                } catch (e2: Exception) {
                                    e2.printStackTrace()
                                    MiscUtils.logInfo(TAG, "Incoming call permission issue exception" + e2.message)
                                }
                                // A PermissionNeededException rejects the invite and raises the
                                // missed-call counter. It also saves the popup text and the
                                // "need_incoming_call_permission" flag for later display. With a
                                // stored count of 0, the text is "You missed a call from
                                // <number>." With a count of 2 or more, for example 3, it becomes
                                // "You missed 3 calls on your app."
                                if (permissionNeededException != null) {
                                    callInvite.reject(context)

                                    val exception_message = permissionNeededException.message

                                    val SP = PreferenceStore(context).getPreferences()

                                    var mIncomingCallCounter = SP.getInt("missed_incoming_call_count", 0)

                                    mIncomingCallCounter += 1

                                    var text = "You missed a call from ${callInvite.from}."

                                    if (mIncomingCallCounter > 1){
                                        text = "You missed $mIncomingCallCounter calls on your app."
                                    }

                                    SP.edit()
                                        .putBoolean("need_incoming_call_permission", true)
                                        .putString("incoming_call_permission_popup", text)
                                        .putInt("missed_incoming_call_count", mIncomingCallCounter)
                                        .apply()

                                    MiscUtils.logInfo(TAG, "Incoming call exception " + callInvite.from)
                                    MiscUtils.logError(TAG, "Incoming call permission issue ", permissionNeededException)
                                }
                            }
                        }

                        // Any cancellation is announced with a bare ACTION_CALL_CANCELLED
                        // broadcast. Neither the cancelled invite nor the error is passed on.
                        override fun onCancelledCallInvite(cancelledCallInvite: CancelledCallInvite, e: CallException?) {
                            val intent = Intent()
                            intent.action = "ACTION_CALL_CANCELLED"
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                        }
                    })
                } else {
                    MiscUtils.logError(TAG, "NotAValidUserException", NotAValidUserException())
                }
            } else {
                MiscUtils.logError(TAG, "SetupNotDoneException", SetupNotDoneException())
            }

        } else if (data.containsKey("source") && data["source"].equals("synclio", ignoreCase = true)) {
            MiscUtils.logInfoTagged(TAG, ": Synclio call answered Status from firebase")
            val intent = Intent()
            intent.action = "ACTION_CALL_STATUS_SYNCLIO_AW"
            intent.putExtra("call_status", data["call_status"])
            intent.putExtra("call_sid", data["call_sid"])
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

    }

    /**
     * To know is user on another call or not
     *
     * @param context Activity context
     * @return true/false
     */
    @Throws(SetupNotDoneException::class, NotAValidUserException::class)
    override fun isOnCall(context: Context): Boolean {
        val preferenceProvider = PreferenceStore(context)
        if (preferenceProvider.getPreferences().getBoolean("is_setup_done", false)) {
            if (preferenceProvider.getPreferences().getBoolean("is_valid_synclio_user", false)
                && (CallActivity.isInCall || IncomingCallActivity.isActive || AnswerCallWorker.isRinging() || CallService.serviceRunning)) {
                MiscUtils.logInfo(TAG, " CallActivity.IS_ON_CALL " + CallActivity.isInCall)
                MiscUtils.logInfo(TAG, " IncomingCallActivity.IS_ON_CALL " + IncomingCallActivity.isActive)
                MiscUtils.logInfo(TAG, "  AnswerCallWorker.Companion.getIS_ON_CALL() " + AnswerCallWorker.isRinging())
                MiscUtils.logInfo(TAG, "CallService.mIsOnCall  " + CallService.serviceRunning)
                return true
            }
        } else {
            MiscUtils.logError(TAG, "SetupNotDoneException", SetupNotDoneException())
        }
        return false
    }

    /**
     * Open On Going call if any
     *
     * @param activity calling activity context
     */
    override fun openOngoingCall(activity: FragmentActivity) {
        // Starts CallActivity with "is_ongoing_call" set to true, without first checking whether a
        // call exists.
        val intent = Intent(activity, CallActivity::class.java)
        intent.putExtra("is_ongoing_call", true)
        activity.startActivity(intent)
    }

    @Throws(JSONException::class)
    override fun saveBusinessNumbers(context: Context, mainObjectJsonString: String) {

        val preferenceProvider = PreferenceStore(context)
        val businessNumbersListsJSONArray = JSONArray(mainObjectJsonString)

        var isVoiceUserFlag = false
        if (businessNumbersListsJSONArray.length() > 0) {
            preferenceProvider.saveValue(businessNumbersListsJSONArray.toString(), "assigned_business_numbers")
            isVoiceUserFlag = true
        }

        preferenceProvider.saveValue(isVoiceUserFlag, "is_valid_synclio_user")

        //Step: Notify that the user validation is completed
        val intent = Intent("ACTION_USER_VAL_COMPLETED")
        intent.putExtra("is_valid_voice_user", isVoiceUserFlag)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

    }

    /**
     * Stores the first call log of the given JSON locally and broadcasts it.
     *
     * @param context Context of android application
     */
    override fun addCallLog(context: Context, callLogJSON: String) {
        // Only the first parsed record is inserted into the local history and broadcast. Any
        // further records in the JSON are ignored.
        try {
            val callHDao = CallHistoryDao(context)
            val ci = CallLogJsonParser.parseCallLog(callLogJSON)
            callHDao.insert(ci[0])
            val cii = Intent("ACTION_ADD_CALL_LOG")
            // The Parcelable cast selects the Parcelable overload of putExtra for the parsed
            // record.
            cii.putExtra("call_log_jdo", ci[0] as Parcelable)
            LocalBroadcastManager.getInstance(context).sendBroadcast(cii)
        } catch (exception: JSONException) {
            val SP = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            val isSentryEnabled = SP.getBoolean("is_sentry_enabled", true)
            if (isSentryEnabled) {
                Sentry.captureException(exception)
            }
            exception.printStackTrace()
        }
    }

    /**
     * Does nothing unless setup is done and the user is valid. Otherwise it starts
     * UnregisterTokenTask with the given token on the shared thread pool. No call logs are read or
     * written here.
     */
    override fun syncCallLogs(context: Context, fcmToken: String) {
        val appConfig = AppConfig(context)
        if (appConfig.preferences.getPreferences().getBoolean("is_setup_done", false)) {
            if (appConfig.preferences.getPreferences().getBoolean("is_valid_synclio_user", false)) {
                UnregisterTokenTask(appConfig, fcmToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }

    /**
     * Runs UpdateTokenTask with the old and new tokens on the shared thread pool, with no setup or
     * validation check.
     */
    override fun sendCallStatus(context: Context, fcmToken: String, newFcmToken: String) {
        val appConfig = AppConfig(context)
        UpdateTokenTask(appConfig, fcmToken, newFcmToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * To Initiate an incoming work in case of incoming calls
     *
     * @param context         activity context
     * @param callInvite      Call Invite Object
     * @param accessToken     id passed to the contact lookup
     */
    internal fun initiateIncomingCall(context: Context, callInvite: CallInvite, accessToken: String) {

        //Step: Get Contact Details using the MDN
        MiscUtils.logInfoTagged(TAG, ": InitiateIncoming Call Called")
        val callerPhoneNumber = callInvite.from
        // Copying the field into a local value freezes the payload for this task. A later
        // notification that overwrites callInviteData cannot change what this invite's worker
        // receives.
        val inviteData = callInviteData
        // The contact lookup runs in the background. onPostExecute runs on the main thread, builds
        // the caller record and enqueues the answer work.
        @SuppressLint("StaticFieldLeak") val getContactsTask: AsyncTask<Void, Void, Void?> = object : AsyncTask<Void, Void, Void?>() {
            private var contact: Contact? = null

            override fun doInBackground(vararg p0: Void?): Void? {
                try {
                    val preferenceProvider = PreferenceStore(context)
                    val sp = preferenceProvider.getPreferences()
                    // The lookup sends the accessToken argument, the caller's number and the
                    // stored "fullAuth_accessToken" preference.
                    val contactApiResult = ContactApi.getContact(
                            accessToken,
                            callerPhoneNumber,
                            sp.getString("fullAuth_accessToken", "")
                    )
                    val responseCode = contactApiResult.responseCode
                    if (responseCode == 200) {
                        val response = JSONObject(contactApiResult.response)
                        if (response.getBoolean("success") && response.has("contact")) {
                            if (response.get("contact") != null && !response.get("contact").toString().equals("null", ignoreCase = true)) {
                                val objectMapper = ObjectMapper()
                                contact = objectMapper.readValue(response.getJSONObject("contact").toString(), Contact::class.java)
                            }
                        }
                    }
                } catch (e: Exception) {
                    AppHelpers.reportError(context, e)
                    e.printStackTrace()
                }

                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)

                MiscUtils.logInfo(TAG, "INBOUND CALL NOTIFICATION CHECK: ")

                val callerJDO: CallerJDO = if (contact != null) {
                    var contactName = contact!!.firstName
                    // A contact whose first name is "unknown", compared without regard to case, is
                    // shown under the caller's number instead. The contact object is updated to
                    // match.
                    if (contactName.equals("unknown", ignoreCase = true)) {
                        contactName = callerPhoneNumber
                        contact!!.firstName = contactName
                    }
                    CallerJDO(contact!!.id, contactName, contact!!.lastName, callerPhoneNumber, contact!!.photoID)
                } else {
                    // With no contact, only the phone number is set; the ID, names and photo are
                    // empty strings.
                    CallerJDO("", "", "", callerPhoneNumber, "")
                }

                val mapper = ObjectMapper()
                try {
                    MiscUtils.logInfo(TAG, "mCallInvite Value start work  " + inviteData)
                    // The invite extra comes from callInviteData as read when this call started,
                    // not from the callInvite parameter.
                    val data = Data.Builder()
                            .putString("intent_call_invite_object", mapper.writeValueAsString(inviteData))
                            .putString("call_jdo", mapper.writeValueAsString(callerJDO))
                            .build()
                    // The worker waits for a connected network before it runs.
                    val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                    val builder: OneTimeWorkRequest.Builder = OneTimeWorkRequest.Builder(AnswerCallWorker::class.java)
                            .setConstraints(constraints)
                            .setInputData(data)
                    // Expedited work is requested only on API levels above R. When the expedited
                    // quota is used up, it runs as ordinary work instead of failing.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    }
                    // Unique work named "AnswerCallWork" with REPLACE means a newer invite cancels
                    // any pending or running answer work from an earlier one.
                    WorkManager.getInstance(context)
                            .beginUniqueWork("AnswerCallWork", ExistingWorkPolicy.REPLACE, builder.build())
                            .enqueue()
                } catch (e: JsonProcessingException) {
                    e.printStackTrace()
                }
            }
        }
        getContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    companion object {
        /**
         * Log tag shared by every log call in this class.
         */
        private const val TAG = "VoiceClientImpl"
    }

}
