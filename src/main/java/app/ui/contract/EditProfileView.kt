/*
 * Profile editing contract: it shows the contact and image, and reports the image list, the
 * uploading state and recent gallery images. showWorkingHours carries a 24x7 flag and an editable
 * flag beside the hour list.
 */
package app.ui.contract

import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO

interface EditProfileView : DialogView {
    fun showProfile(contact: EntityJDO, currentUrl: String?)
    fun showImage(localUri: String?)
    fun getImageList(): ArrayList<String>
    fun setUploading(uploading: Boolean)
    fun showWorkingHours(is24x7: Boolean, hours: ArrayList<WorkingHourJDO>, editable: Boolean)
    fun showRecentImages(images: ArrayList<String>)
    fun showHours(quotes: ArrayList<WorkingHourJDO>, isTemp: Boolean)
}
