/*
 * One View.OnClickListener class serves many screens: kind picks the action, and target is cast to
 * the type that action expects before a call on it or on its class. The caller has to pair each
 * kind with a matching target, because a mismatch throws ClassCastException when the click happens
 * rather than when the listener is built. Kinds 0 to 10 each map to their own action, and every
 * other value falls through to finishing a TwoFactorAuthActivity.
 */
package app.listeners

import android.view.View
import databinding.ContactHeaderBinding
import com.dalsanix.anywhereworks.activity.AddNotesActivity
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew
import com.dalsanix.anywhereworks.activity.ContactsActivity
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.activity.NativeShareActivity
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity

// Dispatches the click to the screen action selected by kind.
class ActivityClickListener2(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> AddNotesActivity.openCamera(target as AddNotesActivity)
            1 -> ArchiveOrTrashActivityNew.resetSelectionState(target as ArchiveOrTrashActivityNew)
            2 -> ContactsActivity.finishWithTransition(target as ContactsActivity)
            // Passing true asks the screen to show its additional-field sheet.
            3 -> (target as EditCompanyDetailsActivity).setAdditionalFieldSheetShown(true)
            4 -> EditProfileActivity.showTimeZonePicker(target as EditProfileActivity)
            // Here the target is a view binding rather than an activity; the safe call skips the
            // clear when the search field's text is null.
            5 -> (target as ContactHeaderBinding).searchInput.text?.clear()
            6 -> MessageDetailActivityNew.submitFeedback(target as MessageDetailActivityNew)
            7 -> NativeShareActivity.startShareWithPermissionCheck(target as NativeShareActivity)
            8 -> NoteToReceptionistActivity.onEditDateClicked(target as NoteToReceptionistActivity)
            9 -> (target as NotificationPreferenceActivity).onBackPressed()
            10 -> PostFeedActivity.closeActivity(target as PostFeedActivity)
            else -> (target as TwoFactorAuthActivity).finish()
        }
    }
}
