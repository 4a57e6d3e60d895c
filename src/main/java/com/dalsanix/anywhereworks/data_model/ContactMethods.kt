package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/** A phone number or email of a contact, as the contact-details API returns it. */
data class ContactMethods(
    @SerializedName("id") val pId: String? = null,
    @SerializedName("type") val pType: String? = null,
    @SerializedName("value") val pValue: String? = null,
    @SerializedName("status") val pStatus: String? = null
)
