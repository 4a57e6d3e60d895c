/*
 * Runs the message detail screen's actions: each public action starts a coroutine on a main-thread
 * scope, does HTTP and storage work on the IO dispatcher, and returns to the main thread to update
 * the InteractionDetailView. The access token, account ids and user names come from shared
 * preferences, and request outcomes are judged by status code plus fields in the JSON response.
 * Feedback, contact verification, interaction lookup and reminders each build their own JSON body
 * and post it through static ApiRequests2 or ApiRequests calls. Local changes are written back
 * through InteractionDao. The shared assetAccounts list must hold at least one account before
 * isAccountMatch checks a server-fetched interaction.
 */
package presenters

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import app.api.ApiRequests
import app.api.ApiRequests2
import app.interaction.InteractionParser
import app.interactions.InteractionRepo
import app.ui.contract.InteractionDetailView
import app.util2.AnalyticsTracker
import app.util2.InteractionSyncHandler
import app.util2.PreferenceStore
import app.util2.SentryReporting
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.InteractionCollection
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The view and context are held for the presenter's whole life, and no method here cancels
 * presenterContext, so work already launched runs to completion on its own.
 */
class MessageDetailPresenter(
    private val pContext: Context,
    private val pView: InteractionDetailView
) {
    /**
     * The methods below read this with !!, so a null store makes them throw NullPointerException.
     * Only the two result writes in addMessageFeedback use ?. and are skipped silently.
     */
    var preferences: SharedPreferences? = PreferenceStore(pContext).preferences
    private val presenterContext: CoroutineScope =
            CoroutineScope(Dispatchers.Main)
    var apiRequests: ApiRequests2
    var interactionParser:InteractionParser= InteractionParser()
    var apiRequests3: ApiRequests
    /**
     * Only fetchMessageInteraction adds to this list, from the Room asset account DAO and only
     * while it is empty. isAccountMatch reads it and treats more than one entry as "All Accounts".
     */
    var assetAccounts: ArrayList<AssetAccount> =
            ArrayList()
    private var assetAccountRepository: AssetAccountRepository =
            AssetAccountRepository(pContext)
    private val interactionDao = InteractionDao(pContext)

    /**
     * Reads the repository on the caller's dispatcher, then switches to Main to hand the list to
     * the view. It does not store anything in assetAccounts.
     */
    suspend fun loadAssetAccounts() {
        val loadedAccounts = assetAccountRepository.getAllAssetAccounts()
        withContext(Dispatchers.Main) {
            pView.observeAssets(loadedAccounts)
        }
    }

    /**
     * The outcome is not shown to the user here; it is committed synchronously under the "message"
     * preference key for another screen to read.
     */
    fun addMessageFeedback(pUserExperience: String, commentBox: String, pInteraction: Interaction,folder: InteractionRepo.Folder) {
        presenterContext.launch {
            val json = buildFeedbackJson(pUserExperience, commentBox, pInteraction,folder) ?: return@launch
            val lResult: String = withContext(Dispatchers.IO) {
                sendRequest(json)
            }
            // Only the exact "success" result counts. sendRequest's "failed" and empty-string
            // results both take the else branch.
            if (lResult.equals("success", ignoreCase = true)) {
                preferences?.edit()?.putString("message", "Your feedback sent successfully")?.commit()
                val interactionDao =
                        InteractionDao(pContext)
                // The flag is set on the caller's object and then persisted, so the in-memory
                // interaction and the table agree. This save runs on the main thread inside the
                // launched coroutine.
                pInteraction.setHasAgentFeedback(true)
                val list = ArrayList<Interaction>()
                list.add(pInteraction)
                interactionDao.saveInteractions(list)
            } else {
                preferences?.edit()?.putString("message", "Something went wrong")?.commit()
            }
        }
    }

    /**
     * Runs on the IO dispatcher. It returns "success" only for a 200 or 201 response whose body
     * has a "data" key, "failed" on IOException, and "" otherwise. For example, 201 with
     * {"data":{}} gives "success", while 200 with {"error":1} or a 500 gives "". Exceptions other
     * than IOException and JSONException propagate.
     */
    private fun sendRequest(pJson: String): String {
        var returnResult = ""
        try {
            // The asset account id, not account_id, is sent as the account identifier for this
            // post.
            val fullAccessToken = preferences!!.getString("fullAuth_accessToken", "")
            val assetAccountId = preferences!!.getString("asset_account_id", "")
            val helper: HttpHelper = ApiRequests2.postToResource(
                    pJson,
                    fullAccessToken,
                    assetAccountId
            )
            if (helper.responseStatusCode == 200 || helper.responseStatusCode == 201) {
                val jsonObject = JSONObject(helper.responseData)
                if (jsonObject.has("data")) {
                    returnResult = "success"
                }
            }
        } catch (e: IOException) {
            SentryReporting.SentryEventBuilder.reportException(e)
            e.printStackTrace()
            returnResult = "failed"
        } catch (e: JSONException) {
            SentryReporting.SentryEventBuilder.reportException(e)
            e.printStackTrace()
        }
        return returnResult
    }

    /**
     * Missing preference fields default to "". In Android's org.json, a put with a null value
     * removes the key, so interaction fields that are null are left out of the body. The label is
     * a one-element array holding folder.toString().
     */
    private fun buildFeedbackJson(pUserExperience:String, pCommentBox:String, pInteraction: Interaction,folder: InteractionRepo.Folder):String?{
        val jsonObject = JSONObject()
        jsonObject.put("brandId", preferences!!.getString("brand_id", ""))
        jsonObject.put("interactionId", pInteraction.interactionId)
        jsonObject.put("rating", pUserExperience)
        jsonObject.put("comment", pCommentBox)
        jsonObject.put("isMessageRead", pInteraction.isRead)
        val labelsList= ArrayList<String>()
        labelsList.add(folder.toString())
        jsonObject.put("label", JSONArray(labelsList))
        jsonObject.put("accountNumber", pInteraction.accountNumber)
        jsonObject.put("agentName", pInteraction.agentName)
        jsonObject.put("agentLogin", pInteraction.agentEmail)
        jsonObject.put("agentContactId", pInteraction.agentId)
        val firstName = preferences!!.getString("first_name", "")
        val lastName = preferences!!.getString("last_name", "")
        // The names are joined with no separator, so "Ann" and "Lee" become "AnnLee".
        jsonObject.put("clientName", firstName + lastName)
        jsonObject.put("clientLogin", preferences!!.getString("user_login", ""))
        jsonObject.put("companyName", preferences!!.getString("account_name", ""))
        jsonObject.put("connectionId", pInteraction.connectionId)
        return jsonObject.toString()
    }

    /**
     * contactChanged starts as the opposite of the current status and picks the action. For
     * example, pContactStatus true gives contactChanged false and therefore "unverify". On
     * success, the parser's result replaces contactChanged.
     */
    fun contactVerificationUpdate(pInteraction: Interaction, pContactStatus: Boolean) {
        var contactChanged = !pContactStatus
        presenterContext.launch {
            val lAction = withContext(Dispatchers.IO) {
                try {
                    var lAction: String
                    if (contactChanged) {
                        lAction = "verify"
                    } else {
                        lAction = "unverify"
                    }
                    val fullAccessToken = preferences!!.getString("fullAuth_accessToken", "")
                    val accountID = preferences!!.getString("account_id", "")
                    val pContactId =  pInteraction.getCustomerId()
                    val helper: HttpHelper = ApiRequests2.updateCustomer(
                            fullAccessToken,
                            accountID,
                            pContactId,
                            lAction
                    )
                    if (helper.responseStatusCode == 200 || helper.responseStatusCode == 201) {
                        // From here on, the toast text and showInteraction follow the parser's
                        // boolean, not the action that was sent.
                        contactChanged = InteractionParser.applyRecordingStatus(
                                helper.responseData,
                                pInteraction.getCustomerId(),
                                pContext,
                                lAction.equals("verify", ignoreCase = true)
                        )
                        "success"
                    } else {
                        "failure"
                    }
                } catch (e: JSONException) {
                    SentryReporting.SentryEventBuilder.reportException(e)
                    e.printStackTrace()
                    "failure"
                } catch (e: IOException) {
                    SentryReporting.SentryEventBuilder.reportException(e)
                    e.printStackTrace()
                    "failure"
                }
            }
            // The view receives the outcome string on both paths, before the branch below picks
            // the toast.
            pView.showError(lAction)
            if (lAction == "success") {
                pView.showInteraction(pInteraction, contactChanged)
                if (contactChanged) {
                    Toast.makeText(pContext, "Contact is verified", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(pContext, "Contact is unverified", Toast.LENGTH_SHORT).show()
                }
            } else {
                val message = "Something went wrong"
                pView.showToast(pContext, message)
            }
        }
    }

    /**
     * Shows an interaction from the local table or, when it is missing there, from the server.
     * An agent pin other than the user's own is only accepted when pBypassAuth is set.
     */
    fun fetchMessageInteraction(pAgentPin: String, pInteractionId: String, pBypassAuth: Boolean) {
        // These locals are captured by the coroutine and written from the IO block. The two flags
        // are reset again at the start of the launch.
        var lInteraction: Interaction? = null
        var needReload = false
        var lError = "Something went wrong"
        var canMessageBeShown = false
        presenterContext.launch {
            // Authorization compares this preference with pAgentPin. pBypassAuth allows a
            // different pin through.
            val userPin = preferences!!.getString("asset_account_id", "")
            canMessageBeShown = false
            needReload = false
            // The dialog opened here is dismissed at the end of the Main block below on every
            // outcome handled there.
            pView.createDialog(pContext, "Loading please wait")
            withContext(Dispatchers.IO) {
                if (userPin == pAgentPin || pBypassAuth) {
                    // This pushes accounts to the view but leaves assetAccounts empty. The list is
                    // filled further down, and only on a server fetch.
                    if (assetAccounts.isEmpty()) {
                        loadAssetAccounts()
                    }
                    val interactionDao = InteractionDao(pContext)
                    // A local hit skips the network entirely and is shown as it is.
                    lInteraction = interactionDao.getInteractionById(pInteractionId)
                    if (lInteraction == null) {
                        try {
                            val jsonObject = JSONObject()
                            // A failure here is only logged, so the request still goes out with
                            // whatever fields were set.
                            try {
                                jsonObject.put("uniquePin", pAgentPin)
                                jsonObject.put("interactionId", pInteractionId)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }

                            val fullAccessToken: String? = preferences!!.getString("fullAuth_accessToken", "")
                            val helper: HttpHelper =
                                    ApiRequests2.postInteraction(
                                            fullAccessToken,
                                            userPin,
                                            jsonObject.toString()
                                    )
                            // Only 200 is accepted here. A 201 falls to the generic error branch,
                            // and 429 gets its own message.
                            if (helper.responseStatusCode == 200) {
                                val objectMapper = ObjectMapper()
                                val result: InteractionCollection =
                                        InteractionParser.parseInteractions(helper.responseData)
                                val interactionList: List<Interaction> = result.interactionList
                                // This is loaded synchronously from Room so isAccountMatch has
                                // accounts to index.
                                if (assetAccounts.isEmpty()) {
                                    assetAccounts.addAll(AWRoomDatabase.getDatabase(pContext).assetAccountDao().getAllAssetAccountsSync())
                                }
                                // The first returned interaction is shown whenever the list is
                                // non-empty. The account match only decides whether it and its
                                // info, notes and contacts are saved locally.
                                canMessageBeShown =
                                        if (result.interactionList.size > 0) {
                                            lInteraction = interactionList[0]
                                            if (isAccountMatch(result.interactionList[0])) {
                                                interactionDao.saveInteractions(interactionList)
                                                InteractionInfoDatabase(pContext).saveAll(result.interactionInfoList)
                                                InteractionNoteDatabase(pContext).saveAll(result.interactionNoteList)
                                                //save update customers details
                                                InteractionSyncHandler(pContext).syncCustomers(result.contactIds)
                                            }
                                            // When the interaction was reached with another
                                            // agent's pin, the view gets onDeleted right after
                                            // showDetail.
                                            if (userPin != pAgentPin) needReload = true
                                            true
                                        } else {
                                            lError = "Something went wrong"
                                            false
                                        }
                            } else if (helper.getResponseStatusCode() == 429) {
                                canMessageBeShown = false
                                lError = "Too many request"
                            } else {
                                canMessageBeShown = false
                                lError = "Something went wrong"
                            }
                        } catch (e: IOException) {
                            SentryReporting.SentryEventBuilder.reportException(e)
                            e.printStackTrace()
                            canMessageBeShown = false
                            lError = "Something went wrong"
                        } catch (e: JSONException) {
                            SentryReporting.SentryEventBuilder.reportException(e)
                            e.printStackTrace()
                            canMessageBeShown = false
                            lError = "Something went wrong"
                        }
                    } else {
                        canMessageBeShown = true
                    }
                } else {
                    // A pin mismatch without bypass fetches nothing and goes straight to the error
                    // toast.
                    canMessageBeShown = false
                    lError = "You are not authorized to view this message"
                }
                // This block sits inside the IO context, so the switch back is needed for the view
                // calls to run on the main thread.
                withContext(Dispatchers.Main) {
                    if (canMessageBeShown) {
                        if (lInteraction != null) {
                            pView.showDetail(lInteraction!!, assetAccounts)
                        }
                        if (needReload) {
                            pView.onDeleted()
                        }
                    } else {
                        // On failure the view shows the message and then gets onSaved.
                        pView.showToast(pContext, lError)
                        pView.onSaved()
                    }
                    pView.dismissDialog(pContext, false)
                }
            }
        }
    }

    /**
     * With more than one account, the repository decides whether the interaction's account number
     * is known. With exactly one account, the number must equal its accountNo, and a null
     * accountNo throws. With none, index 0 throws. For example, accounts [A1] match A1 but not A2.
     */
    private fun isAccountMatch(pInteraction: Interaction): Boolean {
        var isMatch = false
        val selectedAccountNumber: String = if (assetAccounts.size > 1) {
            "All Accounts"
        } else {
            assetAccounts[0].accountNo!!
        }
        if ("All Accounts".equals(selectedAccountNumber, ignoreCase = true)) {
            isMatch = assetAccountRepository.isAccountNumberAvailable(pInteraction.accountNumber)
        } else {
            if (selectedAccountNumber == pInteraction.accountNumber) {
                isMatch = true
            }
        }
        return isMatch
    }

    /**
     * The dialog is created on Main and handed to the view before the IO call. It is dismissed on
     * Main before the outcome is reported.
     */
    fun setReminder(pInteraction: Interaction, pReminderTime: Long) {
        presenterContext.launch {
            val reminderDialog = withContext(Dispatchers.Main) {
                pView.createDialog(
                        pContext,
                        "Setting reminder"
                )
            }
            pView.setDialog(reminderDialog)
            val lResponse: Boolean = withContext(Dispatchers.IO) {
                try {
                    val jsonString = buildReminderJson(pInteraction, pReminderTime)
                    val fullAccessToken =
                            preferences!!.getString("fullAuth_accessToken", "")
                    val helper: HttpHelper = ApiRequests.createItem(
                            jsonString,
                            fullAccessToken
                    )
                    // Success needs both a 200 status and "ok" true. getBoolean throws if "ok" is
                    // missing or not a boolean, which the catch turns into false.
                    if (helper.responseStatusCode == 200) {
                        val jsonObject = JSONObject(helper.responseData)
                        if (jsonObject.getBoolean("ok")) {
                            // The interaction keeps the new reminder in its reminder info, in the
                            // form the reminder's live update writes (MessageSender).
                            val reminderId = jsonObject.getJSONObject("data").getJSONObject("reminder").getString("id")
                            // Any earlier reminderInfo is replaced, not appended. The result looks
                            // like
                            // [{"action":"Reminder","users":[userId],"actionCustomProperty":{"ReminderId":[id]}}],
                            // with the user taken from the "id" preference.
                            pInteraction.reminderInfo = JSONArray().put(JSONObject().put("action", "Reminder")
                                    .put("users", JSONArray().put(preferences!!.getString("id", "")))
                                    .put("actionCustomProperty", JSONObject().put("ReminderId", JSONArray().put(reminderId)))).toString()
                        }
                        jsonObject.getBoolean("ok")
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    SentryReporting.SentryEventBuilder.reportException(e)
                    e.printStackTrace()
                    false
                }
            }
            withContext(Dispatchers.Main) {
                pView.dismissDialog(pContext, false)
                if (lResponse) {
                    AnalyticsTracker.getInstance(pContext)
                            .trackEvent("Reminder", "Inbound", "Success")
                    pView.showToast(pContext, "Reminder set Successfully")
                    // Persists the updated reminderInfo in the background, while the view is
                    // refreshed at once with true.
                    updateInteractionReminderInfo(pInteraction)
                    pView.showInteraction(pInteraction, true)

                } else {
                    AnalyticsTracker.getInstance(pContext)
                            .trackEvent("Reminder", "Inbound", "Failure")
                    pView.showToast(pContext, "Something went wrong")
                }
            }
        }
    }

    /**
     * Builds the reminder request. contextId is the interaction's customer, and meta.ref points
     * back to the interaction by id. meta.data carries the subtitle as the message and accountId
     * as the sender. pReminderTime is passed through unchanged.
     */
    @Throws(JSONException::class)
    fun buildReminderJson(pInteraction: Interaction, pReminderTime: Long): String {
        val root = JSONObject()
        root.put("srcType", "INBOUND")
        root.put("context", "CUSTOMER")
        root.put("contextId", pInteraction.getCustomerId())
        root.put("time", pReminderTime)
        val dataObject = JSONObject()
        dataObject.put("msg", pInteraction.subTitle)
        dataObject.put("msgType", "inbound")
        dataObject.put("senderId", pInteraction.accountId)
        dataObject.put("convType", "CUSTOMER")
        val refObject = JSONObject()
        refObject.put("type", "INTERACTION")
        refObject.put("typeId", pInteraction.interactionId)
        val metaObject = JSONObject()
        metaObject.put("ref", refObject)
        metaObject.put("data", dataObject)
        root.put("meta", metaObject)
        return root.toString()
    }

    /**
     * Assigns the two request properties declared without initializers. Kotlin requires both to be
     * set before construction finishes.
     */
    init {
        apiRequests = ApiRequests2()
        apiRequests3 = ApiRequests()
    }

    /**
     * Uses a new IO scope rather than presenterContext, so this load is not tied to the
     * presenter's scope. loadAssetAccounts itself switches to Main for the view.
     */
    fun fetchAssetAccountList() {
        CoroutineScope(Dispatchers.IO).launch {
            loadAssetAccounts()
        }
    }

    /**
     * Saves the whole interaction, not just its reminder info, through the shared interactionDao
     * on a separate IO scope.
     */
    fun updateInteractionReminderInfo(pInteraction: Interaction) {
        CoroutineScope(Dispatchers.IO).launch {
            interactionDao.saveInteractions(arrayListOf(pInteraction))
        }
    }

}
