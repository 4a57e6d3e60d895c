/*
 * Runs a login screen's sign-in flows: email and password checks, Google sign-in, a
 * create-password dialog and the hand-off after login. Every login path ends in startLogin, which
 * launches LoginCoroutine on the presenter's main-thread scope. Google sign-in races Credential
 * Manager against the classic GoogleSignIn screen. The loginJob and googleLoginStarted fields make
 * sure only one of them starts a login. The companion object holds steps that take the presenter
 * as an argument. authenticateUser checks the account and stores user, module and role
 * preferences; onLoginComplete and navigateAfterLogin read those preferences back. The dialog's
 * lateinit views exist only after showPasswordDialog has bound them, so the validators must run
 * after it.
 */
package presenters

import app.feedtype.ChatSession

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetCustomCredentialOption
import androidx.credentials.exceptions.GetCredentialException

import app.api.ApiRequests
import app.api.ApiRequests2

import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.BrandingResetPasswordActivityNew
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.activity.SyncActivity
import com.dalsanix.anywhereworks.activity.TermsAndConditionActivity
import com.dalsanix.anywhereworks.activity.TourActivity
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.exception.AuthTokenException
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.`object`.ContactCollection
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.FullAuthToken
import com.dalsanix.anywhereworks.`object`.ModuleJDO
import com.dalsanix.anywhereworks.service.InitialSyncService
import com.dalsanix.voiceclientsdk.BusinessLineManager
import com.dalsanix.voiceclientsdk.jdos.LoginSessionParams
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView

import io.sentry.Breadcrumb
import io.sentry.SentryLevel
import io.sentry.protocol.Message

import java.io.IOException
import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import chat.support.model.ChatUser

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import app.interaction.CollabParser
import app.interaction.ContactParser

import app.util2.AnalyticsTracker
import app.util2.AuthManager
import app.util2.EncryptedPrefsProvider
import app.util2.SentryReporting
import app.util2.ModuleStore
import app.media.NetworkUtils
import app.util2.ChatSupportClient
import app.util2.RemoteConfigSync
import app.util2.PreferenceStore
import app.util2.AnalyticsHelper
import app.util2.ChatUtils
import app.util2.DelegatingCallback

import views.BrandingView

/**
 * Holds the hosting Activity and its BrandingView; every alert and progress change goes through
 * view, and every screen change goes through activity.
 */
