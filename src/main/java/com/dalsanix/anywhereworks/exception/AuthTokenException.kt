package com.dalsanix.anywhereworks.exception

/**
 * Thrown when a login gets no usable auth token; the message carries the serialized breadcrumb
 * so the error report includes it.
 */
class AuthTokenException(message: String) : Exception(message)
