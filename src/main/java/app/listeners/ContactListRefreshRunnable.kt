/*
 * When run, hands the activity's entityList, read at that moment rather than at construction, to
 * its contact fragment.
 */
package app.listeners

import com.dalsanix.anywhereworks.activity.ContactListActivity

class ContactListRefreshRunnable(private val activity: ContactListActivity) : Runnable {

    override fun run() {
        activity.contactFragment.addContacts(activity.entityList)
    }
}
