package network

import com.google.gson.annotations.SerializedName

/** Answer of a follow or unfollow request. */
data class FollowResponse(
    @SerializedName("ok") val pSuccess: Boolean = false
)
