package network

import com.dalsanix.anywhereworks.data_model.ContactMethods
import com.google.gson.annotations.SerializedName

/**
 * Answer of getReqContacts: {"success": ..., "contact": [...]}, the shape InteractionRepo reads
 * from the same service.
 */
data class ContactDetailsResponse(
    @SerializedName("success") val pIsSucess: Boolean = false,
    @SerializedName("contact") val pContacts: List<ContactDetails?>? = null
)

/** One contact of the answer, with its phone numbers and emails. */
data class ContactDetails(
    @SerializedName("id") val pId: String? = null,
    @SerializedName("contactMethods") val pContactMethods: MutableList<ContactMethods?>? = null
)
