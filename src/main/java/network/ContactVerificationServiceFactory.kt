package network

import app.api.constant.ApiEndpoints

/** The customer verification service on the main API. */
object ContactVerificationServiceFactory {
    @JvmStatic
    fun getService(): ContactVerificationService =
        RetrofitServices.create(ApiEndpoints.apiUrl, ContactVerificationService::class.java)
}
