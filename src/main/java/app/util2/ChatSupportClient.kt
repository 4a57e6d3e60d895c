/*
 * Fetches the support contact for the current brand in the background and stores it in two places.
 * It also builds a chat user from the signed-in profile held in preferences.
 * fetchChatSupportContact runs on a new IO coroutine that is not tied to any lifecycle. It reads
 * the token and brand id from the preferences of the shared PreferenceStore. On success it writes
 * the entity JSON through that store before inserting the contact into VoiceStorage. getUserInfo
 * only reads those preferences.
 */
package app.util2

import android.content.Context
import android.content.SharedPreferences
import app.api.ApiRequests
import chat.support.model.ChatUser
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection

class ChatSupportClient(pContext: Context) {
    private var sdkName: String = "Chat\u00A0Support\u00A0SDK "
    private var context: Context = pContext
    private var preferences: SharedPreferences
    private var helper : PreferenceStore
    fun fetchChatSupportContact() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                var response = ApiRequests.getResourceById(preferences.getString("fullAuth_accessToken", ""), preferences.getString("brand_id", ""))
                // The body is parsed before the status is checked. A non-JSON body therefore
                // throws and ends the call in the catch below, with nothing stored.
                var ticketResponse = JSONObject(response.responseData)
                if (response.responseStatusCode == HttpURLConnection.HTTP_OK && ticketResponse.has("data")) {
                    ticketResponse = ticketResponse.getJSONObject("data")
                    ticketResponse = ticketResponse.getJSONObject("visitor")
                    val user_id : String =
                        ticketResponse.getString("accountId")
                    // A visitor without "id" reuses accountId, and either way the contact id gets
                    // a suffix; for example, "42" becomes "42_visitor". A missing accountId,
                    // photoId or status throws and skips all storage.
                    var id : String = user_id
                    if(ticketResponse.has("id")){
                        id = ticketResponse.getString("id")
                    }
                    val contact = Contact()
                    contact.accountId = user_id
                    contact.id = "${id}_visitor"
                    contact.photoID =
                        ticketResponse.getString("photoId")
                    contact.firstName =
                        "Team " + context.resources.getString(
                            R.string.app_name,
                        )
                    contact.status =
                        ticketResponse.getString("status")
                    contact.lastName = ""
                    contact.userType = EntityJDO.ContactType.SUPPORT
                    val listContacts = ArrayList<Contact>()
                    listContacts.add(contact)

                    // Convert the contact to an entity
                    val utils = ChatUtils(context)
                    val entity = utils.contactToPresenceEntity(contact)
                    // The preference is written before the database insert, so a failing insert
                    // still leaves the entity saved.
                    helper.saveValue(
                        ObjectMapper().writeValueAsString(entity),
                        "support_recent_user"
                    )
                    VoiceStorage(context).insertContacts(listContacts)
                }
            } catch (e: JSONException) {
                // Failures are only printed; callers get no result or signal either way.
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    fun getUserInfo() : ChatUser {

        // Missing keys yield empty strings, since getString returns the given default.
        val firstName : String = preferences.getString("first_name", "")!!
        val lastName : String = preferences.getString("last_name", "")!!
        val userLogin : String = preferences.getString("user_login", "")!!
        val id : String = preferences.getString("id", "")!!
        val phoneNumber : String = preferences.getString("phone_number", "")!!
        val photoId : String = preferences.getString("photo_id", "")!!

        return ChatUser(id, firstName, lastName, userLogin, phoneNumber, photoId)
    }

    init {
          helper =  PreferenceStore(pContext)
          preferences = helper.preferences
    }
}
