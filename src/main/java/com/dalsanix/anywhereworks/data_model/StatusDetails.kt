package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/** Answer of a status request: whether it succeeded. */
data class StatusDetails(
    @SerializedName("success") val pSuccess: Boolean = false
)
