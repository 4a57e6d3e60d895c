package network

import app.api.constant.ApiEndpoints

/** The block/unblock service on the block-contact host. */
object ViewProfileServiceFactory {
    @JvmStatic
    fun getService(): ViewProfileService =
        RetrofitServices.create(ApiEndpoints.blockContactUrl, ViewProfileService::class.java)
}
