package com.dalsanix.anywhereworks.interfaces

import android.content.Intent

/**
 * View side of the older sign-up screen.
 */
interface SignUpView {
    fun showSigningUpDialog()
    fun dismissDialog()
    fun showToast(message: String)
    fun isNetworkAvailable(): Boolean
    fun openIntent(intent: Intent)
}
