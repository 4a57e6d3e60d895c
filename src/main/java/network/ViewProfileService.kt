/*
 * Retrofit call that blocks or unblocks a profile; ViewProfileServiceFactory binds it to the
 * block-contact host.
 */
package network

import com.dalsanix.anywhereworks.data_model.BlockUnblockProfileBody
import com.dalsanix.anywhereworks.data_model.BlockUnblockVerification
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** Blocks or unblocks a customer's profile (the body says which). */
interface ViewProfileService {
    /**
     * Gson serializes the body; Retrofit refuses a null one despite the nullable type.
     */
    @POST("api/v1/contact/block")
    fun blockUnblockCusProfiel(
        @Header("Authorization") bearerToken: String,
        @Body body: BlockUnblockProfileBody?
    ): Call<BlockUnblockVerification>
}
