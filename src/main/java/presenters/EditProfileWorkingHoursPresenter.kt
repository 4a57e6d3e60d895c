/*
 * Presents and saves profile edits: contact details and working hours go to the server, and the
 * results flow back to an EditProfileView. saveProfile sets mContactId, then on an IO context
 * submits contact data and working hours one after the other. It then reports the outcome on the
 * main thread. submitContact leaves currentEntity and lastResponse behind for saveProfile to show.
 * Working-hour responses from fetchWorkingHours or updateWorkingHours all pass through
 * saveWorkingHours, which groups days by time range, updates the view and caches the values in
 * shared preferences.
 */
package presenters

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.api.ApiRequests
import app.api.constant.ApiEndpoints
import app.ui.contract.EditProfileView
import app.ui.contract.ProfileUploader
import app.interaction.ContactParser
import app.util2.PreferenceStore
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.http.HttpSender
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.ContactCollection
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class EditProfileWorkingHoursPresenter(val context: Context, val mView: EditProfileView) :
    ProfileUploader {
    /**
     * Main dispatcher, so the view calls at the end of saveProfile run on the UI thread after the
     * IO work returns.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Set by saveProfile before any submitContact call, which reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContactId: String
    private lateinit var mContactTable: VoiceStorage
    /**
     * Filled only by a successful submitContact; saveProfile passes it to showProfile with !! only
     * when that update succeeded.
     */
    private var currentEntity: EntityJDO? = null
    private val TAG = "EditProfileWithWorkingHrsPresenterImpl"
    /**
     * Raw JSON of the last successful contact update, handed to the view together with
     * currentEntity.
     */
    private var lastResponse = ""

    private val preferences: SharedPreferences

    init {
        val preferenceStore = PreferenceStore(context)
        preferences = preferenceStore.getSharedPreference()
    }

    private val mapper = ObjectMapper()
    override fun uploadProfileImage(
        isTeam: Boolean, pImageUrl: String,
        isFromRemoving: Boolean, contactID: String, mediaId: String, actionType: String,
        contactType: EntityJDO.ContactType, editProfileActivity: EditProfileActivity
    ) {
        ProfileUploader.ProfileUploaderHelper.startUpload(
            pImageUrl,
            isFromRemoving,
            contactID,
            mediaId,
            actionType,
            contactType,
            editProfileActivity
        )
    }

    override fun fetchRecentImages(context: Context, pView: EditProfileView) {
        ProfileUploader.ProfileUploaderHelper.fetchRecentImages(context, pView)
    }

    /**
     * Outcomes: contact update succeeds, whatever happens to hours, gives a success toast,
     * showProfile and dismissDialog(false). Only hours succeed gives a success toast and
     * dismissDialog(true). Neither succeeds, or neither key is present, gives an error toast and
     * dismissDialog(false).
     */
    override fun saveProfile(params: HashMap<String, JSONObject>, entityJDO: EntityJDO) {
        this.mContactId = entityJDO.id
        scope.launch {
            var updateContacts = false
            var updateWorking = false
            withContext(Dispatchers.IO) {
                if (params.containsKey("update_user_info")) {
                    val tempResponse =
                        async { params["update_user_info"]?.let { submitContact(it) } }
                    // Each async is awaited at once, so the contact update finishes before the
                    // working-hours request starts.
                    updateContacts = tempResponse.await()!!
                }
                if (params.containsKey("update_working_hours")) {
                    val tempResponseTwo = async {
                        // Any entity type other than CONTACT is treated as a team, which selects
                        // the business preference keys in saveWorkingHours.
                        val isTeam = entityJDO.type != EntityJDO.EntityType.CONTACT
                        params["update_working_hours"]?.let { updateWorkingHours(isTeam, it) }
                    }
                    updateWorking = tempResponseTwo.await()!!
                }
            }
            var showSaving = true
            if (updateContacts || updateWorking) {
                mView.showToast(context, "Updated Successfully")
                if (updateContacts) {
                    mView.showProfile(currentEntity!!, lastResponse)
                    showSaving = false
                }
            } else {
                mView.showToast(context, "Something went wrong")
                showSaving = false
            }
            mView.dismissDialog(context, showSaving)
        }
    }

    fun fetchWorkingHours(entityId: String, isBusiness: Boolean) {
        // Runs in its own IO scope and switches to Main only to touch the view.
        CoroutineScope(Dispatchers.IO).launch {
            val token = preferences.getString("fullAuth_accessToken", "")
            val res = ApiRequests.getMemberByType(token, entityId, isBusiness)
            withContext(Dispatchers.Main) {
                if (res != null && res.responseStatusCode == 200) {
                    saveWorkingHours(isBusiness, res.responseData)
                } else if (res != null && res.responseStatusCode == 404) {
                    val hours = java.util.ArrayList<WorkingHourJDO>()
                    mView.showHours(hours, true)
                }
            }
        }
    }

    /**
     * Sends jsonObj as a PUT with a bearer token and a JSON content type. It returns true only on
     * status 200, after the response has been applied on the main thread.
     */
    suspend fun updateWorkingHours(isTeam: Boolean, jsonObj: JSONObject): Boolean {
        val token = preferences.getString("fullAuth_accessToken", "")
        val jsonObjectString = jsonObj.toString()
        var isSuccessful = false
        val httpHelper = HttpHelper()
        httpHelper.url = ApiEndpoints.awHoursUrl
        val headers: HashMap<String?, String?> =
            app.auth.HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.PUT) as HashMap<String?, String?>
        app.text.EditTextUtils.putBearerAuth("Bearer ", token, headers, "Authorization")
        headers["Content-Type"] = "application/json"
        httpHelper.headers = headers
        httpHelper.payload = jsonObjectString
        val result = HttpSender.execute(httpHelper)
        if (result != null && result.responseStatusCode == 200) {
            isSuccessful = true
            withContext(Dispatchers.Main) {
                saveWorkingHours(isTeam, result.responseData)
            }
        }
        return isSuccessful
    }

    private fun saveWorkingHours(isBusiness: Boolean, responseData: String) {
        val o = JSONObject(responseData)
        val hours = java.util.ArrayList<WorkingHourJDO>()
        // weekDayConfig holds a JSON string keyed by day, and only the first entry of each day's
        // hours list is used. For example, MON and TUE both {start:540,end:1020} share the key
        // "540:1020", so they become one WorkingHourJDO with two days. Days with no hours are
        // skipped.
        if (o.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig")) {
            val weekDayConfig =
                o.getJSONObject("data").getJSONObject("awhours").getString("weekDayConfig")
            val json = mapper.readValue(
                weekDayConfig,
                HashMap::class.java
            ) as HashMap<String, HashMap<String, List<Any>>>
            // Entries follow HashMap iteration order, not weekday order.
            for ((key, value) in json) {
                val workingHourJDO = WorkingHourJDO()
                val hours1 = value["hours"]
                if (hours1 != null && hours1.isNotEmpty()) {
                    val map = hours1[0] as HashMap<String, Int>
                    workingHourJDO.key = map["start"].toString() + ":" + map["end"]
                    // Whether a day joins an existing entry depends on how WorkingHourJDO equality
                    // matches the new object, whose key has just been set.
                    if (hours.indexOf(workingHourJDO) >= 0) {
                        hours[hours.indexOf(workingHourJDO)].addDays(key)
                    } else {
                        workingHourJDO.startTime = map["start"]!!
                        workingHourJDO.endTime = map["end"]!!
                        workingHourJDO.addDays(key)
                        hours.add(workingHourJDO)
                    }
                }
            }
        }
        // timezone and roundTheClock are read whether or not weekDayConfig exists; getString and
        // getBoolean throw JSONException if either is absent.
        val timeZone =
            o.getJSONObject("data").getJSONObject("awhours").getString("timezone")
        val isRepeat =
            o.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock")
        mView.showHours(hours, true)
        mView.showImage(timeZone!!)
        mView.setUploading(isRepeat)
        mView.showWorkingHours(isBusiness, hours, isRepeat)
        // Business and personal hours are cached under separate key sets, so fetching one does not
        // overwrite the other.
        if (isBusiness) {
            preferences.edit().putString("business_hours", mapper.writeValueAsString(hours))
                .putString("business_time_zone", timeZone)
                .putBoolean("business_working_24_7", isRepeat)
                .apply()
        } else {
            preferences.edit().putString("working_hours", mapper.writeValueAsString(hours))
                .putString("time_zone", timeZone)
                .putBoolean("working_24_7", isRepeat)
                .apply()
        }
    }

    /**
     * Sends the payload for mContactId. The last argument is true when that id equals the stored
     * user id, meaning the user is editing their own profile.
     */
    private suspend fun submitContact(jsonObject: JSONObject): Boolean {
        val payload = jsonObject.toString()
        val res = ApiRequests.updateWithUser(
            payload,
            mContactId,
            preferences.getString("fullAuth_accessToken", ""),
            preferences.getString("id", "") == mContactId
        )
        // Assigned only when the body is non-empty; it is read only in the success branch.
        lateinit var lResponse: JSONObject
        if (!TextUtils.isEmpty(res.responseData)) {
            lResponse = JSONObject(res.responseData)
        }
        // Both 200 and 201 count as success. The returned contact is parsed as STAFF, then stored
        // locally along with its contact methods.
        if (res.responseStatusCode == 200 || res.responseStatusCode == 201) {
            val contactCollection: ContactCollection = ContactParser.parseContacts(
                lResponse.getJSONObject("data").get("contact").toString(),
                EntityJDO.ContactType.STAFF
            )
            val contactList: List<Contact> = contactCollection.getContactList()
            lastResponse = lResponse.toString()
            mContactTable = VoiceStorage(context)
            mContactTable.updateContacts(mContactId, contactList)
            val cmDao = ContactMethodDao(context)
            cmDao.saveContactMethods(contactCollection.getContactMethodList())
            // Media ids the view reports are deleted from stored contact methods after the new
            // ones are saved.
            val mediaIds = mView.getImageList()
            if (mediaIds != null && mediaIds.size > 0) {
                cmDao.deleteContactMethods(mediaIds)
            }
            // When editing one's own profile, the title of the first parsed contact is cached.
            if (mContactId == preferences.getString("id", "")) {
                preferences.edit().putString("user_title", contactList[0].title)
                    .apply()
            }
            // Reloads the entity from local storage and attaches its contact methods, so
            // saveProfile shows the saved state.
            currentEntity = mContactTable.getContactEntity(mContactId)
            val contactMethodHelper = ContactMethodDao(context)
            currentEntity!!.contactMethods = contactMethodHelper.getContactMethods(mContactId)
            return true
        }
        return false
    }
}
