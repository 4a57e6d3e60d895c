package app.listeners

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView

/**
 * [CompoundButton.OnCheckedChangeListener] that selects the admin role and hides the asset account list
 */
class MemberRoleCheckedListener(
    private val adminLayout: View,
    private val memberLayout: View,
    private val memberButton: RadioButton,
    private val assetAccountRecycler: RecyclerView
) : CompoundButton.OnCheckedChangeListener {
    /**
     * Only a check acts; an uncheck is ignored. Clearing memberButton below therefore cannot loop
     * through a listener of this shape. The views are the ones of the email row it was built for.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            adminLayout.apply {
                isSelected = true
            }

            memberLayout.apply {
                isSelected = false
            }

            memberButton.apply {
                this.isChecked = false
            }

            // Choosing this role hides the asset account list.
            assetAccountRecycler.visibility = View.GONE
        }
    }
}
