package chat.support.db

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import chat.support.model.AgentDetails
import chat.support.model.ChatMessage
import com.nordevio.chat_support_sdk.database.ChatDatabase

/**
 * Writes support chat rows and agents to the chat's local store. The rows, oldest first, are
 * published in messages after every message write and on loadMessages (SupportChatActivity
 * observes them).
 */
class ChatRepository(context: Context) {
    private val database = ChatDatabase.getDatabase(context)
    private val messageList = MutableLiveData<List<ChatMessage>>()

    val messages: LiveData<List<ChatMessage>>
        get() = messageList

    fun insertAgent(agent: AgentDetails) {
        database.agentDao().insert(agent)
    }

    fun insertChatMessage(message: ChatMessage) {
        database.messageDao().insert(message)
        loadMessages()
    }

    /** Reads the stored rows; call off the main thread. */
    fun loadMessages() {
        messageList.postValue(database.messageDao().getMessages())
    }
}
