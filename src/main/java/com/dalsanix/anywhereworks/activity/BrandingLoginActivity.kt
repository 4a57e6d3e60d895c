/*
 * Runs the branded login screen. It inflates the layout, saves the push token, bolds the tail of
 * the help and terms lines, and sends every user action to BrandingLoginPresenterImpl, while
 * acting as the BrandingView that the presenter calls back for dialogs and toasts. Email login
 * reaches validateAndLogin from either the login button or the keyboard's done key. A Google login
 * is guarded by clickInProgress. Unless the "credential_manager_fallback_enabled" preference is
 * true, onClick, onPause and onResume also share the fallbackPending and fallbackResumed flags to
 * decide whether the presenter's login job is cancelled.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import app.ui.contract.DialogView
import views.BrandingView
import databinding.ActivityBrandingLoginBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.listeners.ActivityClickListener
import app.listeners.ActivityDispatchClickListener
import app.listeners.ActivityNavigationClickListener
import app.listeners.BrandingLoginEditorListener
import presenters.BrandingLoginPresenterImpl
import app.util2.PreferenceStore

class BrandingLoginActivity : AppCompatActivity(), View.OnClickListener, BrandingView {

    private lateinit var binding: ActivityBrandingLoginBinding
    /**
     * Set true on an accepted Google click and read only there. Only clearClickInProgress sets it
     * back, so further Google taps are ignored until that is called.
     */
    private var clickInProgress = false
    private var fallbackResumed = false
    private var fallbackPending = false
    private lateinit var preferences: SharedPreferences
    private val requestCode = 1004
    /**
     * Holds the last reset coroutine so that a new Google click cancels the previous one before
     * launching another.
     */
    private var fallbackJob: Job? = null
    fun clearClickInProgress() { clickInProgress = false }
    fun clearFallbackPending() { fallbackPending = false }
    private var dialog: Dialog? = null
    override fun setDialog(dialog: Dialog?) { this.dialog = dialog }
    override fun getDialog2(): Dialog? = dialog
    private lateinit var presenter: BrandingLoginPresenterImpl

    /**
     * Returns true only for IME_ACTION_DONE, which consumes that action; any other action id
     * returns false and is left to the system. The email is trimmed, but the password is passed
     * exactly as typed.
     */
    fun onPasswordEditorAction(actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            presenter.validateAndLogin(binding.emailInput.text.toString().trim(), binding.passwordInput.text.toString())
            return true
        }
        return false
    }
    fun onEmailTextChanged() {
        presenter.openForgotPassword(binding.emailInput.text.toString())
    }
    fun onEmailEntered() {
        presenter.callHelpLine(binding.emailInput.text.toString().trim())
    }
    fun onRetryRequested() {
        presenter.openTermsAndConditions()
    }

    override fun createDialog(pContext: Context, message: String): Dialog {
        return DialogView.DialogViewHelper.showProgressDialog(this, message, pContext)
    }

    override fun dismissDialog(pContext: Context, pShouldAllowBackPress: Boolean) {
        DialogView.DialogViewHelper.dismissDialog(this, false, pContext)
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        DialogView.DialogViewHelper.showToast(pToastValue, pContext)
    }

    /**
     * The parameter requestCode shadows the field of the same name, which is why the check below
     * has to read this.requestCode (1004).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both fields are cleared only when the result carries requestCode 1004; other results
        // leave them as typed. A Google sign-in result goes on to the login.
        if (requestCode == this.requestCode) {
            binding.emailInput.setText("")
            binding.passwordInput.setText("")
            presenter.handleGoogleSignInResult(data)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            binding.loginButton.id -> {
                presenter.validateAndLogin(binding.emailInput.text.toString().trim(), binding.passwordInput.text.toString())
            }
            binding.googleButton.id -> {
                // The first tap sets clickInProgress before calling googleLogin. The fallback
                // flags are armed only when the preference is false, which is also its default
                // when the key is absent.
                if (!clickInProgress) {
                    clickInProgress = true
                    presenter.googleLogin()
                    if (!preferences.getBoolean("credential_manager_fallback_enabled", false)) {
                        fallbackPending = true
                        fallbackResumed = false
                        // Cancelling the earlier job first means at most one
                        // ResetGoogleSignInCoroutine launched from here is running at a time.
                        fallbackJob?.cancel()
                        fallbackJob = CoroutineScope(Dispatchers.Main).launch { ResetGoogleSignInCoroutine(this@BrandingLoginActivity).run() }
                    }
                    CoroutineScope(Dispatchers.Main).launch { PreventMultipleClicksCoroutine(this@BrandingLoginActivity).run() }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBrandingLoginBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        preferences = PreferenceStore(this).getSharedPreference()
        binding.loginButton.setOnClickListener(this)
        binding.googleButton.setOnClickListener(this)
        // The token is saved under "firebase_token" only on success. A failed task returns early
        // and leaves any previously stored token as it was.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
            if (!task.isSuccessful) {
                task.exception
                return@addOnCompleteListener
            }
            val token: String? = task.result
            preferences.edit().putString("firebase_token", token).apply()
        }

        val builder: SpannableStringBuilder = SpannableStringBuilder().apply {
            append("Need help? ")
            append("Call Us")
            // The span covers the last 7 characters, the length of "Call Us". "Need help? " is 11
            // characters and the total is 18, so indices 11 to 18 are bold.
            setSpan(
                StyleSpan(Typeface.BOLD),
                length - 7, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.helpText.text = builder
        val termsBuilder = SpannableStringBuilder()
        termsBuilder.append("By logging in you agree to ")
        termsBuilder.append("Terms & Privacy")
        // Same scheme: "By logging in you agree to " is 27 characters and "Terms & Privacy" is 15,
        // so 27 to 42 is bold. Changing either text means changing the offset as well.
        termsBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            termsBuilder.length - 15, termsBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.termsText.text = termsBuilder

        presenter = BrandingLoginPresenterImpl(this, this)

        //STEP 1: Logging in from the keyboard's done action

        binding.passwordInput.setOnEditorActionListener(BrandingLoginEditorListener(this))

        //STEP 2: Showing forgot password

        binding.forgotPasswordText.setOnClickListener(ActivityNavigationClickListener(this, 3))

        //STEP 3: Opening help line dialog

        binding.helpText.setOnClickListener(ActivityDispatchClickListener(this, 3))

        //STEP 4: Opening common webview activities

        binding.termsText.setOnClickListener(ActivityClickListener(this, 1))

        // Runs once per creation, before onStart's checkLoggedOut, which repeats on every start.
        presenter.quickLoginWithGoogle()
    }

    override fun onPause() {
        super.onPause()

        // If Google sign-in was started but the activity was not resumed shortly after pausing
        if (!preferences.getBoolean("credential_manager_fallback_enabled", false)) {
            // The check waits 200 ms so that an onResume arriving within that window can set
            // fallbackResumed first. For example, a pause and resume 150 ms apart skip the cancel,
            // while staying paused past 200 ms cancels the presenter's login job and clears
            // fallbackPending.
            CoroutineScope(Dispatchers.Main).launch {
                delay(200)
                if (fallbackPending && !fallbackResumed) {
                    presenter.cancelLoginJob()
                    fallbackPending = false
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!preferences.getBoolean("credential_manager_fallback_enabled", false)) {
            // Marks a resume only while a Google attempt is pending. The flag then stays true
            // until the next Google click resets it.
            if (fallbackPending) {
                fallbackResumed = true
            }
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.checkLoggedOut()
    }
}
