/*
 * Builds the share sheet's contact list and then refreshes its adapter. Stored recent contacts are
 * read first and kept only for staff, guests or collaborations. Streams and actions from the view
 * model that are not in that stored list are added after them. Collaborations the user isn't
 * linked to, or that are inactive, are then dropped, and the remaining users are copied into
 * matchedUsers.
 */
package app.chat.share

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecentContactsFetcher(private val owner: ShareMessageSheet) {
    suspend fun fetchRecentContacts() {
        val mapper = ObjectMapper()
        mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false)

        // A missing preference falls back to "[]", which gives an empty list.
        val allRecentList: ArrayList<EntityJDO> = mapper.readValue(
            owner.preferences.getString("all_recent_list", "[]"),
            object : TypeReference<ArrayList<EntityJDO>>() {}
        )

        val filtered = allRecentList.filterTo(ArrayList()) {
            it.userType == EntityJDO.ContactType.STAFF ||
                it.userType == EntityJDO.ContactType.GUEST ||
                it.type == EntityJDO.EntityType.COLLAB
        }
        owner.users.addAll(filtered)

        val remainingContacts = owner.viewModel.getStreams()
        // This subtracts the full stored list, not the filtered one, so recent entries rejected by
        // the type filter stay out here too.
        remainingContacts.removeAll(allRecentList)
        owner.users.addAll(remainingContacts)

        val entityContacts = owner.viewModel.getActions(owner.preferences.getString("id", "")!!)
        entityContacts.removeAll(allRecentList)
        owner.users.addAll(entityContacts)

        // Drop collaborations the current user is not linked to, or that are inactive
        val toRemove = owner.users.filterTo(ArrayList()) { jdo ->
            jdo.type == EntityJDO.EntityType.COLLAB &&
            (!jdo.linkedContacts.contains(owner.preferences.getString("id", "")) || jdo.contactActiveStatus.equals("INACTIVE"))
        }
        owner.users.removeAll(toRemove)

        owner.matchedUsers.addAll(owner.users)
        // Only the adapter refresh is moved to the main dispatcher; the list building runs in the
        // caller's context.
        withContext(Dispatchers.Main) {
            owner.refreshRecyclerAdapter()
        }
    }
}
