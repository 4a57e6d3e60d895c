package network

import app.api.constant.ApiEndpoints

/** The contact-details service on the contacts service (ApiEndpoints.contactObjectUrl). */
object ContactDetailsServiceFactory {
    @JvmStatic
    fun getService(): ContactDetailsService =
        RetrofitServices.create(ApiEndpoints.contactObjectUrl, ContactDetailsService::class.java)
}
