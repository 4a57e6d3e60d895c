/*
 * Wraps the profile screen's network and local-storage operations in suspend functions that each
 * switch to the IO dispatcher and then run a blocking Retrofit call or a database delete. Network
 * methods build a "Bearer <token>" authorization value from the caller's access token, passed
 * either as a bare string or inside a header map that also sets a JSON content type. Exceptions
 * from network calls are reported to Sentry and printed, and the method then returns whatever it
 * had assigned before the failure, usually null or false. Local storage is touched in two places:
 * deleting a contact with its methods, and marking a contact verified after a successful server
 * update.
 */
package com.dalsanix.anywhereworks.repository

import android.app.Application

import app.util2.SentryReporting

import com.dalsanix.anywhereworks.data_model.BlockUnblockProfileBody
import com.dalsanix.anywhereworks.data_model.BlockUnblockVerification
import com.dalsanix.anywhereworks.data_model.ContactIdPayload
import com.dalsanix.anywhereworks.data_model.ContactMethods
import com.dalsanix.anywhereworks.data_model.StatusDetails
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.ContactMethodDao

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import network.ContactDetailsServiceFactory
import network.ContactVerificationServiceFactory
import network.FolloweeServiceFactory
import network.ViewProfileServiceFactory

import retrofit2.Response

/**
 * Keeps the Application so each storage call can construct VoiceStorage or ContactMethodDao when
 * it needs one.
 */
class ViewProfileRepository(private val pApplication: Application) {

    private val TAG = "ViewProfileRepository"
    private val BEARER = "Bearer"
    /**
     * Every suspend method runs its blocking work on this dispatcher through withContext, so the
     * caller's thread is not blocked.
     */
    private val ioDispatcher: CoroutineDispatcher

    init {
        ioDispatcher = Dispatchers.IO
    }


    /**
     * Builds a fresh map on each call, so a token "abc" yields the Authorization value "Bearer
     * abc". LinkedHashMap keeps the header insertion order.
     */
    private fun getHeaderMap(pAccessToken: String?): MutableMap<String, String> {
        val pBearerToken = BEARER + " " + pAccessToken
        val headerMap: MutableMap<String, String> = LinkedHashMap()
        headerMap["Content-Type"] = "application/json"
        headerMap["Authorization"] = pBearerToken
        return headerMap
    }

    /**
     * Passes the bearer string as a single argument and returns the raw Retrofit response, leaving
     * the success and body checks to the caller. Returns null if the call throws before the
     * response is assigned.
     */
    suspend fun blockUnblockCustomer(body  : BlockUnblockProfileBody?, pAccessToken: String?) :  Response<BlockUnblockVerification>? {
        var response : Response<BlockUnblockVerification>? = null
        withContext(ioDispatcher) {
            try {
                val contactVerificationService = ViewProfileServiceFactory.getService()
                val pBearerToken = BEARER + " " + pAccessToken
                response = contactVerificationService.blockUnblockCusProfiel(
                    pBearerToken, body
                ).execute()
                response?.body()
            } catch (pE: Exception) {
                SentryReporting.SentryEventBuilder.reportException(pE)
                pE.printStackTrace()
            }
        }
        return response
    }


    /**delete contact and method from DB **/
    suspend fun deleteContactAndMethodById(pContactId: String?) {
        // Removes the contact row first and then its contact methods, which are deleted through a
        // one-element id list. Exceptions here are not caught and reach the caller.
        withContext(ioDispatcher) {
            val contactDao = VoiceStorage(pApplication)
            contactDao.deleteContact(pContactId)
            val contactIdList = ArrayList<String?>()
            contactIdList.add(pContactId)
            val contactMethodDao = ContactMethodDao(pApplication)
            contactMethodDao.deleteContactMethods(contactIdList)
        }
    }

