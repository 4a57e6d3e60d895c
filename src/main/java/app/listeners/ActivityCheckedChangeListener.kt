/*
 * Routes a checked-state change by kind: kind 0 passes the new state to
 * EditCompanyDetailsActivity, and any other kind casts to InvitePeopleByEmailActivity and acts
 * only when the button becomes checked, showing the role section.
 */
package app.listeners

import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity

class ActivityCheckedChangeListener(
    private val activity: AppCompatActivity,
    private val kind: Int,
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(compoundButton: CompoundButton?, isRaised: Boolean) {
        when (kind) {
            0 -> (activity as EditCompanyDetailsActivity).onRoundTheClockChanged(isRaised)
            else -> {
                val inviteActivity = activity as InvitePeopleByEmailActivity
                if (isRaised) {
                    inviteActivity.setRoleSectionVisible(true)
                }
            }
        }
    }
}
