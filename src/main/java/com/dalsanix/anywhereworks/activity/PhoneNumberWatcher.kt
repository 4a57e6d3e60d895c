/*
 * Reacts to edits in one phone-number row of EditProfileActivity. After each change it stores the
 * row's delete button in the shared reference, recomputes whether the contact details changed,
 * refreshes the save button and then sets the delete button's visibility. Because the reference is
 * shared, the code that created this watcher sees the same delete view.
 */
package com.dalsanix.anywhereworks.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.dalsanix.anywhereworks.R
import kotlin.jvm.internal.Ref

class PhoneNumberWatcher(
    private val imageViewRef: Ref.ObjectRef<AppCompatImageView>,
    private val layout: RelativeLayout,
    private val activity: EditProfileActivity
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

    override fun afterTextChanged(editable: Editable?) {

        // Looked up on every edit, so the reference points at this row's delete view before it is
        // used below.
        imageViewRef.element = layout.findViewById(R.id.delete_phone)

        val view: LinearLayout = EditProfileActivity.getPhoneContainer(activity)
        val indexOfChildView: Int =
            EditProfileActivity.indexOfChildView(activity, layout, view)

        EditProfileActivity.setPhoneChanged(
            activity, EditProfileActivity.hasContactChanges(
                activity, false
            )
        )

        EditProfileActivity.refreshSaveButton(activity)

        // Non-empty text shows the button only when this is the container's last row and the phone
        // list holds at most one more entry than that index. For example, with 3 rows and index 2,
        // a list of 3 shows it, while a list of 4 gives 3 <= 2, which is false, and visibility
        // stays unchanged. Empty text hides the button with INVISIBLE, which keeps its layout
        // space.
        if (editable.toString().isNotEmpty()) {
            if (indexOfChildView == EditProfileActivity.getPhoneContainer(activity)
                    .childCount - 1
                && EditProfileActivity.getPhoneList(activity).size - 1 <= indexOfChildView
            ) {
                imageViewRef.element.visibility = View.VISIBLE
            }
        } else {
            imageViewRef.element.visibility = View.INVISIBLE
        }
    }
}
