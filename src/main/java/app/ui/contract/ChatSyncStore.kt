/*
 * Abstracts what a chat sync needs: the session token, the channel, counters, and per-session
 * title and preview text. It also covers saving interactions, updating and sending messages, and
 * time formatting. Per-session lookups take a Long session id, while the other getters take no
 * arguments.
 */
package app.ui.contract

import com.dalsanix.anywhereworks.`object`.ChatMessageJDO
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import org.json.JSONObject

interface ChatSyncStore {
    fun getSessionToken(): String
    fun getChannelId(): String
    fun getLastSyncTime(): Long
    fun getThreadTitle(sessionId: Long): String
    fun getLastMessageId(): Long
    fun getMessageCount(): Long
    fun getPreviewText(sessionId: Long): String
    fun getUnreadCount(): Long
    fun saveInteraction(interaction: Interaction, sessionId: Long)
    fun updateMessage(message: ChatMessageJDO, sessionId: Long, status: Boolean, entity: EntityJDO)
    fun sendMessage(message: ChatMessageJDO, entity: EntityJDO, state: String, context: JSONObject, view: Boolean)
    fun getCurrentTime(): Long
    fun formatDate(time: Long): String
}
