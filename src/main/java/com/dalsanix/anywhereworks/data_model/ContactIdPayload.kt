package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/** Body of the contact-details request: the ids of the contacts asked for. */
data class ContactIdPayload(
    @SerializedName("contact") val pContactIds: ArrayList<String?>
)
