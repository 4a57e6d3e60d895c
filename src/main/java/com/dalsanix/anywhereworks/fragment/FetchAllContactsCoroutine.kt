/*
 * Loads AllContactFragment's contact list on the IO dispatcher while a progress dialog is shown,
 * then closes the dialog and redraws the list on the main thread. fetchAllContacts must run inside
 * a coroutine. loadContacts fills contactList and filteredContactList before dismissProgress runs.
 */
package com.dalsanix.anywhereworks.fragment

import app.cache.WebSocketManager
import app.util2.CallDialogs
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AllContactFragment.fetchAllContacts() {
    mProgressDialog = CallDialogs.showMessageDialog(appContext, "Fetching contacts...")
    withContext(Dispatchers.IO) {
        loadContacts()
    }
    withContext(Dispatchers.Main) {
        dismissProgress()
    }
}

private fun AllContactFragment.loadContacts() {
    try {
        contactList = contactDatabaseHelper.getActiveNonCustomers()

        // Sorting is skipped for lists of fewer than two entries.
        if (contactList.size > 1) {
            contactList.sortWith(ContactComparator())
        }

        if (contactList.size > 0) {

            val list = mutableListOf<EntityJDO>()
            val support = mutableListOf<EntityJDO>()

            // Each contact whose id is a key in WebSocketManager.userEntities is swapped for the
            // cached entity when that entity is non-null. Matched SUPPORT contacts are collected
            // for removal.
            contactList.forEach { entity ->
                if (WebSocketManager.userEntities.containsKey(entity.getID())) {
                    val user = WebSocketManager.userEntities[entity.getID()]
                    if (user != null) {
                        list.add(user)
                    } else
                        list.add(entity)

                    if (entity.userType == EntityJDO.ContactType.SUPPORT) {
                        support.add(entity)
                    }

                }
            }
            // Matched entries are removed and then appended, so they follow the unmatched contacts
            // in their sorted order.
            if (list.size > 0) {
                contactList.removeAll(list)
                contactList.addAll(list)
            }
            if (support.size > 0) {
                contactList.removeAll(support)
            }
        }
        // Appends without clearing, so entries already in filteredContactList stay.
        filteredContactList.addAll(contactList)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

private fun AllContactFragment.dismissProgress() {
    // Cancels only while the dialog is showing and the fragment is attached; refreshList(false)
    // runs in every case.
    if (mProgressDialog.isShowing && isAdded) {
        try {
            mProgressDialog.cancel()
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
    }
    refreshList(false)
}
