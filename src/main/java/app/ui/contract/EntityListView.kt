/*
 * Shows a list of entities or names, and reports saving progress and completion.
 */
package app.ui.contract

import com.dalsanix.anywhereworks.`object`.EntityJDO

interface EntityListView : DialogView {
    fun showEntities(entities: MutableList<out EntityJDO>)
    fun showNames(names: List<String>)
    fun setSaving(saving: Boolean)
    fun onSaved()
}
