/*
 * Screen for one interaction: it observes live asset accounts and shows the interaction as new or
 * existing. It also reports errors, saves and deletes to the user.
 */
package app.ui.contract

import androidx.lifecycle.LiveData
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction

interface InteractionDetailView : DialogView {
    fun observeAssets(assets: LiveData<List<AssetAccount>>)
    fun showInteraction(interaction: Interaction, isExisting: Boolean)
    fun showError(message: String)
    fun onSaved()
    fun onDeleted()
    fun showDetail(interaction: Interaction, it: ArrayList<*>)
}
