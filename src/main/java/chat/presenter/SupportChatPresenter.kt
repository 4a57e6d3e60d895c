package chat.presenter

import android.content.Context
import android.content.SharedPreferences
import chat.support.model.ChatMessage
import chat.support.prefs.ChatPreferences
import com.nordevio.chat_support_sdk.activities.SupportChatActivity
import com.nordevio.chat_support_sdk.database.AgentDao
import com.nordevio.chat_support_sdk.database.ChatDatabase
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads the support chat history for SupportChatActivity (FetchRecentMessagesJob) and stores
 * what the server returns: the state of the latest conversation in the chat preferences and the
 * messages in the chat store (through the screen's ChatViewModel).
 */
class SupportChatPresenter(private val activity: SupportChatActivity) {

    private val chatPreferences = ChatPreferences(activity)

    fun view(): SupportChatActivity = activity

    fun context(): Context = activity

    fun preferences(): SharedPreferences = chatPreferences.loadPreferences()

    fun storage(): ChatPreferences = chatPreferences

    fun agentDao(): AgentDao = ChatDatabase.getDatabase(activity).agentDao()

    /** First page (isLoadMore false) or the page before timestamp. */
    suspend fun loadRecentMessages(scope: CoroutineScope, isLoadMore: Boolean, timestamp: Long) {
        FetchRecentMessagesJob(this, isLoadMore, timestamp).run(scope)
    }

    /**
     * The latest conversation (the first one listed) decides where the next message goes: an
     * open one keeps its id, agent channel and interaction, so later messages are not "first"
     * messages; a closed one starts over.
     */
    fun processConversations(conversations: JSONArray, messages: JSONArray) {
        val latest = conversations.optJSONObject(0) ?: return
        val conversationId = latest.optString("conversationId", latest.optString("key", ""))
        val status = latest.optString("status", "")
        if (conversationId.isNotEmpty()) chatPreferences.putValue(conversationId, "conversation_id")
        if (status.equals("CLOSED", true) || status.equals("CONVERSATION_CLOSED", true)) {
            chatPreferences.putValue(true, "isFirstMessage")
            chatPreferences.putValue(false, "is_second_message")
        } else {
            chatPreferences.putValue(false, "isFirstMessage")
            chatPreferences.putValue(true, "is_second_message")
            if (latest.optString("channelName", "").isNotEmpty()) {
                chatPreferences.putValue(latest.getString("channelName"), "agentChannelName")
            }
            if (latest.optString("interactionId", "").isNotEmpty()) {
                chatPreferences.putValue(latest.getString("interactionId"), "interactionId")
            }
        }
        if (messages.length() == 0) activity.showWelcomeMessage("", true)
    }

    /**
     * Stores each message. Visitor messages carry the visitor's name and photo from the chat
     * preferences, agent messages the stored agent's.
     */
    fun processMessages(messages: JSONArray) {
        val prefs = preferences()
        for (i in 0 until messages.length()) {
            val json: JSONObject = messages.optJSONObject(i) ?: continue
            val from = json.optString("messageFrom", "")
            val fromVisitor = from.equals("VISITOR", true)
            val message = ChatMessage(
                json.optString("messageId", json.optString("key", "")),
                json.optString("conversationId", ""),
                json.optString("message", ""),
                json.optLong("timestamp", System.currentTimeMillis()),
                from,
                json.optString("type", "CHAT"),
                if (fromVisitor) prefs.getString("user_first_name", "") else json.optString("senderName", prefs.getString("agentFirstName", "") ?: ""),
                if (fromVisitor) prefs.getString("visitor_id", "") else json.optString("assignedTo", prefs.getString("agentUserId", "") ?: ""),
                if (fromVisitor) prefs.getString("userPhotoURL", "") else prefs.getString("agentPhotoURL", ""),
                if (json.optBoolean("read", false)) "CHAT_READ" else "CHAT_SENT"
            )
            activity.mChatViewModel.insertChatMessages(message)
        }
    }
}