class BrandingLoginPresenterImpl(
    pBrandingView: BrandingView,
    pContext: Activity
) {

    val activity: Activity = pContext

    val view: BrandingView = pBrandingView

    private val logTag: String = "LoginPresenterImpl"

    /**
     * Used only by googleLogin to refuse to start when there is no network.
     */
    private var connectivityHelper: NetworkUtils = NetworkUtils()

    /**
     * The request code that googleAccountSignIn passes to startActivityForResult; the result
     * returned with it is what handleGoogleSignInResult takes.
     */
    val requestCode = 1004

    /**
     * Wraps the user preferences; saveValue takes the value first and the key second, as in
     * saveValue(lRole, "user_role").
     */
    val sessionManager = PreferenceStore(activity)

    /**
     * Encrypted settings; every Google flow reads the server client id from it under the key
     * "sever_client_id", spelled that way, so a writer must use the same key.
     */
    val configPreferences = EncryptedPrefsProvider(activity).getEncryptedPreferences()

    /**
     * The preferences that storeUserDetails fills; onLoginComplete and navigateAfterLogin read the
     * user fields back from them.
     */
    var userPreferences = sessionManager.getPreferences()

    /**
     * Main-dispatcher scope for login runs and dialog submission, so that work starts on the UI
     * thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * How long, in milliseconds, the classic Google screen waits before opening, giving Credential
     * Manager a chance to return first (1500 ms).
     */
    val delayMillis = 1500L

    /**
     * Analytics helper: logs the help-line and forgot-password events and restarts the session in
     * onLoginComplete.
     */
    private val dataCleaner = AnalyticsHelper(activity)

    /**
     * The delayed classic sign-in job from googleAccountSignIn; a credential that arrives first or
     * cancelLoginJob cancels it.
     */
    private var loginJob: Job? = null

    /** Set, on the main thread, by the first Google login of a googleLogin call; a later one is ignored. */
    private var googleLoginStarted = false

    /**
     * Read once, at construction, from ChatUtils; it is dialled by callHelpLine and decides
     * isDefaultBrand.
     */
    private var helpLineNumber: String = ChatUtils(activity).getHelpLineNumber(activity)

    /**
     * True when the help line equals the default_help_line_number resource; then analytics events
     * carry default_brand_id, otherwise default_brand_id_us.
     */
    private var isDefaultBrand = activity.getString(R.string.default_help_line_number) == helpLineNumber

    /**
     * These dialog views are assigned only in showPasswordDialog; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mPasswordTV: TextInputEditText
    private lateinit var mConfirmPasswordTV: TextInputEditText
    private lateinit var mValidateLengthTV: MaterialTextView
    private lateinit var mValidatePasswordTV: MaterialTextView
    private lateinit var mPasswordLayout: TextInputLayout
    private lateinit var mConfirmPasswordLayout: TextInputLayout
    private lateinit var mAddPasswordButton: Button
    /**
     * Becomes true on the first focus change of the confirm field; until then a password mismatch
     * is never shown.
     */
    private var confirmTouched: Boolean = false
    private lateinit var mPasswordNotMatchTV: MaterialTextView

    init {
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail() // Specify you want the email address
            .build()
    }

    /**
     * Google logins pass empty email and password and a non-empty idToken; password logins pass an
     * empty idToken. The launched coroutine is not kept in loginJob, so cancelLoginJob does not
     * stop it.
     */
    private fun startLogin(email: String, password: String, idToken: String, isGoogle: Boolean) {
        // LoginCoroutine signs in and goes on: a new password, two-step verification, or home.
        coroutineScope.launch {
            LoginCoroutine(this@BrandingLoginPresenterImpl, isGoogle, email, password, idToken)()
        }
    }

    /** The classic Google sign-in screen's result (request 1004): signs in with its id token. */
    fun handleGoogleSignInResult(data: Intent?) {
        // signInAccount is null when the classic sign-in failed or was dismissed; returning before
        // the flag is set leaves a later credential free to log in.
        val account = Auth.GoogleSignInApi.getSignInResultFromIntent(data).signInAccount ?: return
        if (googleLoginStarted) return
        googleLoginStarted = true
        // A missing id token is passed on as an empty string.
        startLogin("", "", account.idToken ?: "", true)
    }

    /**
     * Checks run in order, and the first failure shows its alert and stops. For example, an email
     * of "  " trims to "" and gives "Please enter an email ID". The password is not trimmed, so "
     * " passes the empty check.
     */
    fun validateAndLogin(pEmail: String, password: String) {

        if (pEmail.trim() == "") {

            view.showAlert(activity, "Please enter an email ID")

        } else if (!ChatUtils.isValidEmail(pEmail)) {

            view.showAlert(activity, "Invalid Email")

        } else if (password == "") {

            view.showAlert(activity, "Please enter a password")

        } else {

            // activeNetworkInfo is null when no network is active; that case and a network that is
            // not connected both count as offline.
            val connectivityManager =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo

            val isConnected: Boolean = networkInfo != null && networkInfo.isConnected
            if (!isConnected) {
                view.showAlert(activity, "There is no internet connection")
            } else {
                startLogin(pEmail, password, "", false)
            }
        }
    }

    fun checkLoggedOut() {

        userPreferences.getBoolean("user_logged_out", false)

    }

    /**
     * Offers only Google accounts already authorised for this app (filterByAuthorizedAccounts
     * true), with a fresh random nonce on each call. It neither uses nor sets googleLoginStarted,
     * so it stands outside the race in googleLogin. Failures are only printed.
     */
    fun quickLoginWithGoogle() {

        try {
            val serverClientId = configPreferences.getString("sever_client_id", "").toString()
            val googleIdOption: GetGoogleIdOption = GetGoogleIdOption.Builder()
                .setServerClientId(serverClientId)
                .setFilterByAuthorizedAccounts(true)
                .setNonce(UUID.randomUUID().toString())
                .build()

            val request: GetCredentialRequest = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

            // A new scope on the IO dispatcher; handleGoogleCredential therefore runs off the main
            // thread, but startLogin still moves the login itself onto the main scope.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    logTag
                    val credentialManager = CredentialManager.create(activity)
                    val result: GetCredentialResponse = credentialManager.getCredential(activity, request)
                    logTag
                    result
                    handleGoogleCredential(result)
                } catch (e: GetCredentialException) {
                    logTag
                    e.toString()
                    e.printStackTrace()

                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()

        }

    }

    /**
     * Opens the terms screen with a slide-in transition, entering resource first and exiting
     * resource second.
     */
    fun openTermsAndConditions() {
        val intent = Intent(activity, TermsAndConditionActivity::class.java)
        activity.startActivity(intent)
        activity.overridePendingTransition(
            R.anim.anim_rightslide,
            R.anim.anim_leftslide
        )
    }

    /**
     * Logs the "Help Line" event only when an email was given; the dialer opens either way. For
     * example, with the default help line the event carries default_brand_id.
     */
    fun callHelpLine(pEmail: String) {

        if ("" != pEmail) {
            val eventParams: MutableMap<String, String> = HashMap<String, String>()
            eventParams["Email"] = pEmail
            if (isDefaultBrand) {
               val  BrandId = activity.resources.getString(R.string.default_brand_id)
               eventParams["BrandId"] = BrandId
            } else {
                val  brandId = activity.resources.getString(R.string.default_brand_id_us)
                eventParams["BrandId"] = brandId
            }
            // Log an event
            dataCleaner.logEvent("Help Line", eventParams)
        }

        // ACTION_DIAL fills the number into the dialer without placing the call, so no call
        // permission is needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$helpLineNumber"))
        activity.startActivity(intent)

    }

    /**
     * Stops the classic sign-in only while it is still in its delay; once the sign-in screen has
     * been started, cancelling does not close it.
     */
    fun cancelLoginJob() {

        loginJob?.cancel()

    }

    /**
     * Same pattern as callHelpLine: the "Forget Password" event is logged only for a non-empty
     * email, and then the reset-password screen opens.
     */
    fun openForgotPassword(s1: String) {
        if ("" != s1) {
            val eventParams = HashMap<String, String>()
            eventParams["Email"] = s1
            if (isDefaultBrand) {
                val  forgetBrandId = activity.resources.getString(R.string.default_brand_id)

                eventParams["BrandId"] = forgetBrandId
            } else {
                val  forgetBrandId = activity.resources.getString(R.string.default_brand_id_us)

                eventParams["BrandId"] = forgetBrandId
            }
            // Log an event
            dataCleaner.logEvent("Forget Password", eventParams)
        }

        val intent = Intent(activity, BrandingResetPasswordActivityNew::class.java)
        activity.startActivity(intent)
        activity.overridePendingTransition(
            R.anim.anim_rightslide,
            R.anim.anim_leftslide
        )

    }

    fun googleLogin() {
        // The fallback flag skips Credential Manager and launches the classic flow at once.
        // Otherwise the two flows race. The classic flow waits delayMillis, and a credential
        // arriving first cancels it. Cancelling only stops it while it is still waiting; a
        // credential that arrives later starts a login only if the classic sign-in has not started
        // one, and a classic result after it is ignored. A null result (user dismissal or any
        // error) lets the classic flow go ahead.
        if (connectivityHelper.isNetworkAvailable(activity)) {
            // Cleared on every attempt so that the new one can start a login even if an earlier
            // attempt already did.
            googleLoginStarted = false

            try {
                // When true, Credential Manager is never asked and the classic screen opens
                // without the delay.
                if (userPreferences.getBoolean("credential_manager_fallback_enabled", false))
                {
                    loginJob = googleAccountSignIn(false)
                } else {
                    // Unlike quickLoginWithGoogle, all Google accounts on the device are offered
                    // here (filterByAuthorizedAccounts false).
                    val serverClientId = configPreferences.getString("sever_client_id", "").toString()
                    val googleIdOption: GetGoogleIdOption = GetGoogleIdOption.Builder()
                        .setServerClientId(serverClientId)
                        .setFilterByAuthorizedAccounts(false)
                        .setNonce(UUID.randomUUID().toString())
                        .build()
                    // The delayed classic job is started before the credential request, so its
                    // delay is already running while Credential Manager works.
                    loginJob = googleAccountSignIn(true)
                    CoroutineScope(Dispatchers.IO).launch {
                        val result = requestGoogleCredential(googleIdOption)
                        logTag
                        result
                        result?.let { result ->
                            val first = withContext(Dispatchers.Main) {
                                loginJob?.cancel()
                                // also returns the old value and then sets the flag, so first is
                                // true only if no login had started. For example, the flag false
                                // gives first true and the flag now true; a classic result
                                // arriving after this returns early.
                                !googleLoginStarted.also { googleLoginStarted = true }
                            }
                            if (first) {
                                handleGoogleCredential(result)
                            }
                        }
                    }
                }

            } catch (exception: Exception) {
                exception.printStackTrace()
            }

        } else {
            view.showAlert(activity, "There is no internet connection")
        }
    }

    // Classic Google sign-in; cancelled through loginJob once Credential Manager returns a credential
    private fun googleAccountSignIn(waitForCredentialManager: Boolean): Job {
        // The delay is the only suspension point, so cancelling works only during it; with
        // waitForCredentialManager false the screen opens at once. requestIdToken asks for an id
        // token for the server client id, which handleGoogleSignInResult then reads.
        return CoroutineScope(Dispatchers.Main).launch {
            if (waitForCredentialManager) {
                delay(delayMillis)
            }
            val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(configPreferences.getString("sever_client_id", "").toString())
                .requestEmail()
                .build()
            activity.startActivityForResult(GoogleSignIn.getClient(activity, signInOptions).signInIntent, requestCode)
        }
    }

    @SuppressLint("SuspiciousIndentation")
    suspend fun requestGoogleCredential(googleIdOption: GetCustomCredentialOption): GetCredentialResponse? {
        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        return try {
            CredentialManager.create(activity).getCredential(activity, request)
        } catch (e: Exception) {
            logTag
            e.toString()
            e.printStackTrace()
            null
        }
    }

    /**
     * Only a custom credential of the Google ID token type leads to a login; any other credential
     * is ignored without a message.
     */
    fun handleGoogleCredential(result: GetCredentialResponse) {
        val credential = result.credential
        if (credential is CustomCredential) {
            if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                // Use googleIdTokenCredential and extract id to validate and
                // authenticate on your server.
                val googleIdTokenCredential =
                    GoogleIdTokenCredential.createFrom(credential.data)
                startLogin("", "", googleIdTokenCredential.idToken, true)
            }
        }
    }

    /**
     * Each call sends two reports: a Sentry event with one INFO breadcrumb holding the text and
     * the social-login flag, and then an AuthTokenException whose message is that breadcrumb
     * serialised by Jackson. The exception is thrown and caught on the spot only to pass it to
     * reportException.
     */
    private fun reportAuthError(s1: String, z: Boolean) {
        val breadcrumb: Breadcrumb = Breadcrumb()
        breadcrumb.category = "Login Flow"
        breadcrumb.type = "Auth Token"
        breadcrumb.setData("is Social Login", z)
        breadcrumb.setData("Auth Token", s1)
        breadcrumb.level = SentryLevel.INFO


        val user: Message = Message()
        user.formatted = "Auth Token"
        SentryReporting.SentryEventBuilder.sendListEvent(arrayListOf(breadcrumb), user)

        try {
            throw AuthTokenException(ObjectMapper().writeValueAsString(breadcrumb))
        } catch (e: Exception) {
            SentryReporting.reportException(e)
        }
    }

    companion object {

        /**
         * Registered on the password field; every edit re-runs the full validation.
         */
        class LoginTextWatcher(val presenter: BrandingLoginPresenterImpl) : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                validatePasswords(presenter)
            }

        }

        /**
         * Same as LoginTextWatcher but registered on the confirm field, so edits there also
         * re-check the match.
         */
        private class LoginTextWatcherAlt(val presenter: BrandingLoginPresenterImpl) :  TextWatcher  {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                validatePasswords(presenter)
            }
        }

        /**
         * Set on the password field and does nothing; assigning it replaces any earlier focus
         * listener there.
         */
        class PasswordFocusListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
            }
        }

        /**
         * Set on the confirm field; any focus change, gained or lost, marks confirmTouched.
         */
        class GoogleSignInContinuation(val presenter: BrandingLoginPresenterImpl) : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                setConfirmTouched(presenter)
            }
        }

        /**
         * Carries the dialog, flag and email that the add-password button needs into
         * submitPasswordDialog.
         */
        class AddPasswordClickListener(
            val presenter: BrandingLoginPresenterImpl,
            val lDialog: Dialog,
            val shouldNavigate: Boolean,
            val pEmail: String
        ) : View.OnClickListener{
            override fun onClick(v: View?) {
                submitPasswordDialog(presenter, lDialog, shouldNavigate, pEmail)
            }
        }

        /**
         * z is passed as isGoogle together with an empty id token; submitPasswordDialog always
         * passes false.
         */
        fun loginWithCredentials(presenter: BrandingLoginPresenterImpl, s1: String, password: String, z: Boolean) {

            presenter.startLogin(s1,password,"",z)

        }

        /**
         * Writes under the same "user_role" key that authenticateUser fills from the role
         * response.
         */
        fun setUserRole(presenter: BrandingLoginPresenterImpl,s1: String) {

            presenter.sessionManager.saveValue(s1, "user_role")

        }

        private fun setConfirmTouched(presenter: BrandingLoginPresenterImpl) {
            presenter.confirmTouched = true
        }

        /**
         * A password passes with at least 6 characters and at least one digit and one letter.
         * Either way each hint gets a red or green style and an error or tick icon. For example,
         * "abc12" fails on length only, so the layout error stays and the button is hidden;
         * "abc123" matched in the confirm field shows the button. isDigit and isLetter accept any
         * Unicode digit or letter.
         */
        fun validatePasswords(presenter: BrandingLoginPresenterImpl) {
            val p1 = presenter.mPasswordTV.text.toString()
            val isLengthValid = p1.length >= 6
            if (!isLengthValid) {
                // setTextAppearance(int) exists only from API 23; on older devices only the icon
                // changes.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    presenter.mValidateLengthTV.setTextAppearance(R.style.TextStyle_Body2_Red_Color)
                }
                presenter.mValidateLengthTV.setCompoundDrawablesWithIntrinsicBounds(presenter.activity.getDrawable(R.drawable.ic_error), null, null, null)
                // A single-space error marks the layout as in error without showing any text under
                // it.
                presenter.mPasswordLayout.error = " "
            } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    presenter.mValidateLengthTV.setTextAppearance(R.style.TextStyle_Body2_Green_Color)
                }
                presenter.mValidateLengthTV.setCompoundDrawablesWithIntrinsicBounds(presenter.activity.getDrawable(R.drawable.ic_tick), null, null, null)
                presenter.mPasswordLayout.error = null
            }

            // At least 1 letter and 1 number
            val hasLettersNumber = p1.filter { it.isDigit() }.isNotEmpty() && p1.filter { it.isLetter() }.isNotEmpty()

            if (hasLettersNumber) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    presenter.mValidatePasswordTV.setTextAppearance(R.style.TextStyle_Body2_Green_Color)
                }
                presenter.mValidatePasswordTV.setCompoundDrawablesWithIntrinsicBounds(presenter.activity.getDrawable(R.drawable.ic_tick), null, null, null)
                // This second check would otherwise overwrite the length result, so the error is
                // derived again from both rules.
                presenter.mPasswordLayout.error = if (isLengthValid) null else " "
            } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    presenter.mValidatePasswordTV.setTextAppearance(R.style.TextStyle_Body2_Red_Color)
                }
                presenter.mValidatePasswordTV.setCompoundDrawablesWithIntrinsicBounds(presenter.activity.getDrawable(R.drawable.ic_error), null, null, null)
                presenter.mPasswordLayout.error = " "
            }

            val isPasswordValid: Boolean = isLengthValid && hasLettersNumber
            val isConfirmValid: Boolean

            // The match is checked only once the password itself is valid. A mismatch is shown
            // only after confirmTouched is set and while the confirm field has focus.
            isConfirmValid = if (isPasswordValid) {
                if (p1 != presenter.mConfirmPasswordTV.text.toString()) {
                    // "Both passwords must be same"
                    if (presenter.confirmTouched) {
                        if (presenter.mConfirmPasswordTV.hasFocus()) {
                            presenter.mConfirmPasswordLayout.error = " "
                            presenter.mPasswordNotMatchTV.visibility = View.VISIBLE
                        }
                    }
                    false
                } else {
                    presenter.mConfirmPasswordLayout.error = null
                    presenter.mPasswordNotMatchTV.visibility = View.GONE
                    true
                }
            } else {
                false
            }
            if (isPasswordValid && isConfirmValid) {
                presenter.mAddPasswordButton.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the dialog
                // does not shift as it toggles.
                presenter.mAddPasswordButton.visibility = View.INVISIBLE
            }
        }

        /**
         * The new password is read before the coroutine starts. The dialog is dismissed on the
         * main thread and a non-Google login runs with pEmail and that password.
         */
        private fun submitPasswordDialog(presenter: BrandingLoginPresenterImpl, lDialog: Dialog, shouldNavigate: Boolean, pEmail: String) {
            val connectivityManager =
                presenter.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo

            val isConnected: Boolean = networkInfo != null && networkInfo.isConnected
            if (!isConnected) {
                presenter.view.showAlert(presenter.activity, "There is no internet connection")
            } else {
                val newPassword = presenter.mPasswordTV.text.toString()
                presenter.coroutineScope.launch {
                    if (lDialog.isShowing) {
                        lDialog.dismiss()
                    }
                    loginWithCredentials(presenter, pEmail, newPassword, false)
                }
            }
        }

        /**
         * Builds a full-screen, non-cancellable dialog and binds the presenter's lateinit views to
         * it, so it must run before validation. requestWindowFeature must come before
         * setContentView, and findViewById only works after it. Each call rebinds the fields to
         * the new dialog's views.
         */
        fun showPasswordDialog(presenter: BrandingLoginPresenterImpl, z: Boolean, s1: String) {

            presenter.view.showProgress(presenter.activity, false)

            val dialog = Dialog(presenter.activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.fragment_claim_ownership_rule)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            // The transparent window background lets the layout's own background fill the
            // full-screen window.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            presenter.mPasswordTV = dialog.findViewById(R.id.inputPassword)
            presenter.mConfirmPasswordTV = dialog.findViewById(R.id.inputConfirmPassword)

            presenter.mValidateLengthTV = dialog.findViewById(R.id.lengthHint)
            presenter.mValidatePasswordTV = dialog.findViewById(R.id.passwordHint)
            presenter.mPasswordLayout = dialog.findViewById(R.id.inputPasswordLayout)
            presenter.mConfirmPasswordLayout = dialog.findViewById(R.id.confirmPasswordLayout)
            presenter.mAddPasswordButton = dialog.findViewById(R.id.addPasswordButton)
            presenter.mPasswordNotMatchTV = dialog.findViewById(R.id.passwordNotMatchHint)

            presenter.mPasswordTV.addTextChangedListener(LoginTextWatcher(presenter))

            presenter.mPasswordTV.onFocusChangeListener = PasswordFocusListener()

            presenter.mConfirmPasswordTV.addTextChangedListener(
                LoginTextWatcherAlt(presenter)
            )

            presenter.mConfirmPasswordTV.onFocusChangeListener = GoogleSignInContinuation(presenter)

            presenter.mAddPasswordButton.setOnClickListener (
                AddPasswordClickListener(presenter, dialog, z, s1)
            )

            dialog.show()
        }

        /**
         * Picks one of three screens. When the tour has not been shown, it opens TourActivity,
         * starts InitialSyncService and finishes this activity. When isSyncNeeded, it opens
         * PhoneNumberVerificationActivity and starts the service. Otherwise it opens SyncActivity
         * with should_start_service. In the last two cases this activity stays open.
         */
        fun navigateAfterLogin(presenter: BrandingLoginPresenterImpl, isSyncNeeded: Boolean) {

            presenter.view.showProgress(presenter.activity, false)

            // tour_shown comes from getAppPreferences, a separate store from the user preferences
            // cleared or filled at login.
            if (!presenter.sessionManager.getAppPreferences().getBoolean("tour_shown", false)) {
                val intent: Intent = Intent(presenter.activity, TourActivity::class.java).putExtra("fromSettings", false)
                presenter.activity.startActivity(intent)
                presenter.activity.overridePendingTransition(R.anim.anim_rightslide, R.anim.anim_leftslide)

                val intentService = Intent(presenter.activity, InitialSyncService::class.java)
                presenter.activity.startService(intentService)
                presenter.activity.finish()
            } else if (isSyncNeeded) {
                presenter.activity.startActivity(
                    Intent(
                        presenter.activity,
                        PhoneNumberVerificationActivity::class.java
                    ).putExtra("is_sync_need", true)
                )
                presenter.activity.overridePendingTransition(
                    R.anim.anim_rightslide,
                    R.anim.anim_leftslide
                )
                val intentService = Intent(presenter.activity, InitialSyncService::class.java)
                presenter.activity.startService(intentService)

            } else {
                presenter.activity.startActivity(
                    Intent(
                        presenter.activity,
                        SyncActivity::class.java
                    ).putExtra("should_start_service", true)
                )
                presenter.activity.overridePendingTransition(
                    R.anim.anim_rightslide,
                    R.anim.anim_leftslide
                )
            }

            // Registers the brand and the current user with the chat session, using the fields
            // storeUserDetails saved; a missing field becomes an empty string.
            val brandId = presenter.userPreferences.getString("brand_id", "")
            if (brandId != null) {
                ChatSession.get(presenter.activity).setBrandId(brandId)
            }
            ChatSupportClient(presenter.activity).fetchChatSupportContact()

            ChatSession.get(presenter.activity).createContact(
                ChatUser(
                    presenter.userPreferences.getString("id", "")!!,
                    presenter.userPreferences.getString("first_name", "")!!,
                    presenter.userPreferences.getString("last_name", "")!!,
                    presenter.userPreferences.getString("user_login", "")!!,
                    presenter.userPreferences.getString("phone_number", "")!!,
                    presenter.userPreferences.getString("photo_id", "")!!
                )
            )

        }

        /**
         * Fetches remote config, restarts the analytics session, marks the user logged in and
         * records the login method. It then connects BusinessLineManager with session values read
         * back from preferences, so storeUserDetails must already have saved them. A missing
         * brand_id falls back to default_brand_id_us.
         */
        fun onLoginComplete(presenter: BrandingLoginPresenterImpl, isSocialLogin: Boolean) {

            val config_sync = RemoteConfigSync(presenter.activity)

            config_sync.fetchConfig()

            presenter.dataCleaner.clearSession()
            presenter.dataCleaner.startSession()

            presenter.sessionManager.saveValue(true, "user_logged_in")
            // Writes the same version value that storeUserDetails saves under this key.
            presenter.sessionManager.saveValue(3659, "logged_in_verison")


            if (isSocialLogin)
                AnalyticsTracker.getInstance(presenter.activity).trackEvent("Login Method", "Sign in with Google", "")
            else
                AnalyticsTracker.getInstance(presenter.activity).trackEvent("Login Method", "Sign in with credential", "")

            val userSessionDetails = presenter.userPreferences
            val pushNt = userSessionDetails.getString("firebase_token", "")
            val sessionParams = LoginSessionParams(
                userSessionDetails.getString("id", ""),
                userSessionDetails.getString("user_login", ""),
                presenter.activity.getString(R.string.java_web0),
                userSessionDetails.getString("brand_id", presenter.activity.getString(R.string.default_brand_id_us)),
                userSessionDetails.getString("account_id", ""),
                pushNt,
                userSessionDetails.getString("asset_account_id", ""))
            // The access token is read from preferences under fullAuth_accessToken, and
            // DelegatingCallback receives the presenter.
            BusinessLineManager.connect(presenter.activity, sessionParams, presenter.userPreferences.getString("fullAuth_accessToken", ""), DelegatingCallback(presenter))

        }

        /**
         * z selects Google, with s3 as the id token and s1 as the email, or normal, with s1 and s2
         * as email and password. An MFA-enabled token comes back unchanged. Otherwise errorMessage
         * is set to "" on success or to a user-facing message.
         */
        fun authenticateUser(presenter: BrandingLoginPresenterImpl, s1: String,s2: String,activity: Activity,s3: String,z: Boolean,s_: PreferenceStore): FullAuthToken {
            val apiRequests2: ApiRequests2 = ApiRequests2()
            val fullAuthToken: FullAuthToken
            if (z)
                fullAuthToken = AuthManager().loginWithOAuth(activity, "google", s3, s1, "")
            else
                fullAuthToken = AuthManager().loginWithOAuth(activity, "normal", "", s1, s2)

            if(!fullAuthToken.isMfaEnabled) {

                var loginError: String

                if (fullAuthToken.token.isNotEmpty()) {
                    // Each branch below ends in a string, and that value of the try expression
                    // becomes loginError; "" means the user passed.
                    loginError = try {
                        var auth_response_array: HttpHelper = ApiRequests2.fetchSession(fullAuthToken.token)

                        // Any status other than 200 for the session call gives "Login doesn't
                        // exist".
                        if (auth_response_array.responseStatusCode == 200) {

                            var lResponseJsonObject = JSONObject(auth_response_array.responseData)

                            val user_det_jsonObj = lResponseJsonObject.getJSONObject("data")

                            // brandID is optional and trimmed; when absent it stays "", which
                            // matches none of the three known brand ids.
                            var lBrandId = ""

                            if (user_det_jsonObj.has("brandID")) {
                                lBrandId = user_det_jsonObj.getString("brandID").trim()
                            }

                            // A missing linkedAccounts array throws JSONException, which the catch
                            // below turns into "Error occurred Please try again".
                            val linkedAccounts = user_det_jsonObj.getJSONArray("linkedAccounts")

                            var accountId: String

                            // Accounts linked to any of these ids are handled as SEN42
                            accountId = if (linkedAccounts.toString().contains("SEN42")) {
                                "SEN42"
                            } else if (linkedAccounts.toString().contains("91dfed2f-d29f-4302-89ee-341e9364b941")) {
                                "SEN42"
                            } else if (linkedAccounts.toString().contains("YH0D44")) {
                                "SEN42"
                            } else if (linkedAccounts.toString().contains("487MZ6")) {
                                "SEN42"
                            } else if (linkedAccounts.toString().contains("JDGUYL")) {
                                "SEN42"
                            }   else if (linkedAccounts.toString().contains("2NVE43")) {
                                "SEN42"
                            }  else if (linkedAccounts.toString().contains("468GJK")) {
                                "SEN42"
                            } else {
                                // For other users the first linked account is used; an empty array
                                // throws JSONException and ends in the generic error.
                                linkedAccounts.getString(0)
                            }
                            val responseArray = ApiRequests.getIntegrationApps(fullAuthToken.token,accountId)

                            // An empty result means no business-line brand was found for the
                            // account.
                            val businessLineBrandId: String = CollabParser().parseBrandId(responseArray)

                            val auDocCom = lBrandId == activity.resources.getString(R.string.default_brand_id)
                            val usDocCom = lBrandId == activity.resources.getString(R.string.default_brand_id_us)
                            val caDocCom = lBrandId == activity.resources.getString(R.string.default_brand_id_ca)
                            val isKnownBrand = auDocCom || usDocCom || caDocCom
                            val hasBusinessLineInfo = businessLineBrandId.isNotEmpty()


                            // The user is accepted for any of three reasons: a known brand, a
                            // business-line brand id, or the special account. For example, brandID
                            // "" with no business-line brand and linkedAccounts ["X"] is rejected
                            // with "Not a Valid User".
                            if(isKnownBrand || hasBusinessLineInfo || accountId == "SEN42"){

                                // Despite its name, this is the whole user JSON, parsed into staff
                                // contacts and their contact methods.
                                val brandId = user_det_jsonObj.toString()
                                val parseContactCollection: ContactCollection = ContactParser.parseContacts(brandId, EntityJDO.ContactType.STAFF)
                                VoiceStorage(activity).insertContacts(parseContactCollection.contactList)
                                ContactMethodDao(activity).saveContactMethods(parseContactCollection.contactMethodList)

                                val moduleJDO = ModuleJDO()
                                moduleJDO.setChatModule(true)

                                // The inbox is on for known brands and the special account. The
                                // branch below also turns it on when an unknown brand has a
                                // business-line brand.
                                moduleJDO.setInboxModule(isKnownBrand || accountId == "SEN42")

                                if (!isKnownBrand && hasBusinessLineInfo) {
                                    user_det_jsonObj.remove("brandID")
                                    // The replaced brandID is what storeUserDetails then saves as
                                    // brand_id, unless the special-account flag makes it use the
                                    // US default.
                                    user_det_jsonObj.put("brandID", businessLineBrandId)
                                    moduleJDO.setInboxModule(true)
                                }

                                ModuleStore(activity).saveModules(moduleJDO)


                                // Passing accountId == "SEN42" as isAu makes storeUserDetails save
                                // default_brand_id_us as brand_id.
                                storeUserDetails(user_det_jsonObj, s_, accountId == "SEN42", activity.getString(R.string.default_brand_id_us))

                                // Runs after storeUserDetails, so an accountId in this response
                                // replaces the asset_account_id saved there. The token comes from
                                // preferences, not from fullAuthToken.token.
                                val resetPasswordStatus = ApiRequests2.fetchRecord(user_det_jsonObj.getString("id"), presenter.userPreferences.getString("fullAuth_accessToken",""))

                                if (resetPasswordStatus.responseStatusCode == 200){
                                    val attributes = JSONObject(resetPasswordStatus.responseData)
                                    if (attributes.has("accountId")) {
                                        presenter.sessionManager.saveValue(attributes.getString("accountId"), "asset_account_id")
                                    }
                                }

                                // A PENDING invitation turns on the create-password flow and
                                // returns at once: the role is not checked and errorMessage is
                                // left as AuthManager set it.
                                if (user_det_jsonObj.has("invitationStatus")) {
                                    val status = user_det_jsonObj.getString("invitationStatus")

                                    if (!status.isNullOrEmpty() && user_det_jsonObj.getString("invitationStatus") == "PENDING") {
                                        presenter.sessionManager.saveValue(true, "is_create_password_flow_enabled")
                                        fullAuthToken.setNewPasswordFlow(true)
                                        return fullAuthToken
                                    }
                                }
                                presenter.sessionManager.saveValue(false, "is_create_password_flow_enabled")




                                // A role response needs data.role.role. The special account is
                                // accepted with any role; other users need "identity.login" in
                                // data.role.permissions. Each failure commits user_logged_in false
                                // synchronously, reports the response and marks the token
                                // unsuccessful.
                                auth_response_array = ApiRequests.getMyRole(fullAuthToken.token)

                                if (auth_response_array.responseStatusCode == 200) {
                                    lResponseJsonObject = JSONObject(auth_response_array.responseData)
                                    if (lResponseJsonObject.getJSONObject("data").has("role") && lResponseJsonObject.getJSONObject("data").getJSONObject("role").has("role")) {
                                        if (accountId.equals("SEN42", ignoreCase = true)) {
                                            val lRole = lResponseJsonObject.getJSONObject("data").getJSONObject("role").getString("role")
                                            presenter.sessionManager.saveValue(lRole, "user_role")
                                            ""
                                        } else if (lResponseJsonObject.getJSONObject("data").getJSONObject("role").has("permissions")) {
                                            val permissionsArray: JSONArray = lResponseJsonObject.getJSONObject("data").getJSONObject("role").getJSONArray("permissions")

                                            if(hasIdentityLoginPermission(permissionsArray)){
                                                val lRole = lResponseJsonObject.getJSONObject("data").getJSONObject("role").getString("role")
                                                presenter.sessionManager.saveValue(lRole, "user_role")
                                                ""
                                            } else {
                                                presenter.sessionManager.getPreferences().edit().putBoolean("user_logged_in", false).commit()
                                                presenter.reportAuthError(lResponseJsonObject.toString(), z)
                                                fullAuthToken.setSuccess(false)
                                                "You do not have sufficient privilege to login"
                                            }
                                        } else {
                                            presenter.sessionManager.getPreferences().edit().putBoolean("user_logged_in", false).commit()
                                            presenter.reportAuthError(lResponseJsonObject.toString(), z)
                                            fullAuthToken.setSuccess(false)
                                            "You do not have sufficient privilege to login"
                                        }
                                    } else {
                                        presenter.sessionManager.getPreferences().edit().putBoolean("user_logged_in", false).commit()
                                        presenter.reportAuthError(lResponseJsonObject.toString(), z)
                                        fullAuthToken.setSuccess(false)
                                        "You do not have sufficient privilege to login"
                                    }
                                } else {
                                    presenter.sessionManager.getPreferences().edit().putBoolean("user_logged_in", false).commit()
                                    presenter.reportAuthError(auth_response_array.responseData.toString(), z)
                                    fullAuthToken.setSuccess(false)
                                    "You do not have sufficient privilege to login"
                                }
                            } else {
                                presenter.reportAuthError("BrandId $lBrandId\nUS Brand -${activity.resources.getString(R.string.default_brand_id_us)}\nUK Brand -${activity.resources.getString(R.string.default_brand_id)}\nCA Brand -${activity.resources.getString(R.string.default_brand_id_ca)}", z)
                                fullAuthToken.setSuccess(false)
                                "Not a Valid User"
                            }
                        } else {
                            presenter.reportAuthError(auth_response_array.responseData.toString(), z)
                            fullAuthToken.setSuccess(false)
                            "Login doesn't exist"
                        }
                    } catch (e: JSONException) {
                        SentryReporting.reportException(e)
                        e.printStackTrace()
                        presenter.reportAuthError(e.message.toString(), z)
                        "Error occurred Please try again"
                    } catch (e: IOException) {
                        SentryReporting.reportException(e)
                        e.printStackTrace()
                        presenter.reportAuthError(e.message.toString(), z)
                        "Error occurred Please try again"
                    }

                } else {
                    // An empty token reports either the placeholder text or the token itself, then
                    // turns AuthManager's message into user text. Only a message containing
                    // "invalid_credentials" becomes "Invalid credentials"; everything else stays
                    // "Not a Valid User".
                    presenter.reportAuthError(
                        if (fullAuthToken.token.isNullOrEmpty()) "Token is null/Empty" else fullAuthToken.token,
                        z)

                    loginError = "Not a Valid User"
                    if (fullAuthToken.errorMessage != null && fullAuthToken.errorMessage.isNotEmpty()) {
                        if (fullAuthToken.errorMessage.contains("invalid_credentials")) {
                            loginError = "Invalid credentials"
                        }
                    }
                }
                // AuthManager's message is replaced on every non-MFA path that reaches here, so
                // callers see only these fixed texts.
                fullAuthToken.errorMessage = loginError
            }
            return fullAuthToken
        }

        /**
         * Exact, case-sensitive match on each element; an empty array gives false.
         */
        private fun hasIdentityLoginPermission(permissionsArray: JSONArray): Boolean {
            for (i in 0 until permissionsArray.length()) {
                if (permissionsArray[i] == "identity.login") {
                    return true
                }
            }
            return false
        }

        /**
         * id, firstName, lastName, login, linkedAccounts and, unless isAu, brandID are required.
         * Any missing one throws JSONException, and since saveAll runs last, nothing is saved. A
         * title of the text "null", which is what getString returns for a JSON null, is skipped.
         */
        private fun storeUserDetails(pCurrentUserJsonObj: JSONObject, pSessionManager: PreferenceStore, isAu: Boolean, pBrandId: String) {

            val userDetailsMap = HashMap<String, Any>()
            try {
                userDetailsMap["id"] = pCurrentUserJsonObj.getString("id")
                userDetailsMap["first_name"] = pCurrentUserJsonObj.getString("firstName")
                userDetailsMap["last_name"] = pCurrentUserJsonObj.getString("lastName")
                userDetailsMap["user_login"] = pCurrentUserJsonObj.getString("login")
                if (pCurrentUserJsonObj.has("title") && !pCurrentUserJsonObj.getString("title").equals("null"))
                    userDetailsMap["user_title"] = pCurrentUserJsonObj.getString("title")
                if (pCurrentUserJsonObj.has("photoID")) {
                    var photo_id = pCurrentUserJsonObj.getString("photoID")
                    if (!photo_id.startsWith("http"))
                        photo_id = "https:" + pCurrentUserJsonObj.getString("photoID")

                    if (!photo_id.startsWith("https"))
                        photo_id = photo_id.replace("http://", "https://")

                    userDetailsMap["photo_id"] = photo_id
                }
                // The substring checks here cover fewer strings than authenticateUser's. When none
                // matches, both ids are the first linked account.
                val linkedAccounts: JSONArray = pCurrentUserJsonObj.getJSONArray("linkedAccounts")
                if (linkedAccounts.toString().contains("SEN42")) {
                    userDetailsMap["account_id"] = "SEN42"
                    userDetailsMap["asset_account_id"] = "91dfed2f-d29f-4302-89ee-341e9364b941"
                } else if (linkedAccounts.toString().contains("91dfed2f-d29f-4302-89ee-341e9364b941")) {
                    userDetailsMap["account_id"] = "SEN42"
                    userDetailsMap["asset_account_id"] = "91dfed2f-d29f-4302-89ee-341e9364b941"
                } else if (linkedAccounts.toString().contains("YH0D44")) {
                    userDetailsMap["account_id"] = "SEN42"
                    userDetailsMap["asset_account_id"] = "91dfed2f-d29f-4302-89ee-341e9364b941"
                } else {
                    userDetailsMap["account_id"] = linkedAccounts.getString(0)
                    userDetailsMap["asset_account_id"] = linkedAccounts.getString(0)
                }
                userDetailsMap["brand_id"] = if (isAu) pBrandId else pCurrentUserJsonObj.getString("brandID")
                userDetailsMap["user_logged_in"] = true
                userDetailsMap["logged_in_verison"] = 3659

                // All fields are written in one saveAll call, after every read has succeeded.
                pSessionManager.saveAll(userDetailsMap)

            } catch (e: JSONException) {
                SentryReporting.reportException(e)
                e.printStackTrace()
            }
        }
    }

}
