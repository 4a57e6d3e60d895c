/*
 * Asks the server to mark every notification read, then switches to the main thread to update the
 * UI from the result.
 */
package app.ui

import app.util2.CallDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun markAllRead(notificationFragment: AllNotificationFragment) {
    // The request runs in the caller's coroutine context; only the UI work below moves to Main.
    val response = notificationFragment.markAllNotificationsRead()
    withContext(Dispatchers.Main) {
        if (response) {
            for (i in notificationFragment.getNotifications().indices) {
                // Only unread entries are changed.
                if (!notificationFragment.getNotifications()[i].getRead()) {
                    notificationFragment.getNotifications()[i].setRead(true)
                }
            }
            // The toolbar count is set straight to 0 rather than being recounted.
            StatusFragment.notificationToolbar.setUnreadCount(0)
            notificationFragment.updateAdapter()
            CallDialogs.showToast(notificationFragment.getAppContext(), "Updated successfully")
        } else {
            CallDialogs.showToast(notificationFragment.getAppContext(), "Something went wrong")
        }
    }
}
