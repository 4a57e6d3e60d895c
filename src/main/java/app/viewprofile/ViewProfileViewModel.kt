/*
 * Exposes a profile screen's follow, block, verification and contact-method actions as
 * LiveData-backed calls on a repository. Each public method launches a coroutine in viewModelScope
 * on the injected dispatcher, reads the access token from shared preferences under
 * "fullAuth_accessToken", awaits the repository and writes the outcome into one of the LiveData
 * fields. Loading flags go true before a request and false once it finishes, and failures surface
 * as text in the message LiveData. Because results are written with setValue, the injected
 * dispatcher must run on the main thread.
 */
package app.viewprofile

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.interaction.ContactParser
import app.util2.PreferenceStore
import com.dalsanix.anywhereworks.data_model.BlockUnblockProfileBody
import com.dalsanix.anywhereworks.data_model.StatusDetails
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.repository.ViewProfileRepository
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class ViewProfileViewModel
    (private val application: Application, pCouroutineContext: CoroutineDispatcher) :
    AndroidViewModel(application) {
    // Every launch in this class runs on this context, so tests can swap in their own dispatcher.
    private val coroutineContext: CoroutineContext = pCouroutineContext
    private val mLogTag = "ViewProfileViewModel"
    private val blockLoading = MutableLiveData<Boolean>()
    private val followStatus = MutableLiveData<Boolean>()

    private val message = MutableLiveData<String>()
    private val verifyLoading = MutableLiveData<Boolean>()
    private val contactMethods = MutableLiveData<MutableList<ContactMethod>>()
    private val blockStatus = MutableLiveData<Boolean>()//to know whether the user is blocked or not
    private val accountVerificationStatus = MutableLiveData<Boolean>()

    // The public LiveData fields are the same mutable objects as the private ones, so observers
    // can also write to them.
    val verificationLiveData: MutableLiveData<Boolean> = accountVerificationStatus

    private val preferences: SharedPreferences =
        PreferenceStore(application).getPreferences()

    // Created on first use.
    private val repository: ViewProfileRepository by lazy { ViewProfileRepository(application) }

    val followStatusLiveData: MutableLiveData<Boolean> = followStatus

    val blockLoadingLiveData: MutableLiveData<Boolean> = blockLoading

    val messageLiveData: MutableLiveData<String> = message
    val verifyLoadingLiveData: MutableLiveData<Boolean> = verifyLoading
    val contactMethodsLiveData: MutableLiveData<MutableList<ContactMethod>> = contactMethods
    val blockStatusLiveData: MutableLiveData<Boolean> = blockStatus

    // Used for follow, block and verification outcomes alike, so it also resets blockLoading even
    // when the caller tracks verifyLoading.
    private fun postMessage(pMessage: String, pValue: Boolean = false)
    {
        blockLoading.value = pValue
        message.value = pMessage
    }


    //pFollow- true = follow, false- unfollow
    //pUserId - id of the user to be followed or unfollowed
    fun changeUserFollowStatus(pUserId: String, pFollow: Boolean) {

        // A blank or missing token returns before any loading state is set, so nothing changes for
        // observers.
        viewModelScope.launch(coroutineContext) {
            val accessToken: String = preferences.getString("fullAuth_accessToken", "")!!
            if (accessToken.trim() == "")
                return@launch
            // Turns blockLoading on and clears any earlier message while the request is in flight.
            postMessage("", true)
            val status =  repository.followUnfollowUser(
                    pFollow,
                    preferences.getString("fullAuth_accessToken","")!!,
                    pUserId
                )
            // Turns blockLoading back off with an empty message before the new follow status is
            // published.
            postMessage("")
            followStatus.value = status
        }
    }

    fun checkFollowStatus(pUserId: String) {
        viewModelScope.launch(coroutineContext) {
            val accessToken: String = preferences.getString("fullAuth_accessToken", "")!!
            if (accessToken.trim() == "")
                return@launch
            // No loading flag is touched here, so only followStatus observers see this call.
            followStatus.value = repository.getFollowStatus( preferences.getString("fullAuth_accessToken","")!!,pUserId)
        }
    }

    fun blockUnblockCustomerProfile(
        pCustomerId: String,
        pAccountId: String,
        pBlockUnblockRequest: Boolean
    ) {
        // A blank customer id returns before blockLoading is raised, so the spinner never starts.
        if (pCustomerId.trim().equals("", ignoreCase = true))
            return

        // Raised synchronously, before the coroutine starts, so observers see loading at once.
        blockLoading.value = true
        viewModelScope.launch(coroutineContext) {

            var blockBody = BlockUnblockProfileBody( pCustomerId, pAccountId,pBlockUnblockRequest)
            val blockvar = if (pBlockUnblockRequest)
                "blocked"
            else
                "unblocked"

            val response =  repository. blockUnblockCustomer( blockBody,preferences.getString("fullAuth_accessToken","")!!)

            // Only an exact 200 counts as success, and any other code, even another 2xx, is
            // reported as a failure.
            if(response != null) {
                if (response.code() == 200) {
                    blockLoading.value = false
                    // Records the requested state, not a value read from the response; for
                    // example, a true request yields blockStatus true and the message " You have
                    // blocked this contact".
                    blockStatus.value = pBlockUnblockRequest
                    postMessage(" You have $blockvar this contact", false)

                } else {
                    blockLoading.value = false
                    postMessage("Something went wrong")
                }

            } else {
                blockLoading.value = false
                postMessage("Something went wrong")
            }

        }


    }


    fun deleteContactAndMethod(pCustProfile: String) {
        viewModelScope.launch(coroutineContext) {
            // No token is sent and no LiveData is updated, so callers get no success or failure
            // signal.
            repository.deleteContactAndMethodById(pCustProfile)
        }
    }

    fun fetchContactMethods(pCustProfile: String) {
        viewModelScope.launch(coroutineContext) {

            val response = repository.fetchContactDetails(
                pCustProfile ,
                preferences.getString("fullAuth_accessToken","")!!
            )

            // A null or empty response leaves the previous contact list in place rather than
            // clearing it.
            if (response.isNullOrEmpty())
                return@launch
            contactMethods.value = ContactParser.parseContactMethods(response)
        }
    }

    fun changeAccountVerificationStatus(pAccountId: String, pReqType: String, pIsVerify: Boolean) {
        // A blank account id returns before verifyLoading is raised.
        if (pAccountId.trim().equals("", ignoreCase = true))
            return
        verifyLoading.value = true
        viewModelScope.launch(coroutineContext) {
            val reqString = if (pIsVerify)
                "verify"
            else
                "unverify"

            val response = repository.updateAccountVerification(
                pReqType,
                pAccountId, reqString,
                preferences.getString("fullAuth_accessToken","")!!
            )

            // Three failure paths (no response, unsuccessful or empty body, pSuccess false) each
            // clear verifyLoading and post the same generic message.
            if (response != null)
            {
                if (response.isSuccessful && response.body() != null) {

                    val res = response.body() as StatusDetails
                    if (res != null && res.pSuccess) {
                        verifyLoading.value = false
                        // Ends up true for a verify request and false for an unverify request,
                        // mirroring what was asked.
                        accountVerificationStatus.value = reqString.equals("verify", ignoreCase = true)
                    } else {
                        verifyLoading.value = false
                        postMessage("Something went wrong")
                    }
                } else {
                    verifyLoading.value = false
                    postMessage("Something went wrong")
                }
            } else {
                verifyLoading.value = false
                postMessage("Something went wrong")
            }
        }
    }
}
