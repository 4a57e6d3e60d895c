/*
 * Dispatches a click to one of fifteen screen actions chosen by the kind passed at construction,
 * casting the stored FragmentActivity to the class that kind expects. Most branches call one
 * method on the activity or hand it to a static helper on its class; kind 4 closes with a custom
 * transition and kind 5 leaves directory search mode. Any kind outside 0 to 13 is handled as the
 * SyncActivity case, so the activity paired with such a kind must be a SyncActivity or the click
 * throws.
 */
package app.listeners

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.util2.ChatUtils
import com.dalsanix.anywhereworks.activity.AccountDetailsActivity
import com.dalsanix.anywhereworks.activity.AddNotesActivity
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity
import com.dalsanix.anywhereworks.activity.CommonCollabActivity
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity
import com.dalsanix.anywhereworks.activity.InboundSearchActivity
import com.dalsanix.anywhereworks.activity.InviteFlowResponseActivity
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.activity.SettingsActivity
import com.dalsanix.anywhereworks.activity.SyncActivity

class ActivityNavigationClickListener(
    private val activity: FragmentActivity,
    private val kind: Int,
) : View.OnClickListener {

    /**
     * v is nullable and never read, so nothing here depends on which view was clicked.
     */
    override fun onClick(v: View?) {
        when (kind) {
            0 -> (activity as AccountDetailsActivity).onBackPressed()
            1 -> AddNotesActivity.openGallery(activity as AddNotesActivity)
            2 -> (activity as ArchiveOrTrashActivityNew).clearSelection()
            3 -> (activity as BrandingLoginActivity).onEmailTextChanged()
            4 -> {
                val collabActivity = activity as CommonCollabActivity
                collabActivity.finish()
                collabActivity.overridePendingTransition(2130772019, 2130772025)
            }
            5 -> {
                val directoryActivity = activity as DirectoryActivity
                // Leave search mode and clear the filter of the visible tab
                ChatUtils.hideKeyboard(directoryActivity.context as Activity)
                // Restores the normal header and hides the search bar before the visible tab's
                // filter is reset.
                directoryActivity.mHeaderLayout.visibility = View.VISIBLE
                directoryActivity.mSearchLayout.visibility = View.GONE
                // Only ordinals 0 to 2 map to a tab list here (all contacts, teams, customers);
                // any other currentFragment leaves every list untouched.
                when (directoryActivity.currentFragment.ordinal) {
                    0 -> directoryActivity.allContactFragment.search("")
                    1 -> directoryActivity.teamFragment.filterTeams("")
                    2 -> directoryActivity.customersFragment.filterContacts("")
                }
            }
            6 -> (activity as EditCompanyDetailsActivity).callEmailOrNumberOnclick(false)
            7 -> ForwardViaEmailActivity.submitForward(activity as ForwardViaEmailActivity)
            8 -> InboundSearchActivity.finishAndClearSearchQuery(activity as InboundSearchActivity)
            9 -> (activity as InviteFlowResponseActivity).onBackPressed()
            10 -> NoteToReceptionistActivity.onExpiryDoneClicked(activity as NoteToReceptionistActivity)
            11 -> (activity as NotificationPreferenceActivity).selectFocusMode()
            12 -> PostFeedActivity.submitPost(activity as PostFeedActivity)
            13 -> SettingsActivity.onGuestClicked(activity as SettingsActivity)
            else -> SyncActivity.startSyncIfOnline(activity as SyncActivity)
        }
    }
}
