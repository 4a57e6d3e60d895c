/*
 * Passes list actions from a screen to an InteractionRepo: observer registration, paged loading,
 * folder lookup, moves between folders and search. The move methods check the StatusCallback
 * first, then ask the repository to move the items and report a message and progress through the
 * callback. Every repository call uses !!, so a null repository throws NullPointerException.
 */
package presenters

import com.dalsanix.anywhereworks.`object`.Interaction
import app.ui.contract.StatusCallback
import app.interactions.InteractionRepo
import app.interactions.InteractionView
import java.util.Collections

class InteractionListPresenter(
    private var repository: InteractionRepo?,
    pView: StatusCallback
) {

    private var view: StatusCallback = pView

    /**
     * Observers added here should be removed through removeObserver with the same instance.
     */
    fun observeInteractions(pRepoObserver: InteractionView<Interaction>) {
        repository!!.addObserver(pRepoObserver)
    }

    /**
     * The offset and list are passed to the repository unchanged; the results reach observers, not
     * this method's caller.
     */
    fun updateInteractions(offset: Int, pInteractionList: ArrayList<Interaction>) {
        repository!!.loadInteractions(offset, pInteractionList)
    }

    fun getCurrentFolder(): InteractionRepo.Folder {
        return repository!!.getFolder()
    }

    fun removeObserver(pRepoObserver: InteractionView<Interaction>) {
        repository!!.removeObserver(pRepoObserver)
    }

    fun moveToInbox(folder: InteractionRepo.Folder, interaction: Interaction) {
        if (!view.isCancelled()) {
            return
        } else {
            // A single interaction is wrapped in an immutable one-element list to match the
            // repository's list-based move.
            val singletonInteraction: List<Interaction> = Collections.singletonList(interaction)
            repository!!.moveInteractions(folder, singletonInteraction, false)
            view.showMessage("Moved to Inbox")
            view.onProgress(0, 125)
        }
    }

    /**
     * toTrash selects both the target folder and the name in the message; for example, false moves
     * to INBOX and shows "Moved to Inbox".
     */
    fun moveToTrashOrInbox(pInteractions: ArrayList<Interaction>, toTrash: Boolean) {
        if (!view.isCancelled()) {
            return
        } else {
            var folder = "Inbox"
            if (toTrash) {
                folder = "Trash"
                repository!!.moveInteractions(
                    InteractionRepo.Folder.TRASH,
                    pInteractions,
                    false
                )
            } else {
                repository!!.moveInteractions(
                    InteractionRepo.Folder.INBOX,
                    pInteractions,
                    false
                )
            }
            view.showMessage("Moved to $folder")
            view.onProgress(0, 125)
        }
    }

    /**
     * The query text is passed straight to the repository's setAgentFeedback.
     */
    fun search(query: String) {
        repository!!.setAgentFeedback(query)
    }
}
