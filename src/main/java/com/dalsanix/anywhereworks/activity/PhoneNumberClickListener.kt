/*
 * Handles taps in an EditProfileActivity list by using the tapped position to pick an entry from
 * the recent file list as the new profile photo URL. Long presses do nothing.
 */
package com.dalsanix.anywhereworks.activity

import android.view.View
import recycler.ItemActionListener

class PhoneNumberClickListener(private val activity: EditProfileActivity) :
    ItemActionListener {

    override fun onItemLongClick(position: Int, view: View?) {

    }

    override fun onItemClick(position: Int, view: View?) {
        EditProfileActivity.showFileUploadDialog(activity)
        // The entry at the tapped position is cast to String, so a non-String entry throws
        // ClassCastException and the remaining steps do not run. The image is then loaded from the
        // URL read back from the activity.
        val photoUrl = EditProfileActivity.getRecentFileList(activity)[position] as String
        EditProfileActivity.setPhotoUrl(activity, photoUrl)
        EditProfileActivity.markPhotoChanged(activity)
        EditProfileActivity.refreshSaveButton(activity)
        EditProfileActivity.markPhotoUpdated(activity)
        EditProfileActivity.clearLocalPhoto(activity)
        EditProfileActivity.loadProfileImageFromUrl(activity, EditProfileActivity.getPhotoUrl(activity))
    }
}
