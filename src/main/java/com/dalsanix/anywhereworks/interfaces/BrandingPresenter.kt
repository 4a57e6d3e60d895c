/*
 * Declares the login-screen actions its presenter handles: password and Google sign-in, password
 * reset, support, terms, sign-up and activity results.
 */
package com.dalsanix.anywhereworks.interfaces

import android.content.Intent

/**
 * What the older login screen asks of its presenter.
 */
interface BrandingPresenter {
    fun onStart()
    fun handleActivityResult(data: Intent?, requestCode: Int, resultCode: Int)
    fun login(email: String, password: String, isSecondaryDomain: Boolean, brandId: String)
    fun forgotPassword(email: String)
    fun contactSupport(email: String)
    fun openTermsAndPrivacy()
    fun signInWithGoogle()
    fun openSignUp()
}
