/*
 * Maps one View click to a single action on a host fragment, chosen by an integer code fixed when
 * the listener is built. The fragment is cast to the type that code expects, so pairing a code
 * with the wrong fragment type throws ClassCastException only when the view is clicked, not at
 * construction.
 */
package app.chat.share

import android.view.View
import androidx.fragment.app.Fragment
import app.ui.CollabMemberFragment
import app.ui.CountryCodeFragment
import app.ui.CustomerContactsFragment
import app.ui.EarlyAccessFragment
import app.ui.OtpVerificationFragment
import app.ui.PhoneVerificationFragment
import app.ui.SearchFragment
import com.dalsanix.anywhereworks.fragment.UserActivityFragment

class ActivityClickListener(
    private val fragment: Fragment,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> (fragment as ReminderBottomSheet).showDeleteDialog()
            1 -> (fragment as ShareMessageSheet).dismiss()
            2 -> (fragment as ShareOptionSheet).onForwardEmailClick()
            3 -> (fragment as CollabMemberFragment).doneButtonListener.onClick(v)
            4 -> (fragment as CountryCodeFragment).handleBack()
            5 -> CustomerContactsFragment.fetchContactsIfOnline(fragment as CustomerContactsFragment)
            6 -> EarlyAccessFragment.sendRequestIfOnline(fragment as EarlyAccessFragment)
            7 -> (fragment as PhoneVerificationFragment).onSkipClicked()
            8 -> (fragment as OtpVerificationFragment).onResendClick()
            9 -> SearchFragment.openNewSmsChat(fragment as SearchFragment)

            else -> UserActivityFragment.showUpdates(fragment as UserActivityFragment)
        }
    }
}
