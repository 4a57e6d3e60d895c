package chat.support.model

/**
 * The support agent attached to a conversation, as sent in the agent JSON (agentLogin is the
 * email) or in the staff list of the recent-messages response.
 */
data class AgentDetails(
    val userId: String,
    val email: String,
    val aliasName: String,
    val firstName: String,
    val lastName: String,
    val name: String,
    val photoUrl: String
)
