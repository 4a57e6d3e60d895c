package app.listeners

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView

/**
 * [CompoundButton.OnCheckedChangeListener] that selects the member role and shows the asset account list
 */
class AdminRoleCheckedListener(
    private val memberLayout: View,
    private val adminLayout: View,
    private val adminButton: RadioButton,
    private val assetAccountRecycler: RecyclerView
) : CompoundButton.OnCheckedChangeListener {
    /**
     * Only a check acts; an uncheck is ignored. Clearing adminButton below therefore cannot loop
     * through a listener of this shape. The views are the ones of the email row it was built for.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            memberLayout.apply {
                isSelected = true
            }

            adminLayout.apply {
                isSelected = false
            }

            adminButton.apply {
                this.isChecked = false
            }

            // Choosing this role shows the asset account list.
            assetAccountRecycler.visibility = View.VISIBLE
        }
    }
}
