/*
 * Keeps chat-support state for a host app: it saves user and brand details to preferences through
 * ChatPreferences, clears the local chat database and opens SupportChatActivity. Database and
 * network work runs on a coroutine scope on the IO dispatcher, so every such method returns before
 * its work finishes. createContact stores the visitor key that fetchLastMessage and getVisitorId
 * read later, so fetchLastMessage does nothing until a contact has been created. Callers get the
 * session from the SessionHolder companion, which keeps one instance.
 */
package app.feedtype

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import chat.support.api.ChatApi
import chat.support.model.ChatUser
import chat.support.prefs.ChatPreferences
import chat.support.util.ChatConfig
import com.nordevio.chat_support_sdk.activities.SupportChatActivity
import com.nordevio.chat_support_sdk.database.ChatDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * The Class ChatSession.
 */
class ChatSession(context: Context) {
    private var context: Context
    /**
     * One scope on the IO dispatcher is shared by every background job; nothing in this class
     * cancels it.
     */
    private val scope: CoroutineScope
    private var prefHelper: ChatPreferences
    private var prefs: SharedPreferences
    private var tag: String = "BaseClass"

    init {
        this.context = context
        scope = CoroutineScope(Dispatchers.IO)
        prefHelper = ChatPreferences(context)
        // Later reads of the visitor ID and user details use this cached SharedPreferences object,
        // while writes go through prefHelper.
        prefs = prefHelper.loadPreferences()
    }

    /**
     * Clear local database of chat support SDK.
     *
     * @param clearDelivered - selects which of the two message clean-ups is run
     */
    fun clearLocalDatabase(clearDelivered: Boolean) {
        // The database handle is obtained on the calling thread, but the deletes run later on the
        // IO scope, and callers cannot wait for them.
        val db = ChatDatabase.getDatabase(context)
        scope.launch {
            val messageDao = db.messageDao()
            val transactionDao = db.transactionDao()
            // true runs clearAll and false runs clearPartially; transactions are deleted in both
            // cases.
            if (clearDelivered) messageDao.clearAll() else messageDao.clearPartially()
            transactionDao.deleteAll()
        }
    }

    /**
     * Start chat.
     */
    fun startChat(pUser: ChatUser?, pImgUrl: String, pBrandName: String) {
        Log.i("Chat Support SDK : $tag", "----------  In ChatSupport SDK - 1.2.13 --------------")

        // A null user leaves the user details saved earlier in place.
        pUser?.let { prefHelper.saveUserDetails(it) }
        prefHelper.putValue(pBrandName, "brand_name")
        prefHelper.putValue(pImgUrl, "brand_image_url")

        // The partial clean-up is launched but not awaited, so the activity may start before it
        // completes.
        clearLocalDatabase(false)
        prefHelper.putValue(true, "is_chat_activity_open")

        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as
        // the application context.
        context.startActivity(Intent(context, SupportChatActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Set the brand id.
     *
     * @param pBrandId - Brand ID
     */
    fun setBrandId(pBrandId: String) {
        Log.i("Chat Support SDK : $tag", "Brand ID $pBrandId")
        prefHelper.putValue(pBrandId, "brand_id")
    }

    /**
     * Fetch the last chat message which occurred.
     */
    fun fetchLastMessage(){
        scope.launch {
            var count = 0
            // Skips all network work while no visitor ID is stored, which holds until
            // createContact succeeds.
            if ("" != prefs.getString("visitor_id", "")) {
                try {
                    val response = ChatApi().getLastMessage(prefs.getString("visitor_id", "")!!, ChatConfig.getProjectId(context))
                    val response2 = ChatApi().getUnreadCount(prefs.getString("visitor_id", "")!!, ChatConfig.getProjectId(context))
                    response?.statusCode
                    // The count stays 0 unless the unread call returns HTTP 200 with
                    // data.unreadCount; a body of {"data":{"unreadCount":3}} sends 3.
                    if (response2!= null && response2.statusCode == 200) {
                        val firstObj = JSONObject(response2.responseContent)
                        val dataObj = firstObj.getJSONObject("data")
                        count = dataObj.getInt("unreadCount")
                    }
                    val msgIntent = Intent()
                    msgIntent.putExtra("message_count", count)
                    // If the last-message call returns null, the broadcast carries only the count.
                    response?.let { msgIntent.putExtra("chat_message", it.responseContent) }
                    msgIntent.action = "fetch_last_message"
                    // Receivers in this app get it by registering for the "fetch_last_message"
                    // action; any exception above, JSON errors included, means no broadcast is
                    // sent.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Gets the visitor ID.
     *
     * @return visitor ID
     */
    fun getVisitorId(): String {
        // Returns an empty string until createContact has stored a key.
        return prefs.getString("visitor_id", "")!!
    }

    /**
     * Creates the user json String to create a contact.
     *
     * @return the string
     */
    fun buildUserJson(): String {
        val userObj = JSONObject()
        try {
            userObj.put("key", null)
            userObj.put("projectId", ChatConfig.getProjectId(context))
            // Fields missing from preferences are sent as empty strings.
            userObj.put("firstName", prefs.getString("user_first_name", ""))
            userObj.put("lastName", prefs.getString("user_last_name", ""))
            userObj.put("userId", prefs.getString("user_id", ""))
            userObj.put("email", prefs.getString("user_email", ""))
            userObj.put("phoneNumber", prefs.getString("user_phone_number", ""))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return userObj.toString()
    }

    /**
     * Create a contact for the specified user.
     *
     */
    fun createContact(user: ChatUser?) {
        // Details are saved before the request so that buildUserJson, run inside the coroutine,
        // reads them.
        user?.let { prefHelper.saveUserDetails(it) }
        var vistor_id = ""
        scope.launch {
            try {
                val response = ChatApi().createContact(buildUserJson())
                if (response != null) {
                    Log.i("Chat Support SDK : " + "createContact", "" + response.statusCode)
                    Log.i("Chat Support SDK : " + "createContact", response.responseContent)
                }
                if (response != null && response.statusCode == 200) {
                    try {
                        val firstObj = JSONObject(response.responseContent)
                        val dataObj = firstObj.getJSONObject("data")
                        // The contact key in data.key becomes the visitor ID, and has_visitor_id
                        // is set only after it parses.
                        vistor_id = dataObj.getString("key")
                        prefHelper.putValue(vistor_id, "visitor_id")
                        prefHelper.putValue(true, "has_visitor_id")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        vistor_id
    }




    companion object SessionHolder {
        private var instance: ChatSession? = null

        /**
         * Gets the session.
         *
         * @param context - Context
         * @return ChatSession object
         */
        @Synchronized
        operator fun get(context: Context): ChatSession {
            if (instance == null) {
                instance = ChatSession(context)
            }
            return instance as ChatSession
        }
    }
}
