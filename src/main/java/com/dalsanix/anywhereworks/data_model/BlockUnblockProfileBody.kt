package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/** Body of the block/unblock request for a customer's profile. */
data class BlockUnblockProfileBody(
    @SerializedName("customerId") val pCustomerId: String?,
    @SerializedName("accountId") val pAccountId: String?,
    @SerializedName("block") val pBlock: Boolean?
)
