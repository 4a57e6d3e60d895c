package app.ui

import app.util2.CallDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationFetcher(private val fragment: AllNotificationFragment, private val notificationType: String) {
    suspend fun fetch() {
        // Shown before switching to IO, so fetch must be called on the main thread.
        fragment.progressDialog = CallDialogs.showMessageDialog(fragment.fragmentContext, "Loading content..")
        withContext(Dispatchers.IO) {
            val callLogs = fragment.fetchNotifications(notificationType)
            fragment.progressDialog.dismiss()
            withContext(Dispatchers.Main) {
                // A "result" of true refreshes and restores the scroll position, "empty" only sets
                // loading, and any other value or a missing key shows the error toast.
                if (callLogs.get("result") == true) {
                    fragment.setLoading(false)
                    fragment.updateAdapter()
                    fragment.recyclerView.scrollToPosition(fragment.lastVisiblePosition)
                } else if ((callLogs.get("result") == "empty")) {
                    fragment.setLoading(true)
                } else {
                    CallDialogs.showToast(fragment.fragmentContext, "Something went wrong")
                }
            }
        }
    }
}
