/*
 * Forwards each click to validateEmailRow on the held AddNewContactActivity. It passes the
 * container this listener was built with rather than the clicked view, so the row that gets
 * checked is fixed at construction.
 */
package app.listeners

import android.view.View
import android.widget.RelativeLayout
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import kotlin.jvm.internal.Ref

/**
 * [View.OnClickListener] that forwards the click to [AddNewContactActivity.validateEmailRow]
 */
class AddContactClickListener(
    private val firstLayout: Ref.ObjectRef<*>,
    private val container: RelativeLayout,
    private val secondLayout: Ref.ObjectRef<*>,
    private val thirdLayout: Ref.ObjectRef<*>,
    private val fourthLayout: Ref.ObjectRef<*>,
    private val activity: AddNewContactActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.validateEmailRow(container)
    }
}
