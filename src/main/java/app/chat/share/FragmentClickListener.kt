/*
 * Dispatches one click to a fragment action selected by an integer code given at construction,
 * casting the fragment to the type that code needs. A mismatched code and fragment fails with
 * ClassCastException on click.
 */
package app.chat.share

import android.view.View
import androidx.fragment.app.Fragment
import app.ui.CreateCollabFragment
import app.ui.DateTimeFragment
import app.ui.DialPadFragment
import app.ui.PhoneVerificationFragment
import app.ui.StatusFragment
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.fragment.ConnectFragmentNew

class FragmentClickListener(
    private val fragment: Fragment,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> (fragment as ReminderBottomSheet).dismiss()
            1 -> (fragment as ConnectFragmentNew).openSearchFromToolbar()
            2 -> CreateCollabFragment.showPeople(fragment as CreateCollabFragment)
            // Forwards the click to the matched contact name view's own handler; nothing happens
            // if the fragment has no view yet or that id is absent.
            3 -> (fragment as DialPadFragment).view?.findViewById<View>(R.id.matched_contact_name)?.performClick()
            4 -> (fragment as PhoneVerificationFragment).onPhoneFieldBack()
            5 -> (fragment as DateTimeFragment).updateDefaultTimeLabels()
            else -> StatusFragment.showMyConnections(fragment as StatusFragment)
        }
    }
}
