package chat.support.db

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import chat.support.model.AgentDetails
import chat.support.model.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The support chat screen's store access: each insert runs off the main thread, in a scope that
 * ends with the view model.
 */
class ChatViewModel(application: Application) : AndroidViewModel(application) {
    val repository = ChatRepository(application)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun insertAgent(agent: AgentDetails) {
        scope.launch(block = InsertAgentCoroutine(this, agent))
    }

    fun insertChatMessages(message: ChatMessage) {
        scope.launch(block = InsertChatMessagesCoroutine(this, message))
    }

    override fun onCleared() {
        scope.cancel()
        super.onCleared()
    }
}
