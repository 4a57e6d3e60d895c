/*
 * Suspends for 1.5 seconds, then calls clearFallbackPending on the login activity.
 */
package com.dalsanix.anywhereworks.activity

import kotlinx.coroutines.delay

class ResetGoogleSignInCoroutine(
    private val activity: BrandingLoginActivity
) {
    suspend fun run() {
        delay(1500L)
        activity.clearFallbackPending()
    }
}
