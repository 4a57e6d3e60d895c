/*
 * Hides the role section of the invite screen when its button becomes checked and ignores
 * unchecking; a nonzero-kind ActivityCheckedChangeListener shows it instead.
 */
package app.listeners

import android.widget.CompoundButton
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity

class InvitePeopleCheckedListener(
    private val activity: InvitePeopleByEmailActivity,
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(compoundButton: CompoundButton?, isRaised: Boolean) {
        if (!isRaised) {
            return
        }

        activity.setRoleSectionVisible(false)
    }
}
