package network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Following users, on the user API: POST <id>/follow, PUT <id>/unfollow and GET followee/list (the
 * paths the older profile screen, ContactProfileActivity, builds on its follow base).
 */
interface FolloweeService {
    @POST("{userId}/{action}")
    fun followUser(
        @HeaderMap headers: Map<String, String>,
        @Path("userId") userId: String?,
        @Path("action") action: String
    ): Call<FollowResponse>

    @PUT("{userId}/{action}")
    fun unFollowUser(
        @HeaderMap headers: Map<String, String>,
        @Path("userId") userId: String?,
        @Path("action") action: String
    ): Call<FollowResponse>

    @GET("followee/list")
    fun getFolloweeList(@HeaderMap headers: Map<String, String>): Call<FolloweeListResponse>
}
