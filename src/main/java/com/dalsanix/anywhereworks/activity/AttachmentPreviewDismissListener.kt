/*
 * On dismiss, the upload dialog closes, and the attachment preview is shown again only when the
 * activity holds at least one attached file; cancelUpload does the same thing.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.view.View
import android.widget.TextView
import app.listener.DismissCallback

class AttachmentPreviewDismissListener(
    val progressText: TextView,
    val dialog: Dialog,
    val activity: AddNotesActivity
) : DismissCallback {
    override fun onDismiss() {
        dialog.dismiss()
        if (activity.attachedFiles.size > 0) {
            activity.attachedFilePreview.setVisibility(View.VISIBLE)
        }
    }

    /** AddNotesActivity's name for closing the upload dialog. */
    fun cancelUpload() = onDismiss()
}
