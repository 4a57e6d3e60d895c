package com.dalsanix.anywhereworks.presenter

import android.app.Activity
import android.content.Intent
import com.dalsanix.anywhereworks.activity.AWSignUpActivityNew
import com.dalsanix.anywhereworks.interfaces.BrandingPresenter
import com.dalsanix.anywhereworks.interfaces.LoginView
import presenters.BrandingLoginPresenterImpl

/**
 * Presenter of the older login screen. The login itself (email and password, Google sign-in,
 * help line, terms, forgot password) is the current BrandingLoginPresenterImpl's, reached through
 * a LoginViewBridge over the screen.
 */
class LoginPresenterImpl(private val activity: Activity, private val view: LoginView) : BrandingPresenter {

    private val presenter = BrandingLoginPresenterImpl(LoginViewBridge(activity, view), activity)

    override fun onStart() = presenter.checkLoggedOut()

    /**
     * Only the Google sign-in request (1004) is the presenter's: when it comes back without a
     * result, any progress shown for it is taken down.
     */
    override fun handleActivityResult(data: Intent?, requestCode: Int, resultCode: Int) {
        if (requestCode == GOOGLE_SIGN_IN_REQUEST && resultCode != Activity.RESULT_OK) {
            view.toggleProgress(false, activity)
        }
    }

    override fun login(email: String, password: String, isSecondaryDomain: Boolean, brandId: String) =
        presenter.validateAndLogin(email.trim(), password)

    override fun forgotPassword(email: String) = presenter.openForgotPassword(email)

    override fun contactSupport(email: String) = presenter.callHelpLine(email.trim())

    override fun openTermsAndPrivacy() = presenter.openTermsAndConditions()

    override fun signInWithGoogle() = presenter.googleLogin()

    override fun openSignUp() {
        activity.startActivity(Intent(activity, AWSignUpActivityNew::class.java))
    }

    private companion object {
        const val GOOGLE_SIGN_IN_REQUEST = 1004
    }
}
