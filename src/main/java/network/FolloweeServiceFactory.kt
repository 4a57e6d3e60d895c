package network

import app.api.constant.ApiEndpoints

/** The followee service on the user API (ApiEndpoints.userUrl). */
object FolloweeServiceFactory {
    @JvmStatic
    fun getService(): FolloweeService =
        RetrofitServices.create(ApiEndpoints.userUrl, FolloweeService::class.java)
}
