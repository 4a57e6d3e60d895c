package com.dalsanix.anywhereworks.activity

import android.content.DialogInterface

/**
 * The OK button of the storage-permission rationale on the share screen: asks for the permission,
 * and sending resumes in onRequestPermissionsResult.
 */
class NativeShareDialogListener(private val activity: NativeShareActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.requestStoragePermission()
    }
}
