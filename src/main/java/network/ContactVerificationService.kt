/*
 * Retrofit call that sets a customer's verification state; ContactVerificationServiceFactory binds
 * it to the main API base.
 */
package network

import com.dalsanix.anywhereworks.data_model.StatusDetails
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

/** Marks a customer of an account verified ("verify") or not ("unverify"). */
interface ContactVerificationService {
    /**
     * Retrofit rejects null path values, so both ids and the status must be set.
     */
    @PUT("api/v1/account/{accountId}/customer/{customerId}/{status}")
    fun updateContactVerify2(
        @Header("Authorization") bearerToken: String,
        @Path("accountId") accountId: String?,
        @Path("customerId") customerId: String?,
        @Path("status") status: String?
    ): Call<StatusDetails>
}
