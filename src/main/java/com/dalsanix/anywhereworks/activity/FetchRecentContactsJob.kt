/*
 * Builds the contact list for a ContactListActivity from the view model's streams and actions plus
 * recently used staff contacts kept in preferences, then shows the contact fragment. Staff entries
 * from the recent list are removed from the streams and actions before those are appended, then
 * added once at the end. Support contacts are dropped next, along with collabs that exclude the
 * current user or are inactive. The remaining list is copied into pendingEntities, and the UI work
 * runs on the main dispatcher.
 */
package com.dalsanix.anywhereworks.activity

import android.os.Handler
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.listeners.ContactListRefreshRunnable

suspend fun fetchRecentContacts(activity: ContactListActivity){
    // The recent list is stored as a JSON array; a missing key parses as an empty list, while a
    // stored literal null yields null, which the check below replaces with an empty list.
    var recentEntityJDOS:ArrayList<EntityJDO>? = ObjectMapper().readValue(activity.preferences.getString("all_recent_list", "[]"),
        presenters.EntityListTypeReference())

    if (recentEntityJDOS== null)
        recentEntityJDOS = ArrayList()
    val staffEntityJDOS = ArrayList<EntityJDO>()

    if (recentEntityJDOS.size > 0) {
        for (recentEntityJDO in recentEntityJDOS) {
            if (recentEntityJDO!= null && recentEntityJDO.userType == EntityJDO.ContactType.STAFF) {
                staffEntityJDOS.add(recentEntityJDO)
            }
        }
    }

    val streams = activity.viewModel.getStreams()
    // removeAll matches by EntityJDO equality, so a staff contact that is also a stream or an
    // action ends up in the list only once, in the staff block added below.
    streams.removeAll(staffEntityJDOS)
    activity.entityList.addAll(streams)

    val actions = activity.viewModel.getActions(activity.preferences.getString("id", "")!!)
    actions.removeAll(staffEntityJDOS)
    activity.entityList.addAll(actions)

    activity.entityList.addAll(staffEntityJDOS)

    val entityJDOS1 = ArrayList<EntityJDO>()
    entityJDOS1.clear()
    for (entity in activity.entityList) {
        if (entity.userType == EntityJDO.ContactType.SUPPORT)
            entityJDOS1.add(entity)
    }
    activity.entityList.removeAll(entityJDOS1)
    // collabs the current user is not linked to, or that are inactive, are hidden
    val entitiesToRemove = ArrayList<EntityJDO>()
    for (entity in activity.entityList) {
        if (entity.type == EntityJDO.EntityType.COLLAB && (!(entity.linkedContacts.contains(activity.preferences.getString("id", ""))) || entity.contactActiveStatus == "INACTIVE"))
            entitiesToRemove.add(entity)
    }

    activity.entityList.removeAll(entitiesToRemove)

    val newsUsers = activity.selectedUsers
    activity.updateSelection(newsUsers)

    activity.pendingEntities.addAll(activity.entityList)

    withContext(Dispatchers.Main) {
        // A Handler created here uses the main looper, so the refresh runnable runs on the main
        // thread about 100 ms after this block queues the fragment transaction.
        Handler().postDelayed(ContactListRefreshRunnable(activity), 100)
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, activity.contactFragment)
            .addToBackStack(null)
            .show(activity.contactFragment)
            .commit()
    }


}
