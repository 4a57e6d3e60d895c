/*
 * Turns a click into one action on a host fragment, chosen by an integer code fixed at
 * construction. The fragment is cast to the class that code needs, so a wrong pairing throws
 * ClassCastException only when the view is clicked.
 */
package app.chat.share

import android.view.View
import androidx.fragment.app.Fragment
import app.ui.CollabMemberFragment
import app.ui.MessageDetailFragment
import app.ui.OtpVerificationFragment
import app.ui.PhoneVerificationFragment
import app.ui.SearchFragment
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import com.dalsanix.anywhereworks.fragment.UserActivityFragment

class MessagesClickListener(
    private val fragment: Fragment,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> (fragment as ReminderBottomSheet).onUpcomingClick()
            1 -> (fragment as ShareMessageSheet).hideKeyboard()
            2 -> (fragment as ShareOptionSheet).dismiss()
            3 -> (fragment as CollabMemberFragment).exitSearch()
            // The same fragment is also passed as the method's argument.
            4 -> (fragment as MessageDetailFragment).dismissCallTypeSheet(fragment)
            5 -> (fragment as MessagesFragmentView).applyInputStatusAlt()
            6 -> (fragment as PhoneVerificationFragment).openVerificationScreen()
            7 -> (fragment as OtpVerificationFragment).exitVerification()
            8 -> SearchFragment.closeSearchScreen(fragment as SearchFragment)

            else -> UserActivityFragment.showLearning(fragment as UserActivityFragment)
        }
    }
}
