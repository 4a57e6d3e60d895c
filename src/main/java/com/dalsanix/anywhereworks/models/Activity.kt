/*
 * Holds one activity record tied to an interaction, with appointment times, content and staff
 * fields, as an immutable value.
 */
package com.dalsanix.anywhereworks.models

/**
 * No property is nullable and none has a default, so every one must be passed; the Any-typed ones
 * accept any non-null value.
 */
data class Activity(
    val accountNumber: Any,
    val actionType: String,
    val appointmentEndTime: String,
    val appointmentStartTime: String,
    val appointment_id: String,
    val content: String,
    val createdAt: Long,
    val duration: Any,
    val ended: String,
    val fromNumber: Any,
    val id: String,
    val interaction_id: String,
    val isRecurring: Boolean,
    val mentionedContactIds: Any,
    val rRule: Any,
    val savedDate: Long,
    val serviceName: Any,
    val staffContent: Any,
    val staffName: Any,
    val toNumber: Any
)
