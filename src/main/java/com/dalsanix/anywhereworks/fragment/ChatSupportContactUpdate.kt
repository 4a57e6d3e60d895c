/*
 * Copies the entity's id, names, email and photo id into a ChatUser and passes it to createContact
 * on the session obtained for the fragment's context.
 */
package com.dalsanix.anywhereworks.fragment

import app.feedtype.ChatSession
import com.dalsanix.anywhereworks.`object`.EntityJDO
import chat.support.model.ChatUser

internal suspend fun chatSupportContactUpdate(fragment: MoreFragment, entityJDO: EntityJDO) {
    val supportContactUpdate = ChatSession.get(fragment.mContext)
    val id: String = entityJDO.id
    val firstName: String = entityJDO.firstName
    val lastName: String = entityJDO.lastName
    val emailID: String = entityJDO.emailID
    // A null photo id becomes an empty string, so ChatUser never receives null here.
    val photoID = if (entityJDO.photoID != null) entityJDO.photoID!! else ""
    supportContactUpdate.createContact(ChatUser(id, firstName, lastName, emailID, "", photoID))
}
