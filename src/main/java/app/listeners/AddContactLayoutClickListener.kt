/*
 * Forwards each click to validatePhoneRow on the held AddNewContactActivity. It passes the
 * container given at construction rather than the clicked view, so the row that gets checked is
 * fixed when the listener is created.
 */
package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import kotlin.jvm.internal.Ref

/**
 * [View.OnClickListener] that forwards the click to [AddNewContactActivity.validatePhoneRow]
 */
class AddContactLayoutClickListener(
    private val firstLayout: Ref.ObjectRef<*>,
    private val container: View,
    private val secondLayout: Ref.ObjectRef<*>,
    private val thirdLayout: Ref.ObjectRef<*>,
    private val fourthLayout: Ref.ObjectRef<*>,
    private val fifthLayout: Ref.ObjectRef<*>,
    private val activity: AddNewContactActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.validatePhoneRow(container)
    }
}
