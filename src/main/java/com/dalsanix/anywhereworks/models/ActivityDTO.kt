package com.dalsanix.anywhereworks.models

/**
 * The customer-activities response read by Gson in UserActivityFragment. activities is null when
 * the response has none.
 */
data class ActivityDTO(
    val activities: List<Activity>?
)
