package network

import com.dalsanix.anywhereworks.data_model.ContactIdPayload
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Contacts (with their contact methods) of a batch of contact ids: the contacts service's
 * getReqContacts (ApiEndpoints.requestContactsUrl, as ApiRequests2.uploadContacts posts to it),
 * keyed by the "apikey" query parameter.
 */
interface ContactDetailsService {
    @POST("getReqContacts")
    fun fetchContactDetails(
        @QueryMap parameters: Map<String, String>,
        @HeaderMap headers: Map<String, String>,
        @Body payload: ContactIdPayload
    ): Call<ContactDetailsResponse>
}
