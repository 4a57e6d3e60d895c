/*
 * Runs a message search for an InboundSearchActivity, querying on the IO dispatcher and then
 * showing results or an empty state on the caller's context.
 */
package com.dalsanix.anywhereworks.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchUserSearchedMessage(activity: InboundSearchActivity,doubleClick: Boolean){
    // Old results are cleared only for a single click.
    if (!doubleClick)
        activity.resetSearchResults()

    activity.showTimeProgress(doubleClick)
    val lInteractionList = withContext(Dispatchers.IO) {
        activity.searchInteractions()
    }

        activity.hideSearchProgress()
        if (lInteractionList != null) {
            activity.showSearchResults(lInteractionList, doubleClick)
        } else {
            activity.showNoResults()
        }


}
