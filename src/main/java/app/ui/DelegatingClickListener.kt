/*
 * Forwards every click to the fragment's onSendClicked, passing along the BooleanRef it was built
 * with.
 */
package app.ui

import android.view.View

class DelegatingClickListener(
    private val ref: kotlin.jvm.internal.Ref.BooleanRef,
    private val fragment: PhoneVerificationFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
       fragment.onSendClicked(ref)
    }
}
