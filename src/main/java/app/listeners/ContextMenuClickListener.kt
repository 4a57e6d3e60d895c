/*
 * Dispatches a click to one of twenty-six actions across activities, fragments, sheets and a
 * dialog, chosen by the kind fixed at construction. The holder is typed as
 * View.OnCreateContextMenuListener because Activity, Fragment and Dialog all implement that
 * interface, so one field can hold any of them. Each branch casts it to the class its kind
 * requires, and a wrong pairing throws ClassCastException on click. Most branches call a method on
 * that class; several simply go back.
 */
package app.listeners

import android.app.Dialog
import android.view.View
import app.ui.BusinessCallFragment
import app.ui.ContactSearchFragment
import app.ui.DialPadFragment
import app.ui.SearchFragment
import app.chat.share.ReminderBottomSheet
import app.chat.share.ShareOptionSheet
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import com.dalsanix.anywhereworks.activity.BrandingResetPasswordActivityNew
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.activity.CompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.ContactInfoActivity
import com.dalsanix.anywhereworks.activity.EditCollabActivity
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity
import com.dalsanix.anywhereworks.activity.InboundSearchActivity
import com.dalsanix.anywhereworks.activity.ManageBusinessAccountActivity
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.activity.RequestEarlyAccess
import com.dalsanix.anywhereworks.activity.TourActivity
import com.dalsanix.anywhereworks.activity.WebviewActivity
import com.dalsanix.anywhereworks.fragment.MoreFragment
import com.dalsanix.anywhereworks.fragment.UserActivityFragment

/**
 * Handles click for [View.OnCreateContextMenuListener]
 */
class ContextMenuClickListener(private val listener: View.OnCreateContextMenuListener, private val kind: Int) : View.OnClickListener {
    /**
     * Kinds 0 to 24 are listed explicitly; anything else, such as 25 or -1, is treated as a Dialog
     * and dismissed.
     */
    override fun onClick(v: View) = when (kind) {
        0 -> (listener as AddNewContactActivity).openCountryPickerAtStart()
        1 -> (listener as BrandingResetPasswordActivityNew).onBackClicked()
        2 -> ChatActivity.openContactPicker(listener as ChatActivity)
        3 -> CompanyDetailsActivity.openEditScreen(listener as CompanyDetailsActivity)
        4 -> ContactInfoActivity.openCreateCollab(listener as ContactInfoActivity)
        5 -> {
            val activity = listener as EditCollabActivity
            with(activity) {
                onBackPressed()
            }
        }

        6 -> EditProfileActivity.onAddWorkingHourClick(listener as EditProfileActivity)
        7 -> EditWorkingWorkActivity.submitHours(listener as EditWorkingWorkActivity)
        8 -> HelpAndSupportActivity.sendTeamPhoto(listener as HelpAndSupportActivity)
        9 -> InboundSearchActivity.closeSearch(listener as InboundSearchActivity)
        10 -> ManageBusinessAccountActivity.openBusinessHours(listener as ManageBusinessAccountActivity)
        11 -> MessageDetailActivityNew.unblockCustomer(listener as MessageDetailActivityNew)
        12 -> NoteToReceptionistActivity.loadNoteForAccount(listener as NoteToReceptionistActivity)
        13 -> PostFeedActivity.appendMentionTrigger(listener as PostFeedActivity)
        14 -> {
            val value = RequestEarlyAccess.defaultCode

            val activity = listener as RequestEarlyAccess
            with(activity) {
                onBackPressed()
            }
        }

        15 -> TourActivity.onNextClicked(listener as TourActivity)
        16 -> {
            val activity = listener as WebviewActivity
            with(activity) {
                onBackPressed()
            }
        }

        17 -> (listener as ReminderBottomSheet).onDueClick()
        18 -> (listener as ShareOptionSheet).onUserThreeClick()
        19 -> BusinessCallFragment.retryDial(listener as BusinessCallFragment)
        20 -> {
            val fragment = listener as ContactSearchFragment
            with(fragment) {
                // The fragment goes back through its host activity. requireActivity throws
                // IllegalStateException if the fragment is no longer attached when the click
                // arrives.
                requireActivity().onBackPressed()
            }
        }

        // The click is replayed on businessLineLayout so that view's own listener runs.
        // performClick returns a Boolean, so the trailing Unit keeps this branch, and with it the
        // whole when expression, typed as Unit to match onClick.
        21 -> { (listener as DialPadFragment).businessLineLayout.performClick(); Unit }
        22 -> (listener as MoreFragment).openChooseAssetAccount()
        23 -> SearchFragment.searchContactsOnline(listener as SearchFragment)
        24 -> (listener as UserActivityFragment).toggleOptionsDialog()
        else -> (listener as Dialog).dismiss()
    }
}
