package com.dalsanix.anywhereworks.presenter

import android.app.Activity
import android.content.Intent
import android.util.Patterns
import com.dalsanix.anywhereworks.activity.OnBoardingActivity
import com.dalsanix.anywhereworks.interfaces.SignUpView
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInClient

/**
 * Presenter of the older sign-up screen. A valid email and password, or a Google account, is
 * handed to OnBoardingActivity, which creates the space and signs the user in; it reads "email",
 * "type" ("email" or "google") and "password" or, for Google, "g_token".
 */
class SignUpPresenterImpl(
    private val activity: Activity,
    private val view: SignUpView,
    private val googleSignInClient: GoogleSignInClient?
) {

    fun signUp(email: String, password: String) {
        when {
            email.isEmpty() -> view.showToast("Please enter an email ID")
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> view.showToast("Invalid Email")
            password.isEmpty() -> view.showToast("Please enter a password")
            !view.isNetworkAvailable() -> view.showToast("There is no internet connection")
            else -> {
                val intent = Intent(activity, OnBoardingActivity::class.java)
                intent.putExtra("email", email)
                intent.putExtra("password", password)
                intent.putExtra("type", "email")
                view.openIntent(intent)
            }
        }
    }

    /**
     * The result of the Google sign-in screen: the account's email and id token go on to
     * onboarding. A cancelled or failed sign-in shows a toast and signs the client out again, so
     * the account picker shows the next time.
     */
    fun handleGoogleSignInResult(data: Intent?) {
        val result = if (data != null) Auth.GoogleSignInApi.getSignInResultFromIntent(data) else null
        val account = if (result != null && result.isSuccess) result.signInAccount else null
        val email = account?.email
        if (account == null || email.isNullOrEmpty()) {
            view.showToast("Google sign up failed")
            googleSignInClient?.signOut()
            return
        }
        val intent = Intent(activity, OnBoardingActivity::class.java)
        intent.putExtra("email", email)
        intent.putExtra("g_token", account.idToken ?: "")
        intent.putExtra("type", "google")
        view.openIntent(intent)
    }
}
