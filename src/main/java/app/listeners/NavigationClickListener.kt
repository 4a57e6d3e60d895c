/*
 * Routes clicks from several screens and two bottom sheets through one listener class, with kind
 * choosing the action and target cast to the type it needs. Kinds 0 to 9 each have a branch, and
 * any other value calls shareMessage on a ShareMessageSheet. A target that does not match its kind
 * throws ClassCastException only at click time.
 */
package app.listeners

import android.view.View
import android.view.WindowManager
import app.chat.share.ReminderBottomSheet
import app.chat.share.ShareMessageSheet
import com.dalsanix.anywhereworks.activity.AddNotesActivity
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew
import com.dalsanix.anywhereworks.activity.ContactsActivity
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.activity.SettingsActivity

// Dispatches the click to the screen action selected by kind.
class NavigationClickListener (val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) = when (kind) {
        0 -> AddNotesActivity.hideAttachmentLayout(target as AddNotesActivity)
        1 -> ArchiveOrTrashActivityNew.selectFromPresenter(target as ArchiveOrTrashActivityNew)
        2 -> ContactsActivity.clearSearch(target as ContactsActivity)
        3 -> (target as EditCompanyDetailsActivity).callEmailOrNumberOnclick(true)
        4 -> {
            val activity = target as ForwardViaEmailActivity
            // The soft keyboard is set to hidden before leaving, so it is not left open over the
            // screen that comes back.
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            activity.onBackPressed()
        }
        5 -> NoteToReceptionistActivity.onChooseDateClicked(target as NoteToReceptionistActivity)
        6 -> (target as NotificationPreferenceActivity).selectAllMode()
        7 -> PostFeedActivity.requestGalleryAccess(target as PostFeedActivity)
        8 -> (target as SettingsActivity).onBackPressed()
        9 -> (target as ReminderBottomSheet).closeTypeDialog()
        else -> (target as ShareMessageSheet).shareMessage()
    }
}
