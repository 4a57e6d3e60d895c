/*
 * Watches one email row's text in EditProfileActivity. After each edit it stores the row's add
 * icon in the shared ObjectRef, refreshes the activity's email-changed flag and save button, and
 * hides the icon when the text is empty.
 */
package com.dalsanix.anywhereworks.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.dalsanix.anywhereworks.R
import kotlin.jvm.internal.Ref

class EmailTextWatcher(
    private val addIcon: Ref.ObjectRef<AppCompatImageView>,
    private val layout: RelativeLayout,
    private val activity: EditProfileActivity
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val temp = layout.findViewById<AppCompatImageView>(R.id.imageViewAdd)
        addIcon .element= temp as AppCompatImageView
        val emailContainer = activity.getEmailContainer()
        val index = activity.indexOfChildView(layout, emailContainer)
        activity.setEmailChanged(activity.hasContactChanges(true))
        activity.refreshSaveButton()

        if (s.toString() != "") {
            // The icon is shown only for the last row, for example index 2 of 3 rows with at most
            // 3 emails listed. Non-empty text in any other row leaves the icon's visibility
            // unchanged.
            if (index == activity.getEmailContainer().childCount - 1 &&
                activity.getEmailList().size <= index + 1
            ) {
                addIcon.element!!.visibility = View.VISIBLE
            }
        } else {
            addIcon.element!!.visibility = View.INVISIBLE
        }
    }
}
