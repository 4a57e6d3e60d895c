/*
 * Routes a click to one of fourteen screen or sheet actions, chosen by the integer kind fixed at
 * construction. The untyped target is cast to the type that kind expects, so whoever builds the
 * listener must pair the two correctly, or the cast throws ClassCastException on click. Most
 * branches hand off to a method on that activity or sheet; only the directory search and terms
 * screens are handled inline here.
 */
package app.listeners

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.chat.share.ReminderBottomSheet
import app.chat.share.ShareOptionSheet
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity
import com.dalsanix.anywhereworks.activity.ContactInfoActivity
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import com.dalsanix.anywhereworks.activity.ManageBusinessAccountActivity
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.SettingsActivity
import com.dalsanix.anywhereworks.activity.TermsAndConditionActivity

/**
 * Handles clicks for several screens and sheets, selected by [kind]
 */
class ActivityClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    /**
     * The when is the method's expression body, so every branch has to evaluate to Unit. Kinds 0
     * to 12 are listed explicitly; any other value, such as 13 or -1, falls through to
     * ShareOptionSheet.
     */
    override fun onClick(v: View) = when (kind) {
        0 -> (target as AddNewContactActivity).saveContact()
        1 -> (target as BrandingLoginActivity).onRetryRequested()
        2 -> ContactInfoActivity.showCollabDialog(target as ContactInfoActivity)
        3 -> {
            val activity = target as DirectoryActivity
            with(activity) {
                // Focus moves to the search field first so the keyboard requested next has a
                // focused view to attach to. SHOW_IMPLICIT is only a request, and the input method
                // may decline it.
                searchText.requestFocus()
                val inputMethodManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT)
                // The header and search bar swap places in the same click, so the search bar takes
                // the header's place while the user types.
                mHeaderLayout.visibility = View.GONE
                mSearchLayout.visibility = View.VISIBLE

            }
        }

        4 -> (target as EditCompanyDetailsActivity).callDoneActionOnclick()
        5 -> HelpAndSupportActivity.reportIssue(target as HelpAndSupportActivity)
        6 -> InvitePeopleByEmailActivity.submitInvitations(target as InvitePeopleByEmailActivity)
        7 -> ManageBusinessAccountActivity.openBilling(target as ManageBusinessAccountActivity)
        8 -> NoteToReceptionistActivity.confirmExpiryTime(target as NoteToReceptionistActivity)
        9 -> (target as NotificationPreferenceActivity).submitSettings()
        10 -> SettingsActivity.onManageAccountClicked(target as SettingsActivity)
        11 -> {
            val activity = target as TermsAndConditionActivity
            with(activity) {
                finish()
                // overridePendingTransition is called right after finish so the right-to-left
                // animations apply to this closing transition.
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit)
            }
        }

        12 -> (target as ReminderBottomSheet).updateFilterVisibility()
        else -> (target as ShareOptionSheet).onUserOneClick()
    }
}
