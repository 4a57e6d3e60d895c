package chat.support.model

/**
 * The visitor who opens the support chat. ChatPreferences.saveUserDetails stores these values and
 * ChatSession.buildUserJson sends them when the contact is created.
 */
data class ChatUser(
    val userId: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val phoneNumber: String,
    val photoUrl: String
)
