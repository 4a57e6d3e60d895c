/*
 * Suspends for one second, then calls clearClickInProgress on the login activity.
 */
package com.dalsanix.anywhereworks.activity

import kotlinx.coroutines.delay

class PreventMultipleClicksCoroutine(
    private val activity: BrandingLoginActivity
) {
    suspend fun run() {
        delay(1000L)
        activity.clearClickInProgress()
    }
}
