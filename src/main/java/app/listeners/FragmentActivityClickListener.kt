/*
 * Maps each kind to one action on a specific FragmentActivity subclass, covering fifteen cases
 * from validating an email to skipping the tour. The activity passed in must be the class its kind
 * names; otherwise the cast inside the branch throws ClassCastException when the view is clicked.
 * Most branches delegate to a method of that class. Closing the notes and help screens, and
 * opening a profile from contact info, are done inline.
 */
package app.listeners

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.util2.ChatUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import com.dalsanix.anywhereworks.activity.AddNotesActivity
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.activity.CollabInfoActivity
import com.dalsanix.anywhereworks.activity.CompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.ContactInfoActivity
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity
import com.dalsanix.anywhereworks.activity.ManageBusinessAccountActivity
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.activity.TourActivity
import com.dalsanix.anywhereworks.activity.ViewProfileActivity

/**
 * Handles click for [FragmentActivity]
 */
class FragmentActivityClickListener(private val activity: FragmentActivity, private val kind: Int) : View.OnClickListener {
    /**
     * Every kind outside 0 to 13 ends in TourActivity.onSkipClicked, so an unexpected value
     * surfaces there as a cast failure unless the activity really is a TourActivity.
     */
    override fun onClick(v: View) = when (kind) {
        0 -> (activity as AddNewContactActivity).validateEmailField()
        1 -> {
            val activity = activity as AddNotesActivity
            with(activity) {
                ChatUtils.hideKeyboard(this)
                onBackPressed()
            }
        }

        2 -> ArchiveOrTrashActivity.moveSelectedToInbox(activity as ArchiveOrTrashActivity)
        3 -> ChatActivity.refreshPeerList(activity as ChatActivity)
        4 -> CollabInfoActivity.showAddPeopleFragment(activity as CollabInfoActivity)
        5 -> CompanyDetailsActivity.closeScreen(activity as CompanyDetailsActivity)
        6 -> {
            val listIndex = ContactInfoActivity.NO_VALUE

            val activity = activity as ContactInfoActivity
            with(activity) {
                // The profile screen receives a nested Bundle under bundle_detail. It holds the
                // contact's mEntityJDO as entity_jdo and the fixed string CollabInfoActivity as
                // source_activity, so the receiver must read these keys from that inner bundle,
                // not from the intent's top-level extras.
                val intent = Intent(activity, ViewProfileActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("entity_jdo", mEntityJDO)
                bundle.putString("source_activity", "CollabInfoActivity")
                intent.putExtra("bundle_detail", bundle)
                startActivity(intent)
                // This is called right after startActivity so the new screen slides in from bottom
                // to top while this one uses linear_slow.
                overridePendingTransition(R.anim.bottom_to_top, R.anim.linear_slow)
            }
        }

        7 -> (activity as EditCompanyDetailsActivity).addWorkingHour()
        8 -> EditProfileActivity.onTimeSetDone(activity as EditProfileActivity)
        9 -> EditWorkingWorkActivity.confirmTimeSelection(activity as EditWorkingWorkActivity)
        10 -> {
            val activity = activity as HelpAndSupportActivity
            with(activity) {
                onBackPressed()
            }
        }

        11 -> ManageBusinessAccountActivity.openAccountDetails(activity as ManageBusinessAccountActivity)
        12 -> NoteToReceptionistActivity.submitNote(activity as NoteToReceptionistActivity)
        13 -> PostFeedActivity.hideGalleryPanel(activity as PostFeedActivity)
        else -> TourActivity.onSkipClicked(activity as TourActivity)
    }
}
