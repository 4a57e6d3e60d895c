/*
 * Gson models of a reminder as the reminder API returns it. Missing fields stay null, or 0 for the
 * reminder's Long dates and time. The account id is read from either acctId or accountId.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/**
 * A reminder as the reminder API returns it (Gson). ReminderHelper.convertReminder turns it into
 * the app's object.ReminderJDO.
 */
data class ReminderJDO(
    @SerializedName(value = "acctId", alternate = ["accountId"]) val accountId: String? = null,
    @SerializedName("context") val context: String? = null,
    @SerializedName("note") val note: String? = null,
    @SerializedName("contextId") val contextId: String? = null,
    @SerializedName("createdDate") val createdDate: Long = 0L,
    @SerializedName("id") val id: String? = null,
    @SerializedName("time") val time: Long = 0L,
    @SerializedName("meta") val reminderMeta: ReminderMeta? = null,
    @SerializedName("modifiedDate") val modifiedDate: Long = 0L,
    @SerializedName("sourceType") val sourceType: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("userId") val userId: String? = null
) {
    /** The reminder's meta: its time zone, what it refers to (ref) and the message it was set on (data). */
    data class ReminderMeta(
        @SerializedName("timezone") val timeZone: String? = null,
        @SerializedName("ref") val ref: Ref? = null,
        @SerializedName("data") val metadata: Metadata? = null
    )

    /**
     * What the reminder is attached to: the kind of item (type) and its id, which arrives as
     * typeId and is held in typdId.
     */
    data class Ref(
        @SerializedName("type") val type: String? = null,
        @SerializedName("typeId") val typdId: String? = null
    )

    /**
     * The message read from meta.data: its text and type, sender, conversation type and id, and
     * its createdAt and modifiedAt times, which stay null when absent, unlike the reminder's own
     * dates.
     */
    data class Metadata(
        @SerializedName("msg") val msg: String? = null,
        @SerializedName("msgType") val msgType: String? = null,
        @SerializedName("senderId") val senderId: String? = null,
        @SerializedName("convType") val convType: String? = null,
        @SerializedName("id") val id: String? = null,
        @SerializedName("createdAt") val createdDate: Long? = null,
        @SerializedName("modifiedAt") val modifiedDate: Long? = null
    )
}
