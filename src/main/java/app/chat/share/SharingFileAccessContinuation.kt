/*
 * Grants the given contacts access to one file path. When that succeeds, it creates file transfer
 * messages with the stored access type, expiry, owner, note and notify flag; when it fails, it
 * shows a short toast.
 */
package app.chat.share

import android.widget.Toast
import app.util2.FileUploader
import com.dalsanix.anywhereworks.`object`.EntityJDO

class SharingFileAccessContinuation(
    private val sheet: ShareMessageSheet,
    private val filePath: String,
    private val contacts: List<EntityJDO>,
    private val accessType: String,
    private val expiry: Long?,
    private val ownerId: String?,
    private val shareNote: String?,
    private val notify: Boolean
) {
    fun updateFileAccessToSharingFile() {
        val success = FileUploader(sheet.requireContext()).updateFileAccess(listOf(filePath), contacts)!!
        if (success) {
            // Messages go to the sheet's selectedUsers, not to the contacts that were granted
            // access.
            sheet.commonHelper.createFileTransferMessages(
                sheet.requireContext(), sheet.selectedUsers, accessType, expiry, ownerId, shareNote, notify
            )
        } else {
            Toast.makeText(sheet.requireContext(), "Something went wrong", Toast.LENGTH_SHORT).show()
        }
    }
}
