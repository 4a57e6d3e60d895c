/*
 * Forwards an add-email click to EditProfileActivity.onAddEmailClick with the layout, four
 * Ref.ObjectRef holders and the activity captured at construction. The holders are shared boxes,
 * so the handler receives whatever element each holds at click time.
 */
package app.listeners

import android.view.View
import android.widget.RelativeLayout
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import kotlin.jvm.internal.Ref

class EditProfileFirstClickListener(
    private val layout: RelativeLayout,
    private val nameField: Ref.ObjectRef<Any?>,
    private val emailField: Ref.ObjectRef<Any?>,
    private val phoneField: Ref.ObjectRef<Any?>,
    private val addressField: Ref.ObjectRef<Any?>,
    private val activity: EditProfileActivity,
) : View.OnClickListener {

    override fun onClick(v: View) {
        EditProfileActivity.onAddEmailClick(
            layout,
            nameField,
            emailField,
            phoneField,
            addressField,
            activity
        )
    }
}
