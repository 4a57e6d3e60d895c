/*
 * Turns one View.OnClickListener class into many click handlers by switching on an integer kind
 * fixed at construction. Each click casts the stored target to the class that kind expects and
 * runs one screen action: going back, closing with a custom transition, opening the email invite
 * screen, dismissing a sheet, removing a fragment, or delegating to a static helper. Target and
 * kind are not checked against each other until a click arrives, so a wrong pairing fails only
 * then.
 */
package app.listeners

import android.content.Intent
import android.view.View
import app.chat.share.ShareOptionSheet
import app.ui.AllNotificationFragment
import app.ui.CreateCollabFragment
import com.dalsanix.anywhereworks.activity.AccountDetailsActivity
import com.dalsanix.anywhereworks.activity.AddNotesActivity
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity
import com.dalsanix.anywhereworks.activity.ChooseAssetAccountActivity
import com.dalsanix.anywhereworks.activity.ContactInfoActivity
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.InviteFlowResponseActivity
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import com.dalsanix.anywhereworks.activity.ManageBusinessAccountActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.SettingsActivity
import com.dalsanix.anywhereworks.activity.SyncActivity
import com.dalsanix.anywhereworks.fragment.ConnectFragmentNew
import com.dalsanix.anywhereworks.fragment.WorkingHoursFragment

/**
 * target is Any because kinds cover activities, fragments and a sheet. kind must
 * match the target's class or the cast throws. Other kinds do nothing.
 */
class ActivityDispatchClickListener(
    private val target: Any,
    private val kind: Int,
) : View.OnClickListener {

    /**
     * Branches either call a method on the cast target, such as onBackPressed or dismiss, or hand
     * the target to a static helper on its class, such as sendNotes or logoutAndRestart.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as AccountDetailsActivity).onBackPressed()
            1 -> AddNotesActivity.sendNotes(target as AddNotesActivity)
            2 -> (target as ArchiveOrTrashActivityNew).onBackPressed()
            3 -> (target as BrandingLoginActivity).onEmailEntered()
            4 -> {
                val assetActivity = target as ChooseAssetAccountActivity
                // overridePendingTransition follows finish so the given pair replaces the default
                // close transition; kind 5 repeats the same steps for ContactInfoActivity.
                assetActivity.finish()
                assetActivity.overridePendingTransition(2130772019, 2130772025)
            }
            5 -> {
                val contactInfoActivity = target as ContactInfoActivity
                contactInfoActivity.finish()
                contactInfoActivity.overridePendingTransition(2130772019, 2130772025)
            }
            6 -> (target as DirectoryActivity).onBackPressed()
            7 -> {
                val inviteActivity = target as InviteFlowResponseActivity
                // The invite screen is started before this one finishes, and the transition is
                // overridden between the two calls so it applies to the switch.
                inviteActivity.startActivity(Intent(inviteActivity, InvitePeopleByEmailActivity::class.java))
                inviteActivity.overridePendingTransition(2130772021, 2130772026)
                inviteActivity.finish()
            }
            8 -> (target as ManageBusinessAccountActivity).onBackPressed()
            9 -> (target as NotificationPreferenceActivity).selectNoneMode()
            10 -> SettingsActivity.onPrivacyPolicyClicked(target as SettingsActivity)
            11 -> SyncActivity.logoutAndRestart(target as SyncActivity)
            12 -> (target as ShareOptionSheet).dismiss()
            13 -> {
                val fragment = target as AllNotificationFragment
                // If the fragment is not attached, fragmentManager is null and the chain stops
                // without removing anything; commit schedules the removal rather than running it
                // at once.
                fragment.fragmentManager?.beginTransaction()?.remove(fragment)?.commit()
            }
            14 -> ConnectFragmentNew.startContactSearch(target as ConnectFragmentNew)
            15 -> CreateCollabFragment.addPeople(target as CreateCollabFragment)
            16 -> WorkingHoursFragment.openEditScreen(target as WorkingHoursFragment)
        }
    }
}
