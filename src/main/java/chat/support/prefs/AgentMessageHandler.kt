/*
 * Turns incoming JSON messages into ChatMessage rows and saves them through ChatViewModel. An
 * agent message also yields an AgentDetails that is both written to shared preferences and
 * inserted through the view model before its message is inserted. A pending message takes no agent
 * data and is stamped with the visitor's name, id and photo read from preferences. The status
 * string marks each row as either CHAT_SENT or CHAT_PENDING.
 */
package chat.support.prefs

import android.content.Context
import chat.support.db.ChatViewModel
import chat.support.model.AgentDetails
import chat.support.model.ChatMessage
import org.json.JSONObject

class AgentMessageHandler(context: Context) {
    private val prefsHelper = ChatPreferences(context)
    /**
     * Read once at construction and used only by handlePendingMessage, while handleAgentMessage
     * asks ChatPreferences for the store again.
     */
    private val prefs = prefsHelper.loadPreferences()

    fun handleAgentMessage(messageJson: JSONObject, agentJson: JSONObject, pChatViewModel: ChatViewModel) {
        // getString and getLong throw JSONException when a key is missing, so every message field
        // here is required.
        val messageId = messageJson.getString("messageId")
        val messageText = messageJson.getString("message")
        val conversationId = messageJson.getString("conversationId")
        val timestamp = messageJson.getLong("timestamp")
        val messageFrom = messageJson.getString("messageFrom")
        val type = messageJson.getString("type")

        // Parse agent details
        val agentFirstName = if (agentJson.has("firstName")) agentJson.getString("firstName") else ""
        val agentUserId = agentJson.getString("userId")
        val agentLastName = if (agentJson.has("lastName")) agentJson.getString("lastName") else ""
        // Unlike firstName and lastName, these agent fields have no fallback, and a missing one
        // throws before anything is stored.
        val agentName = agentJson.getString("name")
        val agentPhotoUrl = agentJson.getString("photoUrl")
        val agentEmail = agentJson.getString("agentLogin")
        val agentAliasName = agentJson.getString("aliasName")

        val chatAgent = AgentDetails(
            agentUserId,
            agentEmail,
            agentAliasName,
            agentFirstName,
            agentLastName,
            agentName,
            agentPhotoUrl
        )

        // Store agent details in preferences
        prefsHelper.loadPreferences().edit()
            .putString("agentFirstName", chatAgent.firstName)
            .putString("agentLastName", chatAgent.lastName)
            .putString("agentName", chatAgent.name)
            .putString("agentAliasName", chatAgent.aliasName)
            .putString("agentUserId", chatAgent.userId)
            .putString("agentPhotoURL", chatAgent.photoUrl)
            .putString("agentEmail", chatAgent.email)
            .apply()

        // Insert agent and message into database via ViewModel
        pChatViewModel.insertAgent(chatAgent)
        // The message row carries the agent's first name, user id and photo URL as its sender
        // fields.
        pChatViewModel.insertChatMessages(
            ChatMessage(
                messageId,
                conversationId,
                messageText,
                timestamp,
                messageFrom,
                type,
                agentFirstName,
                agentUserId,
                agentPhotoUrl,
                "CHAT_SENT"
            )
        )
    }

    fun handlePendingMessage(messageJson: JSONObject, pChatViewModel: ChatViewModel) {
        val messageId = messageJson.getString("messageId")
        val messageText = messageJson.getString("message")
        val conversationId = messageJson.getString("conversationId")
        val timestamp = messageJson.getLong("timestamp")
        val messageFrom = messageJson.getString("messageFrom")
        val type = messageJson.getString("type")

        // Retrieve user details from preferences
        val visitorFirstName = prefs.getString("user_first_name", "")
        val visitorPhotoUrl = prefs.getString("userPhotoURL", "")
        val visitorId = prefs.getString("visitor_id", "")

        // Same row layout as an agent message, but the sender fields come from the visitor and the
        // status is CHAT_PENDING.
        pChatViewModel.insertChatMessages(
            ChatMessage(
                messageId,
                conversationId,
                messageText,
                timestamp,
                messageFrom,
                type,
                visitorFirstName!!,
                visitorId!!,
                visitorPhotoUrl!!,
                "CHAT_PENDING"
            )
        )
    }
}
