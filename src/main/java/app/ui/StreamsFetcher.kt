/*
 * Loads the user's teams from the fragment's database on the IO dispatcher, using the stored "id"
 * preference, and appends them to allTeams. It sets the shared loaded flag on success. Back on the
 * main thread, it refreshes the adapter and team count when the flag is set, and otherwise shows a
 * toast.
 */
package app.ui

import app.util2.CallDialogs
import app.util2.SentryReporting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class StreamsFetcher(private val fragment: CollabTeamsFragment, private val loaded: Ref.BooleanRef) {
    suspend fun fetchAllStreams() {
        withContext(Dispatchers.IO) {
            try {
                fragment.teams = fragment.database.getEntitiesForUser(fragment.preferences.getString("id", ""), true)
                fragment.allTeams.addAll(fragment.teams)
                loaded.element = true
            } catch(e: Exception) {
                // The exception skips setting loaded, is reported and printed, and is not
                // rethrown.
                SentryReporting.reportException(e)
                e.printStackTrace()
            }
        }
        withContext(Dispatchers.Main) {
            if (loaded.element == true) {
                fragment.refreshAdapter()
                CollabTeamsFragment.updateTeamCount(fragment)
            } else {
                CallDialogs.showToast(fragment.hostContext, "Something went wrong")
            }
        }
    }
}
