package chat.support.util

import android.content.Context
import app.api.constant.ApiEndpoints
import chat.support.prefs.ChatPreferences

/**
 * Settings of the support chat: its project is the brand set through ChatSession.setBrandId
 * (kept as "brand_id" in the chat preferences), and its socket lives on the support chat API host.
 */
class ChatConfig {
    companion object {
        /** The brand id stored for the support chat, "" before one is set. */
        @JvmStatic
        fun getProjectId(context: Context): String =
            ChatPreferences(context).loadPreferences().getString("brand_id", "") ?: ""

        /** The support chat socket (ApiEndpoints.chatSupportSocketUrl). */
        @JvmStatic
        fun getSocketUrl(): String = ApiEndpoints.chatSupportSocketUrl
    }
}
