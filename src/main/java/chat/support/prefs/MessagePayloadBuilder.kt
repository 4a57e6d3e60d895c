/*
 * Builds the JSON strings the visitor sends on the chat channel: chat messages, typing start or
 * stop, and read receipts. Each one nests a data object and a meta object under a channel name,
 * filled from stored visitor, conversation, interaction and agent-channel values. Its three
 * untyped fields hold either a context with its preferences or three byte arrays, depending on
 * which constructor ran. The build methods cast to the first form and the byte getters to the
 * second, so each instance only serves the side that matches its constructor, and the wrong side
 * throws ClassCastException.
 */
package chat.support.prefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import chat.support.model.ChatMessage
import chat.support.util.ChatConfig
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class MessagePayloadBuilder {
    /**
     * Declared as Any so both constructors can share these three slots.
     */
    private val prefs: Any
    private val prefsHelper: Any
    private val context: Any

    constructor(context: Context) {
        this.context = context
        prefsHelper = ChatPreferences(context)
        prefs = (prefsHelper as ChatPreferences).loadPreferences()
    }

    constructor(
        keyBytes: ByteArray,
        ivBytes: ByteArray,
        payloadBytes: ByteArray
    ) {
        prefs = keyBytes
        prefsHelper = ivBytes
        context = payloadBytes
    }

    val keyBytes: ByteArray
        get() = prefs as ByteArray
    val ivBytes: ByteArray
        get() = prefsHelper as ByteArray
    val payloadBytes: ByteArray
        get() = context as ByteArray

    /**
     * When isResend is true the message argument is ignored, and the id and text come from
     * chatMessage instead.
     */
    fun buildMessagePayload(message: String, isResend: Boolean, chatMessage: ChatMessage?): String {
        val sharedPrefs = prefs as SharedPreferences
        val appContext = context as Context

        // One random id serves as both data.messageId and meta.id on a new send.
        val messageId = UUID.randomUUID().toString()
        val visitorId = sharedPrefs.getString("visitor_id", "")
        // With no stored values the defaults give true and false, which is the first-message case.
        var isFirstMessage = sharedPrefs.getBoolean("isFirstMessage", true)
        val isSecondMessage = sharedPrefs.getBoolean("is_second_message", false)

        val dataObj = JSONObject().apply {
            // JSONObject.put with a null value removes the key, so a resend with a null
            // chatMessage leaves out messageId and message.
            if (isResend) {
                put("messageId", chatMessage?.messageId)
                put("message", chatMessage?.message)
            } else {
                put("messageId", messageId)
                put("message", message)
            }
            put("timestamp", System.currentTimeMillis())
            put("conversationId", sharedPrefs.getString("conversation_id", ""))
            put("visitorId", visitorId)
            put("projectId", ChatConfig.getProjectId(appContext))
            put("type", "CHAT")
            put("messageFrom", "VISITOR")
            put("assignedTo", "")
            put("read", false)
            put("interactionType", "OVERFLOW")
            put("markOverflowed", false)
            put("messageIds", JSONArray())

            if (isFirstMessage && !isSecondMessage) {
                put("firstMessageOfConv", true)
            }
        }

        val metaObj = JSONObject().apply {
            if (isResend) put("id", chatMessage?.messageId)
            else put("id", messageId)

            // An interactionId is added only once isFirstMessage has been stored as false while
            // is_second_message is true.
            if (!isFirstMessage && isSecondMessage) {
                put("interactionId", sharedPrefs.getString("interactionId", ""))
            }

            put("needServerAck", true)
            put("triggerWebHook", true)
            put("ackTime", System.currentTimeMillis())
            put("retries", 1)
            put("echoChannels", JSONArray().apply {
                put("private/visitor/${ChatConfig.getProjectId(appContext)}/$visitorId")
            })
        }

        val payloadStructure = JSONObject().apply {
            put("data", dataObj)

            // Example: stored flags (true, false) send to the project's general agent channel.
            // After that, a stored agentChannelName is used, and an empty one falls back to the
            // general channel.
            if (isFirstMessage && !isSecondMessage) {
                put("channel", "private/agent/${ChatConfig.getProjectId(appContext)}")
            } else {
                if (sharedPrefs.getString("agentChannelName", "").equals("", ignoreCase = false)) {
                    put("channel", "private/agent/${ChatConfig.getProjectId(appContext)}")
                } else {
                    put("channel", sharedPrefs.getString("agentChannelName", ""))
                }
            }
            put("type", "chat")
            put("meta", metaObj)
        }
        Log.i("Chat Support SDK : MessagePayLoad ", payloadStructure.toString())

        // putValue commits synchronously, so on the next call isSecondMessage is already true and
        // firstMessageOfConv is no longer added.
        if (isFirstMessage) {
            (prefsHelper as ChatPreferences).putValue(true, "is_second_message")
        }
        return payloadStructure.toString()
    }

    /**
     * Builds a TYPING_START or TYPING_STOP event with a fresh id and an empty message.
     */
    fun buildTypingPayload(isTyping: Boolean): String {
        val sharedPrefs = prefs as SharedPreferences
        val appContext = context as Context

        val visitorId = sharedPrefs.getString("visitor_id", "")
        val conversationId = sharedPrefs.getString("conversation_id", "")
        val messageId = UUID.randomUUID().toString()

        val dataObj = JSONObject().apply {
            put("messageId", messageId)
            put("message", "")
            put("timestamp", System.currentTimeMillis())
            put("conversationId", conversationId)
            put("visitorId", visitorId)
            put("projectId", ChatConfig.getProjectId(appContext))
            if (isTyping) put("type", "TYPING_START")
            else put("type", "TYPING_STOP")

            put("messageFrom", "VISITOR")
            put("assignedTo", "")
            put("read", false)
            put("interactionType", "OVERFLOW")
            put("markOverflowed", false)
            put("messageIds", JSONArray())

        }

        val metaObj = JSONObject().apply {
            put("interactionId", sharedPrefs.getString("interactionId", ""))
        }

        val payloadStructure = JSONObject().apply {
            // Unlike buildMessagePayload, this has no fallback channel, so an unset
            // agentChannelName is sent as an empty string.
            put("channel", sharedPrefs.getString("agentChannelName", ""))
            put("type", "chat")
            put("data", dataObj)
            put("meta", metaObj)
        }
        Log.i("Chat Support SDK : chatTypingPayload ", payloadStructure.toString())

        return payloadStructure.toString()
    }

    /**
     * Builds a CHAT_READ event for an existing message.
     */
    fun buildReadReceiptPayload(chatMessage: ChatMessage): String {
        val sharedPrefs = prefs as SharedPreferences
        val appContext = context as Context
        val visitorId = sharedPrefs.getString("visitor_id", "")

        val dataObj = JSONObject().apply {
            // The id and conversation come from the message itself rather than from the stored
            // conversation_id.
            put("messageId", chatMessage.messageId)
            put("timestamp", System.currentTimeMillis())
            put("conversationId", chatMessage.conversationId)
            put("visitorId", visitorId)
            put("projectId", ChatConfig.getProjectId(appContext))
            put("type", "CHAT_READ")
            put("messageFrom", "VISITOR")
            put("assignedTo", "")
            put("read", false)
            put("interactionType", "OVERFLOW")
            put("markOverflowed", false)
            put("messageIds", JSONArray())
        }

        val metaObj = JSONObject().apply {
            put("interactionId", sharedPrefs.getString("interactionId", ""))
        }

        val payloadStructure = JSONObject().apply {
            put("data", dataObj)
            put("channel", sharedPrefs.getString("agentChannelName", ""))
            put("type", "chat")
            put("meta", metaObj)
        }
        Log.i("Chat Support SDK : chatReadPayLoad ", payloadStructure.toString())

        return payloadStructure.toString()
    }
}
