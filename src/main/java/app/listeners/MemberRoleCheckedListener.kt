package app.listeners

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import kotlin.jvm.internal.Ref

/**
 * [CompoundButton.OnCheckedChangeListener] that selects the admin role and hides the asset account list
 */
class MemberRoleCheckedListener(
    private val adminLayout: Ref.ObjectRef<LinearLayout>,
    private val memberLayout: Ref.ObjectRef<LinearLayout>,
    private val memberButton: Ref.ObjectRef<RadioButton>,
    private val assetAccountRecycler: Ref.ObjectRef<RecyclerView>
) : CompoundButton.OnCheckedChangeListener {
    /**
     * Only a check acts; an uncheck is ignored. Clearing memberButton below therefore cannot loop
     * through a listener of this shape. Each element is read from its Ref at event time.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val maxRows = InvitePeopleByEmailActivity.DEFAULT_COUNT
        if (isChecked) {
            adminLayout.element.apply {
                isSelected = true
            }

            memberLayout.element.apply {
                isSelected = false
            }

            memberButton.element.apply {
                this.isChecked = false
            }

            // Choosing this role hides the asset account list.
            assetAccountRecycler.element.visibility = View.GONE
        }
    }
}
