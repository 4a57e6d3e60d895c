package presenters

import app.api.ApiRequests2
import app.interaction.InteractionParser
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.`object`.FullHistoryParamJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Body launched by MessageFragmentPresenter.fetchHistory: asks the server for one page of the
 * filtered inbox, adds it to the presenter's loaded pages and shows them all. With
 * needReadInteraction only unread interactions are kept.
 */
class InteractionFilterCoroutine(
    private val presenter: MessageFragmentPresenter,
    private val params: FullHistoryParamJDO,
    private val needReadInteraction: Boolean,
    private val isMember: Ref.BooleanRef,
    private val offset: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (!isMember.element) return
        val page = ArrayList<Interaction>()
        try {
            val response = ApiRequests2.fetchHistory(presenter.preferences.getString("fullAuth_accessToken", ""), params)
            if (response.responseStatusCode == 200) {
                for (interaction in InteractionParser.parseInteractions(response.responseData).interactionList) {
                    if (!needReadInteraction || !interaction.isRead) page.add(interaction)
                }
            }
        } catch (e: Exception) {
            SentryReporting.reportException(e)
            e.printStackTrace()
        }
        withContext(Dispatchers.Main) {
            // A first page replaces what an earlier answer loaded (fetches may overlap); later pages add to it.
            if (offset == 0) presenter.loadedInteractions.clear()
            presenter.loadedInteractions.addAll(page)
            presenter.applyInteractions(ArrayList(presenter.loadedInteractions), offset != 0, false)
        }
    }
}
