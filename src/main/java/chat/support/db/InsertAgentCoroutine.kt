/*
 * Holds the suspending body that passes one AgentDetails to the ChatViewModel repository's
 * insertAgent when ChatViewModel.insertAgent launches it.
 */
package chat.support.db

import chat.support.model.AgentDetails
import kotlinx.coroutines.CoroutineScope

// Coroutine body launched by ChatViewModel.insertAgent
internal class InsertAgentCoroutine(
    private val viewModel: ChatViewModel,
    private val agent: AgentDetails
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.repository.insertAgent(agent)
    }
}
