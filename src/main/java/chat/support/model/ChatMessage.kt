package chat.support.model

import java.util.UUID

/**
 * A support-chat row: a chat message or a system event (AGENT_ASSIGNED, STAFF_JOINED_CONVERSATION,
 * CONVERSATION_CLOSED, ...). message holds the text; on an agent event it holds the agent's name,
 * which MessageAdapter shows as content.
 */
class ChatMessage(
    var messageId: String?,
    var conversationId: String?,
    var message: String?,
    var timestamp: Long,
    var messageFrom: String?,
    var type: String?,
    var senderName: String?,
    var senderId: String?,
    var senderImageUrl: String?,
    var status: String?
) {
    /** An empty row stamped with the current time, filled field by field by the event handlers. */
    constructor() : this(null, null, null, System.currentTimeMillis(), null, null, null, null, null, null)

    /** The text a row shows. */
    val content: String?
        get() = message

    fun setId(id: String) {
        messageId = id
    }

    fun setSender(sender: String) {
        messageFrom = sender
    }

    fun setAgentName(agentName: String) {
        message = agentName
    }

    /** Gives a row built from an event an id and empty strings where nothing was set. */
    fun setDefaults() {
        if (messageId == null) messageId = UUID.randomUUID().toString()
        if (message == null) message = ""
        if (senderName == null) senderName = ""
        if (senderId == null) senderId = ""
        if (senderImageUrl == null) senderImageUrl = ""
        if (status == null) status = ""
    }
}
