package com.dalsanix.anywhereworks.interfaces

/**
 * What the older forgot-password screen asks of its presenter.
 */
interface ForgotPasswordPresenter {
    fun resetPassword(email: String)
    fun goToLogin()
}
