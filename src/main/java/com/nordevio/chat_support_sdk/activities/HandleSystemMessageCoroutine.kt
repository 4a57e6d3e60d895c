/*
 * run turns a system event JSON object into a ChatMessage and passes it to the activity's view
 * model for insertion. An agent-assigned event also stores the agent's first name in preferences
 * and then calls endConversation. Any other event copies its id, sender, type and timestamp
 * straight from the JSON.
 */
package com.nordevio.chat_support_sdk.activities

import android.util.Log
import chat.support.model.ChatMessage
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

/**
 * Builds a chat message from a system event and saves it, storing the agent's
 * details when an agent has been assigned.
 */
class HandleSystemMessageCoroutine(
    private val activity: SupportChatActivity,
    private val isAgentAssigned: Boolean,
    private val messageJson: JSONObject
) {

    /**
     * run assigns this first, so reading it before run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var message: ChatMessage
    fun run() {
        message = ChatMessage()

        try {

            if (isAgentAssigned) {
                Log.i("Chat Support SDK : " + activity.activityName, "------ handleSystemMessage AGENT_ASSIGNED ------ ")

                    // The key is optional, but agentDetails itself is required, because
                    // getJSONObject throws when it is missing.
                    if (messageJson.getJSONObject("agentDetails").has("key")) {
                        message.setId(messageJson.getJSONObject("agentDetails").getString("key"))
                    }

                message.conversationId = messageJson.getString("conversationId")

                val agentName = messageJson.getJSONObject("agentDetails").getString("firstName")
                message.setAgentName(agentName)
                activity.supportPreferenceHelper.putValue(agentName, "agentName")

                message.setSender("AGENT")
                message.timestamp = Date().time

                message.type = "AGENT_ASSIGNED"


                message.setDefaults()


                // The message is inserted before endConversation is called with the agent's name
                // and false.
                activity.mChatViewModel.insertChatMessages(message)

                activity.endConversation(agentName,false)


            } else {
                // messageId and messageFrom are optional, so an event without them keeps the
                // ChatMessage defaults for those fields.
                if (messageJson.has("messageId")) {
                    message.setId(messageJson.getString("messageId"))
                }
                if (messageJson.has("messageFrom")) {
                    message.setSender(messageJson.getString("messageFrom"))
                }

                // conversationId and type are required here, so a missing one throws and stops the
                // message before it is inserted.
                message.conversationId = messageJson.getString("conversationId")
                if (messageJson.getString("type") == "STAFF_JOINED_CONVERSATION") {
                    message.type = "STAFF_JOINED_CONVERSATION"
                } else {
                    message.type = "CONVERSATION_CLOSED"
                }
                message.type = messageJson.getString("type")
                // Without a timestamp in the JSON, the message keeps whatever timestamp
                // ChatMessage starts with.
                if (messageJson.has("timestamp")) {
                    message.timestamp = messageJson.getLong("timestamp")
                }

                activity.mChatViewModel.insertChatMessages(message)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
