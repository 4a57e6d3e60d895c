/*
 * Holds the suspending body that passes one ChatMessage to the ChatViewModel repository's
 * insertChatMessage when ChatViewModel.insertChatMessages launches it.
 */
package chat.support.db

import chat.support.model.ChatMessage
import kotlinx.coroutines.CoroutineScope

// Coroutine body launched by ChatViewModel.insertChatMessages
internal class InsertChatMessagesCoroutine(
    private val viewModel: ChatViewModel,
    private val message: ChatMessage
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.repository.insertChatMessage(message)
    }
}
