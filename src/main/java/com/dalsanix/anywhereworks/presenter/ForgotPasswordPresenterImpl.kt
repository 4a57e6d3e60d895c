package com.dalsanix.anywhereworks.presenter

import android.app.Activity
import com.dalsanix.anywhereworks.interfaces.ForgotPasswordPresenter
import com.dalsanix.anywhereworks.interfaces.ForgotPasswordView
import presenters.BrandingForgotPasswordPresenter

/**
 * Presenter of the older forgot-password screen: the reset request is the current
 * BrandingForgotPasswordPresenter's, reached through a LoginViewBridge over the screen.
 */
class ForgotPasswordPresenterImpl(activity: Activity, view: ForgotPasswordView) : ForgotPasswordPresenter {

    private val presenter = BrandingForgotPasswordPresenter(activity, LoginViewBridge(activity, view))

    override fun resetPassword(email: String) = presenter.submitForgotPassword(email)

    /** Back to the login screen: this one closes. */
    override fun goToLogin() = presenter.closeWithSuccess()
}
