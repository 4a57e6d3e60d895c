package app.listeners

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import kotlin.jvm.internal.Ref

/**
 * [CompoundButton.OnCheckedChangeListener] that selects the member role and shows the asset account list
 */
class AdminRoleCheckedListener(
    private val memberLayout: Ref.ObjectRef<LinearLayout>,
    private val adminLayout: Ref.ObjectRef<LinearLayout>,
    private val adminButton: Ref.ObjectRef<RadioButton>,
    private val assetAccountRecycler: Ref.ObjectRef<RecyclerView>
) : CompoundButton.OnCheckedChangeListener {
    /**
     * Only a check acts; an uncheck is ignored. Clearing adminButton below therefore cannot loop
     * through a listener of this shape. Each element is read from its Ref at event time, not at
     * construction.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val maxRows = InvitePeopleByEmailActivity.DEFAULT_COUNT
        if (isChecked) {
            memberLayout.element.apply {
                isSelected = true
            }

            adminLayout.element.apply {
                isSelected = false
            }

            adminButton.element.apply {
                this.isChecked = false
            }

            // Choosing this role shows the asset account list.
            assetAccountRecycler.element.visibility = View.VISIBLE
        }
    }
}
