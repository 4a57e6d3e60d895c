/*
 * Handles a tap on a row of the caller list dialog. It closes the sheet, picks which entity to
 * show, and opens the profile screen with that entity. When the presence peers are known, it also
 * passes them on as a caller list. All data comes from the host dialog, whose entity list indices
 * match the adapter positions.
 */
package app.util2

import android.content.Intent
import android.os.Bundle
import app.adapter.CallerAdapter
import app.cache.WebSocketManager
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO

class CallerClickListener internal constructor(private val host: CallerListDialog) : CallerAdapter.OnCallerClickListener {
    override fun onCallerSelected(position: Int) {
        // Dismissal happens first for every row. The dialog is non-null here because this listener
        // is only created inside show, after the dialog is built. A row named exactly "Guest" then
        // opens nothing.
        host.getDialog()!!.dismiss()
        val profileIntent = Intent(host.getContext(), ViewProfileActivity::class.java)
        // The presence used for the caller list comes from the live user cache, looked up by the
        // row's id. A row that is not cached falls back to the signed-in user's own record.
        val cachedEntityJDO: EntityJDO? = WebSocketManager.userEntities[host.getEntityList()[position].id]

        val entityJDO: EntityJDO = cachedEntityJDO
                ?: ChatUtils().loadCurrentUser(host.getPreferences())
        val attachedUsers: List<String>? = if (entityJDO.presenceJDO !=null) entityJDO.presenceJDO.peersList else null
        val parcelable = Bundle()

        // A row named "You" is the placeholder that buildCallerList makes for the signed-in user,
        // so the full stored record is sent instead.
        host.localEntity = if (host.getEntityList()[position].firstName == "You") {
            ChatUtils().loadCurrentUser(host.getPreferences())

        } else {
            host.getEntityList()[position]
        }

        parcelable.putParcelable("entity_jdo", host. localEntity)
        parcelable.putString("source_activity", "ChatActivity")
        profileIntent.putExtra("bundle_detail", parcelable)
        if(attachedUsers !=null)
            profileIntent.putExtra("caller_list", host.buildCallerList(attachedUsers))

        /*
        Starting next activity
         */
        if (host.getEntityList()[position].firstName != "Guest")
            host.getContext().startActivity(profileIntent)
        // An open profile screen is finished only when a new profile was started.
        if(host.getContext() is ViewProfileActivity && host.getEntityList()[position].firstName != "Guest") {
            (host.getContext() as ViewProfileActivity).finish()
        }

    }
}
