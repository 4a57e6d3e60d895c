/*
 * Saves a customer's edited profile and passes image work on to
 * ProfileUploader.ProfileUploaderHelper. saveProfile keeps the entity, shows a dialog on the main
 * thread and runs sendProfileUpdate on the IO dispatcher with the "update_user_info" entry of the
 * request map. On a 200 or 201 reply carrying data.customer, sendProfileUpdate stores the parsed
 * contacts and contact methods locally, then reloads the entity. It hands results back through
 * contactJson, updatedEntity and a fixed message string that saveProfile compares to choose the
 * view update.
 */
package presenters

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.`object`.EntityJDO

import app.api.ApiRequests
import app.interaction.ContactParser
import app.ui.contract.EditProfileView
import app.ui.contract.ProfileUploader
import app.util2.PreferenceStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

class CustomerProfilePresenter(private val context: Context, mView: EditProfileView) : ProfileUploader {
    var view: EditProfileView = mView
    private var coroutineScope: CoroutineScope
    private var mImageList = ArrayList<String>()
    /**
     * Set by saveProfile before the IO work starts; sendProfileUpdate reads its id, so it must not
     * run before a save.
     */
    private var entityJdo: EntityJDO? = null
    private var contactTable: VoiceStorage? = null
    private var mapper = ObjectMapper()
    private var preferences: SharedPreferences?

    init {
        coroutineScope = CoroutineScope(Dispatchers.Main)
        preferences = PreferenceStore(context).sharedPreference
    }

    /**
     * Both are written by sendProfileUpdate on the IO dispatcher and read by saveProfile after
     * withContext returns; they keep their values from the last successful save.
     */
    private var contactJson: String? = null
    private var updatedEntity: EntityJDO? = null

    override fun fetchRecentImages(context: Context, pView: EditProfileView) {
        ProfileUploader.ProfileUploaderHelper.fetchRecentImages(context, pView)
    }

    override fun uploadProfileImage(
        isContact: Boolean,
        pImageUrl: String,
        isEmail: Boolean,
        imageUrl: String,
        source: String,
        displayName: String,
        contactsType: EntityJDO.ContactType,
        activity: EditProfileActivity
    ) {
        ProfileUploader.ProfileUploaderHelper.startUpload(
            pImageUrl,
            isEmail,
            imageUrl,
            source,
            displayName,
            contactsType,
            activity
        )
    }

    /**
     * Only the "update_user_info" entry of k is sent; other entries are ignored.
     */
    override fun saveProfile(k: HashMap<String, JSONObject>, b2: EntityJDO) {
        entityJdo = b2
        coroutineScope.launch {
            view.createDialog(context, "Updating profile")
            val updateResult = withContext(Dispatchers.IO) {
                val result = k["update_user_info"]?.let {
                    sendProfileUpdate(it)
                }
                // The dialog is dismissed from inside the IO block by switching back to Main, so
                // it closes before the result is examined.
                withContext(Dispatchers.Main) {
                    view.dismissDialog(context, false)
                }
                result
            }
            // Success is recognised by exact string equality with the message sendProfileUpdate
            // sets, so the two literals must change together; any other message is shown as a
            // toast.
            if (updateResult == "Your Profile Updated Successfull") {
                // When the reloaded entity is null, neither the profile nor a toast is shown.
                if (updatedEntity != null) {
                    view.showProfile(updatedEntity!!, contactJson!!)
                }
            } else {
                view.showToast(context, updateResult!!)
            }
        }
    }

    /**
     * Blocking; returns the success message only when the status is 200 or 201 and the body parses
     * as JSON with data.customer, and the failure message in every other case.
     */
    private fun sendProfileUpdate(updateJson: JSONObject): String? {
        var message: String? = null
        var responseJson: JSONObject? = null
        val lAccountId = preferences?.getString("account_id", "")
        val mUpdateParamString = updateJson.toString()
        val auth_token = preferences?.getString("fullAuth_accessToken", "")
        var helper: HttpHelper? = null
        helper = ApiRequests.updateCustomer(lAccountId, mUpdateParamString, auth_token, entityJdo!!.id)
        val content = helper?.responseData
        // An empty body or a null helper skips parsing and leaves responseJson null.
        if (!TextUtils.isEmpty(content) && helper != null) {
            // The body is parsed before the status check; a non-empty body that isn't JSON leaves
            // responseJson null whatever the status.
            responseJson = try { JSONObject(content!!) } catch (e: JSONException) { null }
        }
        if (helper!!.responseStatusCode == 200 || helper.responseStatusCode == 201) {
            if (responseJson != null && responseJson.optJSONObject("data")?.has("customer") == true) {
                val data: String = responseJson.getJSONObject("data").get("customer").toString()
                // Contacts are parsed as customers; the parser yields both the contact list and
                // the contact methods saved below.
                val mContactsParser = ContactParser.parseContacts(data, EntityJDO.ContactType.CUSTOMER)
                val contactJdoList = mContactsParser.contactList
                contactJson = responseJson.toString()
                contactTable = VoiceStorage(context)
                // Local storage is updated under the id of the entity being edited, not an id
                // taken from the response.
                contactTable!!.updateContacts(entityJdo!!.id, contactJdoList)
                var mContactMethodDao = ContactMethodDao(context)
                mContactMethodDao.saveContactMethods(mContactsParser.contactMethodList)
                val imageList = view.getImageList()
                if (imageList != null && imageList.size > 0) {
                    // Runs after the new methods are saved and removes the methods for the images
                    // the view lists.
                    mContactMethodDao.deleteContactMethods(imageList)
                }
                // The entity shown is re-read from local storage, so it reflects the update just
                // written.
                updatedEntity = contactTable!!.getContactEntity(entityJdo!!.id)
                message = "Your Profile Updated Successfull"
            }else{
                message = "Something went wrong"
            }
        }else{
            message = "Something went wrong"
            responseJson?.toString()?.contains("dcm_error", false)
        }
        return message
    }
}
