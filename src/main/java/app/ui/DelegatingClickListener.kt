package app.ui

import android.view.View

class DelegatingClickListener(
    private val ref: kotlin.jvm.internal.x_2,
    private val fragment: PhoneVerificationFragment
) : View.OnClickListener {
    /**
     * Every click forwards ref and fragment unchanged, and the clicked view is ignored.
     */
    override fun onClick(v: View?) {
       PhoneVerificationFragment.handleClick(ref, fragment)
    }
}
