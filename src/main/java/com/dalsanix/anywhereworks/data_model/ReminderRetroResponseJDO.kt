package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/** The reminder API's answer for one reminder: {"ok": true, "data": {"reminder": {...}}}. */
data class ReminderRetroResponseJDO(
    @SerializedName("ok") val ok: Boolean = false,
    @SerializedName("data") val reminderData: ReminderData? = null
) {
    data class ReminderData(
        @SerializedName("reminder") val reminderJDO: ReminderJDO? = null
    )
}
