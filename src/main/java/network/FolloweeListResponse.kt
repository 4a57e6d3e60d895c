package network

import com.google.gson.annotations.SerializedName

/** Answer of the followee list request: the ids of the users the signed-in user follows. */
data class FolloweeListResponse(
    @SerializedName("ok") val pIsSuccess: Boolean = false,
    @SerializedName("data") val lData: FolloweeData = FolloweeData()
)

data class FolloweeData(
    @SerializedName("followee") val lFolloweeList: List<String>? = null
)
