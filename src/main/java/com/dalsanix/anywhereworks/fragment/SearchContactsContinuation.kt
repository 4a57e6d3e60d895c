/*
 * Runs a paged person search for the fragment's search text. It shows a progress dialog, then
 * fetches pages on the IO dispatcher, stores each page's contacts and contact methods locally, and
 * merges new entities into the fragment's contact list. The loop stops when the cursor runs out,
 * when a response is not 200, or when an exception is thrown. An exception is reported and ends
 * paging, but pages already merged stay in the list. Afterwards the dialog is cancelled, the
 * advance-search view hidden and the list refreshed.
 */
package com.dalsanix.anywhereworks.fragment

import android.view.View
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.`object`.ContactCollection
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.interaction.ContactParser
import app.auth.HalftoneHelpers
import app.util2.CallDialogs
import app.util2.ChatUtils
import app.api.ApiRequests2
import app.util2.SentryReporting

internal suspend fun searchContactsContinuation(fragment: AllContactFragment) {
    var contactCollection: ContactCollection? = null
    fragment.mProgressDialog = CallDialogs.showMessageDialog(fragment.mContext, "Fetching contacts...")
    withContext(Dispatchers.IO) {
        try {
            // With is_fhir set, the type comes from personNameSource, called with 2 for numeric
            // search text and 1 otherwise; without it every search uses ALL.
            val searchType = if (fragment.mSharedPreferences.getBoolean("is_fhir", false)) {
                HalftoneHelpers.personNameSource(if (ChatUtils.isNumeric(fragment.mSearchText)) 2 else 1)
            } else {
                "ALL"
            }
            // A null cursor asks for the first page and, at the loop test, ends paging.
            var cursor: String? = null
            // Keep requesting pages while the server hands back a new, non-empty cursor
            do {
                val httpHelper: HttpHelper = ApiRequests2.searchPersons(
                    fragment.mSharedPreferences.getString("account_id", ""),
                    fragment.mSearchText,
                    searchType,
                    fragment.mSharedPreferences.getString("fullAuth_accessToken", ""),
                    cursor
                )
                if (httpHelper.responseStatusCode == 200) {
                    val jsonObject = JSONObject(httpHelper.responseData)
                    val customers = jsonObject.getJSONObject("data").getJSONArray("customers").toString()
                    contactCollection = ContactParser.parseContacts(customers, EntityJDO.ContactType.CUSTOMER)
                    // Each page is saved to local storage before its entities are merged into the
                    // list.
                    VoiceStorage(fragment.mContext).insertContacts(contactCollection!!.contactList)
                    ContactMethodDao(fragment.mContext).saveContactMethods(contactCollection!!.contactMethodList)
                    // Paging goes on only if data has a cursor that differs from the one just
                    // sent. For example, a server that answers "c1" to a request made with "c1"
                    // stops the loop instead of repeating it, and an empty cursor stops it too.
                    if (jsonObject.getJSONObject("data").has("cursor") &&
                        (cursor == null || cursor != jsonObject.getJSONObject("data").getString("cursor"))
                    ) {
                        cursor = jsonObject.getJSONObject("data").getString("cursor")
                        if (cursor.length == 0) {
                            cursor = null
                        }
                    } else {
                        cursor = null
                    }
                    for (entityJDO in contactCollection!!.entityList) {
                        // Contacts without a name are shown by their first active phone number
                        if (entityJDO.firstName.equals("unknown", true)) {
                            // The name check ignores case, so UNKNOWN also matches; only an ACTIVE
                            // phone method with a non-empty value qualifies, and the first match
                            // wins.
                            for (contactMethod in entityJDO.contactMethods) {
                                if (contactMethod.status.equals("ACTIVE", true) &&
                                    contactMethod.value != null &&
                                    contactMethod.value != "" &&
                                    contactMethod.type == "phone"
                                ) {
                                    entityJDO.firstName = contactMethod.value
                                    break
                                }
                            }
                        }
                        // contains relies on EntityJDO equality, so an entity already in the list,
                        // for example from an earlier page, is not added again.
                        if (!fragment.mContactList.contains(entityJDO)) {
                            fragment.mContactList.add(entityJDO)
                        }
                    }
                } else {
                    // A non-200 status ends paging and leaves the list as it is.
                    cursor = null
                }
            } while (cursor != null)
        } catch (exception: Exception) {
            SentryReporting.reportException(exception)
            exception.printStackTrace()
        }
    }
    // These steps run after withContext returns, on the caller's context rather than IO, whether
    // the search succeeded or failed.
    fragment.mProgressDialog.cancel()
    fragment.mAdvanceSearchTV.visibility = View.GONE
    fragment.updateContactList(true)
}
