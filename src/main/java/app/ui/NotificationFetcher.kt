/*
 * Loads one type of notification for the fragment behind a "Loading content.." dialog. The fetch
 * and the dialog dismissal run on the IO dispatcher, then the main thread acts on the map's
 * "result" entry.
 */
package app.ui

import app.util2.CallDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationFetcher(private val fragment: AllNotificationFragment, private val notificationType: String) {
    suspend fun fetch() {
        fragment.setDialog(CallDialogs.showMessageDialog(fragment.getAppContext(), "Loading content.."))
        withContext(Dispatchers.IO) {
            val callLogs = fragment.fetchNotifications(notificationType)
            fragment.getDialog()?.dismiss()
            withContext(Dispatchers.Main) {
                // Only a Boolean true counts as success; any other value, including a missing key,
                // shows the toast unless it equals "empty".
                if (callLogs.get("result") == true) {
                    fragment.setLoading(false)
                    fragment.updateAdapter()
                    fragment.getRecyclerView().scrollToPosition(fragment.getLastVisiblePosition())
                } else if ((callLogs.get("result") == "empty")) {
                    fragment.setLoading(true)
                } else {
                    CallDialogs.showToast(fragment.getAppContext(), "Something went wrong")
                }
            }
        }
    }
}
