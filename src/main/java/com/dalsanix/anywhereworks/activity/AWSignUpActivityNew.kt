/*
 * Runs the sign-up screen. onCreate caches the views, builds a Google sign-in client that requests
 * the email, and passes it with the activity to SignUpPresenterImpl. Email sign-up sends the
 * trimmed field text to the presenter. Google sign-up checks connectivity, launches the client's
 * sign-in intent under request code 1003, and onActivityResult hands only that request's data to
 * handleGoogleSignInResult. The presenter drives the screen through SignUpView:
 * showSigningUpDialog creates the dialog that dismissDialog later closes, so the first must run
 * before the second.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.answerconnect.mobile.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.interfaces.SignUpView
import com.dalsanix.anywhereworks.presenter.SignUpPresenterImpl
import app.util2.PreferenceStore
import app.util2.ChatUtils
import app.util2.CallDialogs
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

class AWSignUpActivityNew : Activity(), SignUpView {
    private val tag = AWSignUpActivityNew::class.java.simpleName
    private lateinit var mUserEmailET: LatoEditText
    private lateinit var mPasswordET: LatoEditText
    private lateinit var mSignUpBT: TextView
    private lateinit var mGoogleSignUpBT: LinearLayout
    private lateinit var mEmailIndicator: LatoTextView
    private lateinit var mPasswordIndicator: LatoTextView
    private lateinit var mSigninBT: LinearLayout
    private lateinit var mSignUpPresenter: SignUpPresenterImpl
    /**
     * Tags the Google sign-in launch so onActivityResult can recognise its result.
     */
    private val requestCode = 1003
    private lateinit var googleSignInOptions: GoogleSignInOptions
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Assigned only in showSigningUpDialog; dismissDialog reads it, so dismissing before showing
     * throws on lateinit access.
     */
    private lateinit var mDialog: Dialog
    override fun dismissDialog() {
        if (mDialog.isShowing) mDialog.dismiss()
    }

    override fun showToast(message: String) {
        CallDialogs.showToast(this, message)
    }

    /**
     * activeNetworkInfo is null when there is no active network, so this returns true only when a
     * network exists and reports itself connected.
     */
    override fun isNetworkAvailable(): Boolean {

        var isNetworkAvailable = false
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected)
            isNetworkAvailable = true

        return isNetworkAvailable
    }

    /**
     * Only the exact string "Email" selects the email branch; any other value updates the password
     * field. Each branch acts once, while its indicator is still hidden.
     */
    fun highlightField(view: String) {
        if (view == "Email") {
            if (mEmailIndicator.visibility != View.VISIBLE) {
                mUserEmailET.background = getDrawable(R.drawable.aw_email_pwd_active_bg)
                mUserEmailET.hint = ""
                mEmailIndicator.visibility = View.VISIBLE
            }
        } else {
            if (mPasswordIndicator.visibility != View.VISIBLE) {
                mPasswordET.background = getDrawable(R.drawable.aw_email_pwd_active_bg)
                mPasswordET.hint = ""
                mPasswordIndicator.visibility = View.VISIBLE
            }
        }
    }

    /**
     * mGoogleSignInClient is set in onCreate, so this must not run before onCreate.
     */
    fun startGoogleSignIn() {
        val signInIntent: Intent = mGoogleSignInClient!!.signInIntent
        "GOOGLE SIGN IN RESULT $signInIntent".apply {

        }
        startActivityForResult(signInIntent, requestCode)
    }

    override fun openIntent(intent: Intent) {
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Compares the incoming code with the field of the same name (1003); results for other
        // request codes are ignored.
        if (requestCode == this.requestCode) {
            mSignUpPresenter.handleGoogleSignInResult(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        mUserEmailET = findViewById(R.id.username)
        mPasswordET = findViewById(R.id.password)
        mSignUpBT = findViewById(R.id.signup_btn)
        mGoogleSignUpBT = findViewById(R.id.google_sign_up)
        mEmailIndicator = findViewById(R.id.email_indicator)
        mPasswordIndicator = findViewById(R.id.password_indicator)
        mSigninBT = findViewById(R.id.signin_btn)
        val preferenceHelper = PreferenceStore(this)
        googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions)
        ChatUtils()
        // The presenter receives the same client whose intent startGoogleSignIn launches.
        mSignUpPresenter = SignUpPresenterImpl(this, this, mGoogleSignInClient)
        // Going to sign in finishes this screen rather than starting a new one, and overrides the
        // transition with a slide animation.
        mSigninBT.setOnClickListener {
            this@AWSignUpActivityNew.finish()
            this@AWSignUpActivityNew.overridePendingTransition(
                R.anim.push_in_from_left_slowly,
                R.anim.push_out_right_copy
            )
        }
        // Both values are trimmed, so a field holding only spaces reaches the presenter as an
        // empty string.
        mSignUpBT.setOnClickListener {
            mSignUpPresenter.signUp(
                mUserEmailET.text.toString().trim(),
                mPasswordET.text.toString().trim()
            )
        }
        // When offline, Google sign-up shows a toast and never launches the sign-in intent.
        mGoogleSignUpBT.setOnClickListener {
            if (isNetworkAvailable()) {
                startGoogleSignIn()
            } else {
                CallDialogs.showToast(this, "There is no internet connection")
            }

        }
        mUserEmailET.apply {
            onFocusChangeListener = SignUpFocusListener(SignUpFocusListener.SIGN_UP_EMAIL, this@AWSignUpActivityNew)
        }
        mPasswordET.apply {
            onFocusChangeListener = SignUpFocusListener(SignUpFocusListener.SIGN_UP_PASSWORD, this@AWSignUpActivityNew)
        }
    }

    override fun showSigningUpDialog() {
        mDialog = CallDialogs.showMessageDialog(this, "Signing up...")
    }

}
