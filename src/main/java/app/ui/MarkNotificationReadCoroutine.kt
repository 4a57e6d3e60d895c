/*
 * Marks one notification read on the server, closes the fragment's dialog, then updates the UI on
 * the main thread.
 */
package app.ui

import app.util2.CallDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun markNotificationRead(notificationFragment: AllNotificationFragment, adapterPosition: Int) {
    val response = notificationFragment.markNotificationRead2(notificationFragment.getNotifications()[adapterPosition].id)
    // The dialog is closed whether or not the request succeeded.
    notificationFragment.getDialog()?.dismiss()
    withContext(Dispatchers.Main) {
        if (response) {
            (notificationFragment.parentFragment as StatusFragment).decrementUnreadCount()
            notificationFragment.getAdapter()?.notifyItemChanged(adapterPosition)
        } else {
            CallDialogs.showToast(notificationFragment.getAppContext(), "Something went wrong")
        }
    }
}
