/*
 * Interaction list screen contract: it receives notes with interactions, notes alone, or
 * interaction info rows. showInteractions also takes a Boolean flag named interactionList.
 */
package app.ui.contract

import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.InteractionInfo
import com.dalsanix.anywhereworks.`object`.InteractionNote

interface InteractionView: DialogView {
    fun showInteractions(assets: ArrayList<InteractionNote>, interactions: List<Interaction>, interactionList: Boolean)
    fun showNotes(interactionNote: ArrayList<InteractionNote>)
    fun showInteractionInfo(interactionInfo: ArrayList<InteractionInfo>)
}
