/*
 * Loads contacts and recent gallery images for an EntityListView, and posts a note for an
 * interaction, then stores the returned notes locally and sends chat messages to the mentioned
 * users. Each public method starts its own CoroutineScope on Dispatchers.IO, does the storage or
 * network work there, and switches to Dispatchers.Main before calling the view. The methods share
 * the SharedPreferences read in the constructor, which supply the stored recent list, the access
 * token and the account id. No call order between the methods is required.
 */
package presenters

import android.content.Context
import android.content.SharedPreferences
import app.api.ApiRequests2
import app.api.constant.ApiEndpoints
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.http.HttpSender
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery
import app.ui.contract.EntityListView
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.interaction.InteractionParser
import app.util2.AnalyticsTracker
import app.util2.ChatUtils
import app.util2.PreferenceStore
import app.util2.SentryReporting

class AddNotesPresenter {

    var preferences: SharedPreferences
        private set
    val context: Context
    val view: EntityListView

    constructor(pContext: Context, pView: EntityListView) {
        view = pView
        context = pContext
        preferences = PreferenceStore(context).preferences
    }

    /**
     * Builds the contact list from the active non-customers in VoiceStorage; when a recent list is
     * stored, staff contacts from it are moved to the front and support contacts are dropped,
     * otherwise the storage list is shown unchanged.
     */
    fun fetchContacts() {
        CoroutineScope(Dispatchers.IO).launch {
            val allContacts = ArrayList<EntityJDO>()
            val contactList = VoiceStorage(context).activeNonCustomers as ArrayList<EntityJDO>
            val recentItemList = ArrayList<EntityJDO>()
            allContacts.clear()
            allContacts.addAll(contactList)
            // The stored JSON is parsed only when the key exists, so the "[]" default below is a
            // fallback that this path does not reach.
            if (preferences.getString("all_recent_list", null) != null) {
                try {
                    val mapper = ObjectMapper()
                    val allRecentList: ArrayList<EntityJDO> =
                        mapper.readValue(
                            preferences.getString("all_recent_list", "[]"),
                            object : TypeReference<ArrayList<EntityJDO>>() {})

                    // Recent list always first
                    for (jdo in allRecentList) {
                        // Only CONTACT entries of type STAFF are promoted; ArrayList.remove finds
                        // the element by equals, so a recent entry with no equal in storage is
                        // still put at the front. Example: storage [A, B, C] and recent [C] gives
                        // [C, A, B].
                        if (jdo.type == EntityJDO.EntityType.CONTACT && jdo.userType == EntityJDO.ContactType.STAFF) {
                            recentItemList.add(jdo)
                            allContacts.remove(jdo)
                            if (jdo.userType == EntityJDO.ContactType.SUPPORT)
                                allContacts.remove(jdo)
                        }
                    }
                    // Inserting at index 0 keeps the stored recent order ahead of the rest of the
                    // contacts.
                    allContacts.addAll(0, recentItemList)

                    // Remove Support contacts
                    for (jdo in contactList) {
                        if (jdo.userType == EntityJDO.ContactType.SUPPORT)
                            allContacts.remove(jdo)
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            withContext(Dispatchers.Main) {
                view.showEntities(allContacts)
            }
        }

    }

    /**
     * Reads the image list from the RecentImagesFromGallery singleton off the main thread, then
     * passes it to showNames and calls onSaved on the main thread.
     */
    fun fetchImages() {
        CoroutineScope(Dispatchers.IO).launch {
            val instance = RecentImagesFromGallery.getInstance()
            val imageList = instance.getImageList(context)
            withContext(Dispatchers.Main) {
                view.showNames(imageList)
                view.onSaved()
            }
        }
    }

    /**
     * Sends the payload as a JSON POST with a bearer token. Any status other than 200 takes the
     * failure path. A 200 response has its "data" array parsed into client notes, which are saved
     * locally before one chat message is sent to each mentioned user. interaction must be non-null
     * when the request succeeds, because of the !! below.
     */
    fun addNotes(
        pFinalContent: String,
        interaction: Interaction?,
        payload: String?,
        pMentionUserJDOMap: HashMap<String, EntityJDO>,
        noteKey: String?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val mentionUserJDOMap = pMentionUserJDOMap
            ApiRequests2().run {
                // Missing preferences fall back to empty strings, so the URL and header are still
                // built.
                val fullAuthToken = preferences.getString("fullAuth_accessToken", "")
                val assetId = preferences.getString("asset_account_id", "")
                val url = ApiEndpoints.clientNoteUrl + assetId + "&8xx=" + noteKey
                var httpHelper = HttpHelper()
                httpHelper.setURL(url)
                httpHelper.setRequestMethod(HttpMethod.POST)
                httpHelper.setContentType("application/json")
                httpHelper.setPayload(payload)
                val authHeaderMap =
                    HashMap<String, String>()
                authHeaderMap["Authorization"] = "Bearer $fullAuthToken"
                httpHelper.setHeaders(authHeaderMap)
                // HttpSender.execute returns the helper that carries the response; if it throws
                // IOException, the exception is reported to Sentry and the status check below
                // reads the helper as it was before sending.
                try {
                    httpHelper = HttpSender.execute(httpHelper)
                } catch (e: IOException) {
                    SentryReporting.SentryEventBuilder.reportException(e)
                    e.printStackTrace()
                }

                // Only exactly 200 counts as success; for example, a 201 goes down this failure
                // branch.
                if (httpHelper.getResponseStatusCode() != 200) {
                    withContext(Dispatchers.Main) {
                        AnalyticsTracker.getInstance(context)
                            .trackEvent("Add Note", "Failure", "")
                        AnalyticsTracker.getInstance(context).trackEvent(
                            "Note on Message",
                            "Failure",
                            ""
                        )
                        // Failure passes false to setSaving, while both success and chat-error
                        // paths pass true.
                        view.setSaving(false)
                        view.dismissDialog(context, false)
                        view.showToast(context, "Something went wrong")
                    }
                } else {
                    // saving note in local database on success
                    val responseObj = JSONObject(httpHelper.getResponseData())
                    val responseData = httpHelper.getResponseData()

                    // local save
                    var mapper = ObjectMapper()
                    val dataArray = responseObj.getJSONArray("data")
                    // The parsed notes are tied to this interaction's id; !! throws
                    // NullPointerException if interaction is null.
                    val clientNoteList = InteractionParser.parseClientNotes(
                        interaction!!.interactionId,
                        dataArray
                    )
                    mapper = ObjectMapper()
                    mapper.writeValueAsString(clientNoteList)
                    val interactionNoteDatabase = InteractionNoteDatabase(context)
                    // The notes are saved before the chat messages are built, so a failure while
                    // sending mentions leaves the local save in place.
                    interactionNoteDatabase.saveAll(clientNoteList)

                    // chat message for mentions
                    try {
                        // Each mention message carries an "inbound" object whose payload holds the
                        // interaction and account ids, with a fixed label and type.
                        val meta = JSONObject()
                        meta.put("interactionId", interaction.interactionId)
                        meta.put("accountId", interaction.accountId)
                        val payload = JSONObject()
                        val inbound = JSONObject()
                        inbound.put("payload", meta)
                        inbound.put("label", "inbound-view-message")
                        inbound.put("type", "inboundMsg")
                        payload.put("inbound", inbound)
                        val chatUtils = ChatUtils()


                        // No chat message is sent when nobody is mentioned.
                        if (mentionUserJDOMap.size > 0) {
                            var finalContent = ""
                            // The message text is the "text" of the first element of "data", or
                            // empty if it is missing; for example, data [{"text":"Hi"}, ...] gives
                            // "Hi".
                            if (responseObj.has("data")) {
                                val myObj = responseObj.getJSONArray("data")
                                if (myObj != null && myObj.length() > 0) {
                                    val jobj = myObj!!.getJSONObject(0)
                                    if (jobj != null && jobj.has("text")) {
                                        finalContent = jobj.getString("text")
                                    }
                                }
                            }

                            // One message is sent per map value; the map keys are not used.
                            for (entry in mentionUserJDOMap.entries) {
                                val item = entry.value
                                chatUtils.createChatMessage(
                                    context,
                                    finalContent,
                                    item,
                                    "chat",
                                    payload,
                                    null,
                                    null
                                )
                            }
                        }


                        // Success is tracked only if building and sending the mention messages
                        // did not throw; the dialog is dismissed either way, as the note is saved.
                        withContext(Dispatchers.Main) {
                            AnalyticsTracker.getInstance(context).trackEvent(
                                "Add Note",
                                "Success",
                                ""
                            )
                            AnalyticsTracker.getInstance(context).trackEvent(
                                "Note on Message",
                                "Success",
                                ""
                            )
                            view.dismissDialog(context, false)
                            view.setSaving(true)

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        withContext(Dispatchers.Main) {
                            view.dismissDialog(context, false)
                            view.setSaving(true)
                        }
                    }
                }
            }
        }
    }

}
