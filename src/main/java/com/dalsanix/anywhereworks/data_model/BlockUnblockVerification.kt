package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/** Answer of the block/unblock request: whether it succeeded. */
data class BlockUnblockVerification(
    @SerializedName("success") val pSuccess: Boolean? = null
)
