/*
 * Lets the profile editor fetch recent gallery images and start a profile picture upload.
 * fetchRecentImages reads the image list on the IO dispatcher and hands it to the view on the main
 * thread, but only when a storage or media-image permission is granted. startUpload packs one
 * image URI and the owner's details into an Intent and starts FileUploaderService to do the
 * upload.
 */
package app.ui.contract

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery
import com.dalsanix.anywhereworks.service.FileUploaderService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.util2.FileUploader
import java.util.Locale

interface ProfileUploader {

    fun fetchRecentImages(context: Context, view: EditProfileView)

    fun uploadProfileImage(
        isLocal: Boolean, imageUri: String, isCustomer: Boolean,
        customerId: String, firstName: String, lastName: String,
        type: EntityJDO.ContactType, activity: EditProfileActivity
    )
    fun saveProfile(profileMap: HashMap<String, JSONObject>, contact: EntityJDO)


    object ProfileUploaderHelper{
        @JvmStatic
        fun fetchRecentImages(context: Context, view: EditProfileView) {
            // Either permission is enough. With neither, no coroutine starts and showRecentImages
            // is never called.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES)
                == PackageManager.PERMISSION_GRANTED)
            {
                CoroutineScope(
                    Dispatchers.IO
                ).launch {
                    val images = RecentImagesFromGallery.getInstance().getImageList(context)
                    // The switch to Main is needed because showRecentImages updates views.
                    withContext(Dispatchers.Main) {
                        view.showRecentImages(images)
                    }
                }
            }
        }

        @JvmStatic
        fun startUpload(
            imageUri: String, isCustomer: Boolean, customerId: String,
            firstName: String, lastName: String, type: EntityJDO.ContactType,
            activity: EditProfileActivity
        ) {

            // The service takes a list of URIs, and here the list always holds exactly one.
            val uris: ArrayList<String> = ArrayList()
            uris.add(imageUri)
            val fileUploadIntent = Intent(activity, FileUploaderService::class.java)
            fileUploadIntent.putExtra("file_upload_type", FileUploader.AccessLevel.PUBLIC)
            fileUploadIntent.putStringArrayListExtra("file_uris", uris)
            // Names are joined with no separator, so Jo and Kim give JoKim.
            fileUploadIntent.putExtra("sender_name", firstName + lastName)
            fileUploadIntent.putExtra("is_customer", isCustomer)
            fileUploadIntent.putExtra("customer_id", customerId)
            // The value is upper-cased with the device's default locale, so a value of customer is
            // sent as CUSTOMER.
            fileUploadIntent.putExtra("profile_type", type.value.uppercase(Locale.getDefault()))
            activity.startService(fileUploadIntent)
        }
    }
}