    /**
     * Posts a payload holding one id and returns the contact methods of the first contact in the
     * reply. Returns null when the response fails, the success flag is false, the contact list is
     * null, the first contact has null or empty methods, or the call throws.
     */
    suspend fun fetchContactDetails(pContactId: String?, pAccessToken: String?): List<ContactMethods?>? {
        var contactMethods: MutableList<ContactMethods?>? =  null
        withContext(ioDispatcher) {
            try {
                val pContactIds = ArrayList<String?>()
                pContactIds.add(pContactId)
                val payload = ContactIdPayload(pContactIds)
                val contactDetailsService = ContactDetailsServiceFactory.getService()
                val pBearerToken = BEARER + " " + pAccessToken
                val headerMap: MutableMap<String, String> = LinkedHashMap()
                headerMap["Content-Type"] = "application/json"
                headerMap["Authorization"] = pBearerToken

                val pParameterMap: MutableMap<String, String> = LinkedHashMap()
                // The API key travels in its own parameter map, separate from the headers.
                pParameterMap["apikey"] = "SEN42"
                val response = contactDetailsService.fetchContactDetails(
                    pParameterMap,
                    headerMap,
                    payload
                ).execute()
                if (response.isSuccessful() && response.body() != null) {
                    val contactVerification = response.body()
                    if (contactVerification!!.pIsSucess && contactVerification.pContacts != null) {
                        // Only the first contact is read. An empty contact list throws here, the
                        // exception is caught below, and the result stays null.
                        val contact = contactVerification.pContacts.get(0)
                        if (contact?.pContactMethods != null && contact.pContactMethods.size > 0) {
                            contactMethods = contact.pContactMethods
                        }
                    }
                }
            } catch (pE: Exception) {
                SentryReporting.SentryEventBuilder.reportException(pE)
                pE.printStackTrace()
            }
        }
        return contactMethods
    }


    /**
     * Calls follow or unfollow according to pFollow and passes the matching action string. A
     * successful reply sets the result to pFollow, so an unfollow always returns false whether or
     * not the server succeeded.
     */
    suspend fun followUnfollowUser(pFollow: Boolean, pAccessToken: String?, pContactId: String?): Boolean {
        var isSuccess = false
        withContext(ioDispatcher) {
            try {
                val searchService = FolloweeServiceFactory.getService()
                val response = if (pFollow) searchService.followUser(getHeaderMap(pAccessToken), pContactId, "follow").execute() else searchService.unFollowUser(getHeaderMap(pAccessToken), pContactId, "unfollow").execute()
                if (response.isSuccessful() && response.body() != null) {
                    val followUnfollowUserBean = response.body()
                    if (followUnfollowUserBean != null && followUnfollowUserBean.pSuccess) {
                        isSuccess = pFollow
                    }
                }
            } catch (ex: Exception) {
                isSuccess = false
                SentryReporting.SentryEventBuilder.reportException(ex)
                ex.printStackTrace()
            }
        }
        return isSuccess
    }


    /**
     * Fetches the caller's whole followee list and returns true only if it contains
     * pCurrentStaffId. An unsuccessful response, a false success flag, a null or empty list, or an
     * exception all yield false.
     */
    suspend fun getFollowStatus(pAccessToken: String?, pCurrentStaffId: String?): Boolean {
        var isSuccess = false
        withContext(ioDispatcher) {
            try {
                val searchService = FolloweeServiceFactory.getService()
                val response = searchService.getFolloweeList(getHeaderMap(pAccessToken)).execute()
                if (response.isSuccessful() && response.body() != null) {
                    val followeeListDetails = response.body()
                    if (followeeListDetails != null && followeeListDetails.pIsSuccess
                        && followeeListDetails.lData.lFolloweeList != null
                        && followeeListDetails.lData.lFolloweeList.size > 0
                    ) {
                        if (followeeListDetails.lData.lFolloweeList.contains(pCurrentStaffId)) {
                            isSuccess = true
                        }
                    }
                }
            } catch (pE: Exception) {
                SentryReporting.SentryEventBuilder.reportException(pE)
                pE.printStackTrace()
            }
        }
        return isSuccess
    }


    /**
     * Sends the verify status for the account and customer and returns the raw response. The local
     * contact is updated only when the body's success flag is set.
     */
    suspend fun updateAccountVerification(pAccountId: String?, pCustomerId: String?,  pVerifyStatus: String?, pAccessToken: String?
    ): Response<StatusDetails>? {
        var response : Response<StatusDetails>? = null
        withContext(ioDispatcher) {
            try {
                val contactVerificationService = ContactVerificationServiceFactory.getService()
                val pBearerToken = BEARER + " " + pAccessToken

                response = contactVerificationService.updateContactVerify2(pBearerToken, pAccountId, pCustomerId,  pVerifyStatus).execute()
                val pVerification = response?.body()
                if (pVerification != null && pVerification.pSuccess) {
                    val contactDao = VoiceStorage(pApplication)
                    // Stores verified as true only when the status equals "verify" ignoring case.
                    // For example, "VERIFY" stores true, while any other value, including null,
                    // stores false.
                    contactDao.setVerified(pCustomerId, pVerifyStatus.equals("verify", ignoreCase = true))
                }
            } catch (pE: Exception) {
                SentryReporting.SentryEventBuilder.reportException(pE)
                pE.printStackTrace()
            }
        }
        return response
    }

}
