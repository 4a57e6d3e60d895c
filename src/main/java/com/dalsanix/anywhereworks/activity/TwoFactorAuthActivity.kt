/*
 * Runs the six-box one-time-code screen that finishes a two-step sign-in. Each box holds one
 * digit: text watchers and key listeners move focus forward on entry and back on delete, and they
 * share the digitEntered and deletePending flags so that a key-down and its key-up do not write
 * the same digit twice. Once six digits are present, verifyOtp checks connectivity, shows a
 * progress dialog and runs veryOtp on the IO dispatcher; veryOtp submits the code through
 * AuthManager, stores the returned tokens and calls authenticate, which loads the session, checks
 * the brand and saves contacts, modules and user preferences. The nested handler classes then run
 * on the main thread to show an error or start the voice client login. The resend link follows the
 * same pattern: IO work first, then UI changes on the main thread.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.api.ApiRequests
import app.api.ApiRequests2
import app.api.constant.ApiEndpoints
import app.interaction.CollabParser
import app.interaction.ContactParser
import app.listeners.ActivityClickListener2
import app.listeners.OtpVerifyCallback
import chat.support.model.ChatUser
import app.text.EditTextUtils
import app.util2.AuthManager
import app.util2.CallDialogs
import app.util2.ModuleStore
import app.util2.PreferenceStore
import app.util2.RemoteConfigSync
import app.util2.SentryReporting
import app.viewprofile.AuthViewModel
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.ModuleJDO
import com.dalsanix.anywhereworks.`object`.Result
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.http.HttpSender
import com.dalsanix.voiceclientsdk.BusinessLineManager
import com.dalsanix.voiceclientsdk.jdos.LoginSessionParams
import com.fullauth.api.model.mfa.MFAResponse
import com.fullauth.api.model.oauth.OauthAccessToken
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Nested classes in Kotlin can read this activity's private members, so VerifyingOtpUiUpdater,
 * VerifyOtpResultHandler and VerifyOtpErrorHandler change its views and read its preferences
 * directly through the activity reference they are given.
 */
class TwoFactorAuthActivity : AppCompatActivity() {

    private lateinit var otpInput1: LatoEditText
    private lateinit var otpInput2: LatoEditText
    private lateinit var otpInput3: LatoEditText
    private lateinit var otpInput4: LatoEditText
    private lateinit var otpInput5: LatoEditText
    private lateinit var otpInput6: LatoEditText
    private lateinit var otpUnderline1: View
    private lateinit var otpUnderline2: View
    private lateinit var otpUnderline3: View
    private lateinit var otpUnderline4: View
    private lateinit var otpUnderline5: View
    private lateinit var otpUnderline6: View
    private lateinit var emailText: LatoTextView
    /**
     * Not private because resendOtpCoroutine and the nested handlers set its text and visibility.
     * Its text also acts as state: while it reads "Code sent!", the click listener does not send
     * another request.
     */
    lateinit var resendOtpText: LatoTextView
    private lateinit var infoText: LatoTextView
    private lateinit var loginWithOtherMailView: LatoTextView
    private lateinit var statusText: LatoTextView
    private lateinit var titleText: LatoTextView
    private lateinit var exceedErrorText: LatoTextView
    private lateinit var preferences: SharedPreferences
    private lateinit var viewHelper: CallDialogs
    /**
     * Created in onCreate. It must exist before preferences is read from it and before
     * authenticate or saveUserPreferences write through it.
     */
    lateinit var preferenceHelper: PreferenceStore
    /**
     * Set when a key listener has written a digit into a box itself, so that the matching key-up
     * does not write the digit again. Cleared when a key only moves focus on from a box that is
     * already filled.
     */
    private var digitEntered = false
    /**
     * Set by the first delete a listener handles. The key-up delete branches clear a box only
     * while this is false. No code here sets it back to false, so once any delete has been handled
     * it stays true for the life of the activity.
     */
    private var deletePending = false
    private val tag = "TwoFactorAuthActivity"
    /**
     * Set to this in onCreate. The nested classes and companion helpers reach resources and
     * services through it.
     */
    lateinit var context: TwoFactorAuthActivity
    /**
     * Filled when the messaging token task succeeds. If verification finishes before that
     * callback, VerifyOtpResultHandler passes an empty string as the device id.
     */
    private var pushToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.two_factor_auth)
        context = this
        preferenceHelper = PreferenceStore(this)
        viewHelper = CallDialogs()
        // Preferences must be in place before any listener can trigger verification, since
        // authenticate and the handlers read from this object.
        preferences = preferenceHelper.getSharedPreference()
        emailText = findViewById(R.id.email_text)
        resendOtpText = findViewById(R.id.resend_otp_text)
        infoText = findViewById(R.id.infoText)
        loginWithOtherMailView = findViewById(R.id.login_with_other_mail_text)
        statusText = findViewById(R.id.status_text)
        titleText = findViewById(R.id.title_text)
        exceedErrorText = findViewById(R.id.exceed_error_text)

        otpInput1 = findViewById(R.id.otp_input_1)
        otpInput2 = findViewById(R.id.otp_input_2)
        otpInput3 = findViewById(R.id.otp_input_3)
        otpInput4 = findViewById(R.id.otp_input_4)
        otpInput5 = findViewById(R.id.otp_input_5)
        otpInput6 = findViewById(R.id.otp_input_6)
        otpUnderline1 = findViewById(R.id.otp_underline_1)
        otpUnderline2 = findViewById(R.id.otp_underline_2)
        otpUnderline3 = findViewById(R.id.otp_underline_3)
        otpUnderline4 = findViewById(R.id.otp_underline_4)
        otpUnderline5 = findViewById(R.id.otp_underline_5)
        otpUnderline6 = findViewById(R.id.otp_underline_6)

        val vm = ViewModelProvider(this)[AuthViewModel::class.java]

        // Lays the content out behind the status bar and asks for dark status-bar icons on the
        // light background.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The caller can pass the address the code was sent to, and it is shown inside the prompt.
        if (intent.hasExtra("email")) {
            emailText.text = "Please enter the 6-digit code we have sent to ${intent.getStringExtra("email")}"
        }
        // A caller can pass an error from an earlier step, and it is shown in a dialog as soon as
        // the screen opens.
        if (intent.hasExtra("mfa_error")) {
            CallDialogs.showOtpDialog(this, intent.getStringExtra("mfa_error"))
        }
        // Puts the cursor in the first box on a fresh screen so typing starts there.
        if (otpInput1.text.toString() == "") otpInput1.requestFocus()
        resendOtpText.setOnClickListener {
            // activeNetworkInfo is null when there is no active network, so a null value or a
            // disconnected network both lead to the toast.
            val info = (context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            if (info != null && info.isConnected) {
                // A code that was just sent is not requested again
                if (resendOtpText.text.toString() != "Code sent!") {
                    // The dialog is shown before the coroutine starts. resendOtpCoroutine
                    // dismisses it on the main thread whatever the outcome.
                    val progressDialog = CallDialogs.showMessageDialog(context, "Sending Otp")
                    progressDialog.show()
                    // The resend call runs on the IO dispatcher. All view changes afterwards
                    // happen inside resendOtpCoroutine's switch to Main.
                    CoroutineScope(Dispatchers.IO).launch {
                        resendOtpCoroutine(context, progressDialog)
                    }
                }
            } else {
                CallDialogs.showToast(context, "There is no internet connection")
            }
        }
        // Fetches the push token asynchronously. A null token leaves pushToken unchanged.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token: String? -> token?.let { pushToken = it } }
        loginWithOtherMailView.setOnClickListener(ActivityClickListener2(this, 11))

        // Each watcher moves focus to the next box once EditTextUtils.getTextState reports 1 for
        // its own box. The key listeners below do the same on key events, so for a single digit
        // both paths may request focus.
        otpInput1.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                if (EditTextUtils.getTextState(otpInput1) == 1) {
                    otpInput2.requestFocus()
                }
            }
        })

        otpInput2.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // Only the second box also steps back when it is emptied. The watchers on boxes
                // three to five move forward only, and backward moves for those boxes come from
                // the key listeners.
                if (EditTextUtils.getTextState(otpInput2) == 1) otpInput3.requestFocus()
                else if (otpInput2.text.toString().isEmpty()) otpInput1.requestFocus()
            }
        })

        otpInput3.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                if (EditTextUtils.getTextState(otpInput3) == 1) otpInput4.requestFocus()
            }
        })

        otpInput4.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                if (EditTextUtils.getTextState(otpInput4) == 1) otpInput5.requestFocus()
            }
        })

        otpInput5.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                if (EditTextUtils.getTextState(otpInput5) == 1) otpInput6.requestFocus()
            }
        })

        otpInput6.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                if (EditTextUtils.getTextState(otpInput6) == 1) {
                    // Trimmed digits from all six boxes are joined. For example
                    // "1","2","3","4","5","6" gives "123456", length 6, and verification starts.
                    // If any box is empty the result has length 5 and nothing happens.
                    val otp = otpInput1.text.toString().trim() + otpInput2.text.toString().trim() +
                            otpInput3.text.toString().trim() + otpInput4.text.toString().trim() +
                            otpInput5.text.toString().trim() + otpInput6.text.toString().trim()
                    if (otp.length == 6) verifyOtp()
                }
            }
        })

        // The Done action verifies without checking the length. Any other editor action verifies
        // only when six characters are present and returns false, so the system's default handling
        // still runs.
        otpInput6.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyOtp()
                true
            } else {
                val otp = otpInput1.text.toString().trim() + otpInput2.text.toString().trim() +
                        otpInput3.text.toString().trim() + otpInput4.text.toString().trim() +
                        otpInput5.text.toString().trim() + otpInput6.text.toString().trim()
                if (otp.length == 6) verifyOtp()
                false
            }
        }

        // The first box consumes every key event by returning true. That is why back and enter are
        // handled explicitly here rather than by the system.
        otpInput1.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // Delete clears this box and keeps focus here, since there is no earlier box
                    // to step back to.
                    KeyEvent.KEYCODE_DEL -> { otpInput1.setText(""); otpInput1.requestFocus() }
                    KeyEvent.KEYCODE_ENTER -> submitIfComplete()
                    // Back has to be handled here because the event is consumed. It closes the
                    // screen.
                    KeyEvent.KEYCODE_BACK -> finish()
                    else -> {
                        // If the box already holds a digit, focus only moves on. Otherwise the
                        // key's digit is written and digitEntered records that the key-down did
                        // the writing.
                        if (EditTextUtils.getTextState(otpInput1) == 1) { digitEntered = false; focusEditText(otpInput2) }
                        else { otpInput1.setText(keyCodeToDigit(keyCode)); digitEntered = true; focusEditText(otpInput2) }
                    }
                }
                true
            } else if (event.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Clears the box on key-up only if no delete has yet been handled, since
                    // deletePending is never reset.
                    if (!deletePending) { otpInput1.setText(""); deletePending = true; otpInput1.setSelection(otpInput1.text!!.length); otpInput1.requestFocus() }
                } else {
                    if (keyCode != KeyEvent.KEYCODE_ENTER) {
                        // The key-up writes the digit only when the box is still empty, which
                        // covers key-ups whose key-down did not fill it.
                        if (otpInput1.text.toString() == "") {
                            digitEntered = true; otpInput1.setText(keyCodeToDigit(keyCode)); focusEditText(otpInput2)
                        } else { digitEntered = false; focusEditText(otpInput2) }
                    }
                }
                true
            } else true
        }

        // Boxes two to five share handleOtpKey, each passing its previous box, itself and its next
        // box. Every branch of the result expression is true, so these boxes consume all key
        // events too.
        otpInput2.setOnKeyListener { _, keyCode, event ->
            if (event != null) handleOtpKey(event, keyCode, otpInput1, otpInput2, otpInput3)
            if (event!!.action == KeyEvent.ACTION_DOWN) true else if (event.action == KeyEvent.ACTION_UP) true else true
        }
        otpInput3.setOnKeyListener { _, keyCode, event ->
            if (event != null) handleOtpKey(event, keyCode, otpInput2, otpInput3, otpInput4)
            if (event!!.action == KeyEvent.ACTION_DOWN) true else if (event.action == KeyEvent.ACTION_UP) true else true
        }
        otpInput4.setOnKeyListener { _, keyCode, event ->
            if (event != null) handleOtpKey(event, keyCode, otpInput3, otpInput4, otpInput5)
            if (event!!.action == KeyEvent.ACTION_DOWN) true else if (event.action == KeyEvent.ACTION_UP) true else true
        }
        otpInput5.setOnKeyListener { _, keyCode, event ->
            if (event != null) handleOtpKey(event, keyCode, otpInput4, otpInput5, otpInput6)
            if (event!!.action == KeyEvent.ACTION_DOWN) true else if (event.action == KeyEvent.ACTION_UP) true else true
        }

        // The last box has no next box. It handles delete by stepping back to box five and writes
        // a digit into itself instead of moving focus on.
        otpInput6.setOnKeyListener { _, keyCode, event ->
            event.startTracking()
            if (event.action == KeyEvent.ACTION_DOWN) {
                // After this delete the code still reaches the empty-box check below. Since box
                // six is now empty, it writes keyCodeToDigit(KEYCODE_DEL), which is an empty
                // string because that key code falls outside 0 to 9, and it also sets
                // digitEntered.
                if (keyCode == KeyEvent.KEYCODE_DEL) { deletePending = true; otpInput6.setText(""); otpInput5.requestFocus(); otpInput5.setSelection(otpInput5.text.toString().length) }
                if (keyCode == KeyEvent.KEYCODE_BACK) finish()
                else if (otpInput6.text.toString() == "") { otpInput6.setText(keyCodeToDigit(keyCode)); otpInput6.setSelection(otpInput6.text.toString().length); digitEntered = true }
                true
            } else {
                // The key-up writes a digit only if the box is still empty and the key-down did
                // not already write one.
                if (event.action == KeyEvent.ACTION_UP && otpInput6.text.toString() == "" && !digitEntered) {
                    otpInput6.setText(keyCodeToDigit(keyCode)); otpInput6.requestFocus()
                    otpInput6.setSelection(otpInput6.text.toString().length)
                }
                true
            }
        }
    }

    // Handles a key on the middle field of three neighbouring OTP fields
    private fun handleOtpKey(event: KeyEvent, keyCode: Int, current: LatoEditText, mid: LatoEditText, next: LatoEditText) {
        // On key-down, delete clears mid and moves focus back to the box passed as current, with
        // the cursor after its text. Enter submits once six digits are present, and back closes
        // the screen.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DEL -> { deletePending = true; mid.setText(""); current.requestFocus(); current.setSelection(current.text.toString().length) }
                KeyEvent.KEYCODE_BACK -> finish()
                KeyEvent.KEYCODE_ENTER -> submitIfComplete()
                else -> {
                    // If mid is already filled, focus just moves to next. Otherwise the digit for
                    // the key code is written into mid first, and digitEntered records that the
                    // key-down wrote it.
                    if (EditTextUtils.getTextState(mid) == 1) { focusEditText(next); digitEntered = false }
                    else { mid.setText(keyCodeToDigit(keyCode)); focusEditText(next); digitEntered = true }
                }
            }
        } else if (event.action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Key-up delete repeats the clear-and-step-back only while deletePending is false.
                if (!deletePending) { mid.setText(""); deletePending = true; current.requestFocus(); current.setSelection(current.text.toString().length) }
            } else if (keyCode != KeyEvent.KEYCODE_ENTER) {
                // For other keys, an empty mid is filled on key-up only if the key-down did not
                // write a digit. If mid is filled, focus moves on and digitEntered is set.
                if (mid.text.toString() == "") {
                    if (!digitEntered) { mid.setText(keyCodeToDigit(keyCode)); digitEntered = true; focusEditText(next) }
                } else { digitEntered = true; focusEditText(next) }
            }
        }
    }

    /**
     * Used for the enter key. It verifies only when the six trimmed boxes join to exactly six
     * characters.
     */
    fun submitIfComplete() {
        val otp = otpInput1.text.toString().trim() + otpInput2.text.toString().trim() +
                otpInput3.text.toString().trim() + otpInput4.text.toString().trim() +
                otpInput5.text.toString().trim() + otpInput6.text.toString().trim()
        if (otp.length == 6) verifyOtp()
    }

    /**
     * Checks connectivity before anything else, so no dialog appears while offline.
     */
    fun verifyOtp() {
        val info = (context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (info == null || !info.isConnected) {
            CallDialogs.showToast(context, "There is no internet connection")
        } else {
            val progressDialog = CallDialogs.showMessageDialog(context, "Verifying...")
            // Runs on Main so that showing the dialog and resetting the screen happen before the
            // blocking network work is sent to IO by withContext.
            CoroutineScope(Dispatchers.Main).launch {
                progressDialog.show()
                VerifyingOtpUiUpdater(progressDialog, context)()
                // veryOtp switches back to Main itself for every UI change that follows.
                withContext(Dispatchers.IO) { veryOtp(progressDialog) }
            }
        }
    }

    /**
     * Makes blocking network calls one after another, so it is called from veryOtp on the IO
     * dispatcher. The outcome is carried only by errorMessage: an empty message means success, and
     * any other text is shown to the user.
     */
    fun authenticate(mfaResponse: MFAResponse): Result {
        val apiRequests2 = ApiRequests2()
        val oauthAccessToken: OauthAccessToken = mfaResponse.oauthAccessToken
        val result = Result()
        var errorMessage = ""
        try {
            // The session and the file token are both requested before the session status is
            // checked, so the token request is sent even when the session lookup fails.
            val sessionResponse = ApiRequests2.fetchSession(oauthAccessToken.accessToken)
            val tokenRequest = HttpHelper()
            tokenRequest.setURL(ApiEndpoints.fileAuthTokenUrl)
            tokenRequest.setRequestMethod(HttpMethod.GET)
            val tokenHeaders = HashMap<String, String>()
            tokenHeaders.put("Authorization", "Bearer " + oauthAccessToken.accessToken)
            tokenRequest.setHeaders(tokenHeaders)
            val fileTokenResponse = HttpSender.execute(tokenRequest)
            // A session status other than 200 ends authentication with this message, and nothing
            // is saved.
            if (sessionResponse.responseStatusCode != 200) {
                errorMessage = "Login doesn't exist"
            } else {
                try {
                    val sessionJson = JSONObject(sessionResponse.responseData)
                    val dataObj = sessionJson.getJSONObject("data")
                    val brandId = dataObj.getString("brandID").trim()
                    val linkedAccounts = dataObj.getJSONArray("linkedAccounts")
                    var accountId: String? = null
                    // Three listed markers found anywhere in the linked accounts' JSON text all
                    // select the same fixed account id. Otherwise the first linked account is
                    // used. An empty array makes getString(0) throw a JSONException, which leads
                    // to the generic error message.
                    if (linkedAccounts.toString().contains("SEN42")) {
                        accountId = "SEN42"
                    } else if (linkedAccounts.toString().contains("91dfed2f-d29f-4302-89ee-341e9364b941")) {
                        accountId = "SEN42"
                    } else if (linkedAccounts.toString().contains("YH0D44")) {
                        accountId = "SEN42"
                    } else {
                        accountId = linkedAccounts.getString(0)
                    }
                    val integrationResponse = ApiRequests.getIntegrationApps(oauthAccessToken.accessToken, accountId)
                    val collabParser = CollabParser()
                    val collabBrandId = collabParser.parseBrandId(integrationResponse)
                    // A null file-token response throws here. The outer catch then turns it into
                    // the generic error message.
                    if (fileTokenResponse!!.responseStatusCode == 200) {
                        val fileTokenJson = JSONObject(fileTokenResponse.responseData)
                        if (fileTokenJson.getBoolean("ok")) {
                            val authToken = fileTokenJson.getJSONObject("data").getString("authToken")
                            // The file access token is saved whether or not the user later passes
                            // the brand check.
                            PreferenceStore(this).saveValue(authToken, "file_access_token")
                        }
                    }
                    // The session brand counts as valid when it equals one of three string
                    // resources. The integration brand is checked the same way below, and a null
                    // integration brand is never valid.
                    val brandValid = brandId == context.getResources().getString(R.string.full_access_id) ||
                            brandId == context.getResources().getString(R.string.full_access_ss2) ||
                            brandId == context.getResources().getString(R.string.full_access_ss1)
                    val collabValid = collabBrandId != null && (collabBrandId == context.getString(R.string.full_access_id) ||
                            collabBrandId == context.getString(R.string.full_access_ss2) ||
                            collabBrandId == context.getString(R.string.full_access_ss1))
                    // This message stands unless one of the two brand checks passes and the branch
                    // below clears it.
                    errorMessage = "Not a Valid User"
                    if (brandValid || collabValid) {
                        // Staff contacts are parsed from the session data and written to both
                        // local stores before the module flags are decided.
                        val contactCollection = ContactParser.parseContacts(dataObj.toString(), EntityJDO.ContactType.STAFF)
                        var validationMessage = "Not a Valid User"
                        val contactDao = VoiceStorage(context)
                        contactDao.insertContacts(contactCollection.contactList)
                        val contactMethodDao = ContactMethodDao(context)
                        contactMethodDao.saveContactMethods(contactCollection.contactMethodList)
                        val modules = ModuleJDO()
                        modules.setChatModule(true)
                        // The inbox module is turned on when the session brand itself is valid.
                        // The branch below can also turn it on.
                        modules.setInboxModule(brandValid)
                        // Only the integration's brand qualifies the user: store that brand instead
                        if (!brandValid && collabBrandId != null) {
                            // Inside this branch collabValid is always true, because the outer
                            // check passed while brandValid was false, so the message is cleared
                            // here.
                            if (collabValid) validationMessage = ""
                            // Replacing brandID in dataObj makes saveUserPreferences store the
                            // integration brand as brand_id.
                            dataObj.remove("brandID")
                            dataObj.put("brandID", collabBrandId)
                            modules.setInboxModule(true)
                        } else {
                            validationMessage = ""
                        }
                        val moduleStore = ModuleStore(context)
                        moduleStore.saveModules(modules)
                        // User fields and account ids are saved before the calls below, because
                        // fetchProfile reads asset_account_id back from preferences.
                        saveUserPreferences(dataObj, preferenceHelper)
                        val remoteConfigSync = RemoteConfigSync(context)
                        remoteConfigSync.fetchConfig()
                        // Reads the access token that veryOtp committed before calling
                        // authenticate.
                        val fullAuthToken = preferences.getString("fullAuth_accessToken", "")
                        val recordResponse = ApiRequests2.fetchRecord(dataObj.getString("id"), fullAuthToken)
                        if (recordResponse.responseStatusCode == 200) {
                            val assetAccountJson = JSONObject(recordResponse.responseData)
                            if (assetAccountJson.has("accountId")) {
                                val assetAccount = assetAccountJson.getString("accountId")
                                // A record response that has accountId overwrites the
                                // asset_account_id that saveUserPreferences just wrote.
                                preferenceHelper.saveValue(assetAccount, "asset_account_id")
                            }
                        }
                        val profileResponse = ApiRequests2.fetchProfile(oauthAccessToken.accessToken,
                            preferenceHelper.getSharedPreference().getString("asset_account_id", ""))
                        if (profileResponse.responseStatusCode == 200) {
                            val profileJson = JSONObject(profileResponse.responseData)
                            if (profileJson.has("token")) {
                                val assetToken = profileJson.getString("token")
                                preferenceHelper.saveValue(assetToken, "branding_file_access_token")
                            }
                        }
                        val roleResponse = ApiRequests.getMyRole(oauthAccessToken.accessToken)
                        if (roleResponse.responseStatusCode == 200) {
                            val roleJson = JSONObject(roleResponse.responseData)
                            // The role is saved only when both the data.role object and its inner
                            // role field are present. Otherwise user_role keeps any earlier value.
                            if (roleJson.getJSONObject("data").has("role") &&
                                roleJson.getJSONObject("data").getJSONObject("role").has("role")) {
                                val role = roleJson.getJSONObject("data").getJSONObject("role").getString("role")
                                preferenceHelper.saveValue(role, "user_role")
                            }
                        }
                        // Reached only after the brand checks pass. At this point
                        // validationMessage is always empty, so the result becomes a success.
                        errorMessage = validationMessage
                    }
                } catch (e: JSONException) {
                    SentryReporting.reportException(e)
                    e.printStackTrace()
                    // JSON errors in the session, file token, record, profile or role responses
                    // all end as this generic message. Work done before the error, such as saved
                    // contacts, is not undone.
                    errorMessage = "Error occurred Please try again"
                }
            }
        } catch (e: Exception) {
            SentryReporting.reportException(e)
            e.printStackTrace()
            errorMessage = "Error occurred Please try again"
        }
        // For example, a 200 session whose brand matches a resource leaves errorMessage empty,
        // giving success true. A mismatched brand leaves "Not a Valid User", giving success false.
        result.success = errorMessage.isEmpty()
        result.errorMessage = errorMessage
        return result
    }

    private suspend fun resendOtpCoroutine(activity: TwoFactorAuthActivity, dialog: Dialog) {
        // Blocking call made on the IO dispatcher. A null result is treated below as the resend
        // limit having been reached.
        val response = AuthManager.resendOtp()
        withContext(Dispatchers.Main) {
            dialog.dismiss()
            if (response != null) {
                if (response.isOk) {
                    // While this text is shown, the click listener skips new requests.
                    activity.resendOtpText.text = "Code sent!"

                    // Restore the resend prompt after a short delay
                    Handler().postDelayed({
                        // The Handler is created on the main thread here, so this block also runs
                        // there. After 2000 ms it restores the prompt and the status line.
                        activity.exceedErrorText.visibility = View.GONE
                        activity.statusText.visibility = View.VISIBLE
                        activity.resendOtpText.text = "Resend code"
                    }, 2000)
                } else if (response.mfaCode.equals("mfa_otp_service_resend_exceeded")) {
                    activity.resendOtpText.visibility = View.GONE
                    CallDialogs.showOtpDialog(activity, response.msg)
                } else {
                    CallDialogs.showOtpDialog(activity, response.msg)
                    activity.resendOtpText.visibility = View.GONE
                }
            } else {
                // No response at all is reported as an exceeded limit, and the exceed error line
                // is shown.
                activity.resendOtpText.visibility = View.GONE
                activity.exceedErrorText.visibility = View.VISIBLE
                CallDialogs.showOtpDialog(activity, "Exceeded your limit please try again later")
            }
        }
    }

    /**
     * Run on Main before the verify request. It changes the dialog's message, hides the resend and
     * info lines, and resets all six underlines to the border color. An error handler may later
     * recolor them.
     */
    class VerifyingOtpUiUpdater(
        private val dialog: Dialog,
        private val activity: TwoFactorAuthActivity
    ) {
        suspend operator fun invoke() {
            dialog.findViewById<TextView>(R.id.loader_message).text = "Authenticating.."
            activity.resendOtpText.visibility = View.GONE
            activity.infoText.visibility = View.GONE
            activity.statusText.visibility = View.VISIBLE

            deactivateUnderline(activity, activity.otpUnderline1)
            deactivateUnderline(activity, activity.otpUnderline2)
            deactivateUnderline(activity, activity.otpUnderline3)
            deactivateUnderline(activity, activity.otpUnderline4)
            deactivateUnderline(activity, activity.otpUnderline5)
            deactivateUnderline(activity, activity.otpUnderline6)
        }
    }
    /**
     * Run on Main after authenticate. On success it builds the voice client session from values
     * saved in preferences during authenticate and saveUserPreferences. If brand_id is missing it
     * falls back to the brand_id string resource.
     */
    class VerifyOtpResultHandler(
        private val dialog: Dialog,
        private val result: Result,
        private val activity: TwoFactorAuthActivity
    ) {
        suspend operator fun invoke() {
            dialog.dismiss()

            if (result.success) {
                val id = activity.preferences.getString("id", "")
                val username = activity.preferences.getString("user_login", "")
                val name = activity.context.getString(R.string.app_name)
                val brand = activity.preferences.getString("brand_id", activity.context.getString(R.string.brand_id))
                val parentId = activity.preferences.getString("account_id", "")
                // Empty if the push token task had not finished when verification completed.
                val deviceId = activity.pushToken
                val assetAccountId = activity.preferences.getString("asset_account_id", "")

                val loginSessionParams = LoginSessionParams(
                    id,
                    username,
                    name,
                    brand,
                    parentId,
                    deviceId,
                    assetAccountId
                )

                // Start the voice client session with the stored account details
                BusinessLineManager.login(
                    activity.context,
                    loginSessionParams,
                    activity.preferences.getString("fullAuth_accessToken", ""),
                    OtpVerifyCallback(dialog, activity)
                )
            } else {
                // Failure shows the errorMessage that authenticate produced, for example "Not a
                // Valid User".
                CallDialogs.showToast(activity.context, result.errorMessage)
            }
        }
    }

    /**
     * Run on Main when verification returns null or a result that is not ok.
     */
    class VerifyOtpErrorHandler(
        private val dialog: Dialog,
        private val response: MFAResponse?,
        private val activity: TwoFactorAuthActivity
    ) {
        suspend operator fun invoke() {
            dialog.dismiss()

            // A wrong code highlights all six underlines and shows the info and resend lines, so
            // the user can retype or ask for a new code.
            if (response != null && response.mfaCode.equals("mfa_wrong_otp")) {
                activity.apply {
                    activateUnderline(this, otpUnderline1)
                    activateUnderline(this, otpUnderline2)
                    activateUnderline(this, otpUnderline3)
                    activateUnderline(this, otpUnderline4)
                    activateUnderline(this, otpUnderline5)
                    activateUnderline(this, otpUnderline6)
                    infoText.visibility = View.VISIBLE
                    resendOtpText.text = "Resend code"
                    resendOtpText.visibility = View.VISIBLE
                }
            } else {
                val errorMessage = when {
                    // No answer at all (verifyOtp returned null) gets the generic message, as veryOtp says.
                    response == null -> "Error occurred Please try again"
                    // An expired session gets a fixed text. Any other code shows the server's
                    // message, and the resend link is hidden in every branch here.
                    response.mfaCode.equals("mfa_session_expired") -> "OTP has expired"
                    else -> response.msg
                }
                CallDialogs.showOtpDialog(activity, errorMessage)
                activity.resendOtpText.visibility = View.GONE
            }
        }
    }

    /**
     * Verifies the entered OTP, stores the returned tokens and completes the sign-in.
     * Shows an error when the verification fails.
     * Runs on the IO dispatcher; the results are shown on the main thread.
     *
     * @param alertDialog The progress [Dialog] shown while verifying.
     */
    suspend fun veryOtp(alertDialog: Dialog) {
        val otp1 = otpInput1
        val otp2 = otpInput2
        val otp3 = otpInput3
        val otp4 = otpInput4
        val otp5 = otpInput5
        
        // Boxes one to five are added exactly as entered, and spaces are stripped from box six
        // only.
        val otpText = otp1.text.toString() + otp2.text + otp3.text + otp4.text + otp5.text + otpInput6.text.toString().replace(" ", "").trim()
        
        // Blocking verify call, made on the IO dispatcher through verifyOtp.
        var authenticationResult = AuthManager.verifyOtp(otpText)

        if (authenticationResult == null || !authenticationResult.isOk) {
            withContext(Dispatchers.Main) {
                VerifyOtpErrorHandler(alertDialog, authenticationResult, this@TwoFactorAuthActivity)()
            }
        } else {
            withContext(Dispatchers.Main) {
                alertDialog.findViewById<TextView>(R.id.loader_message).text = "Verifying OTP"
            }
            
            val oauthAccessToken = authenticationResult.oauthAccessToken
            // The editor is committed synchronously, so the tokens are written before authenticate
            // starts.
            val editor = PreferenceStore(this).getPreferences().edit()
            
            editor.putString("fullAuth_refreshToken", oauthAccessToken.refreshToken)
            editor.putString("fullAuth_accessToken", oauthAccessToken.accessToken)
            // The expiry is stored as a Long under its own key.
            editor.putLong("access_token_expires_at", oauthAccessToken.expires)
            editor.commit()
            
            val result = authenticate(authenticationResult)
            withContext(Dispatchers.Main) {
                VerifyOtpResultHandler(alertDialog, result, this@TwoFactorAuthActivity)()
            }
        }
    }

    companion object {

        /**
         * Builds a ChatUser from the keys that saveUserPreferences writes. Missing keys become
         * empty strings through the default value.
         */
        fun loadSavedUser(activity: TwoFactorAuthActivity): ChatUser {
            val prefs = activity.preferences
            val firstName = prefs.getString("first_name", "")!!
            val lastName = prefs.getString("last_name", "")!!
            val fullName = prefs.getString("user_login", "")!!
            val id = prefs.getString("id", "")!!
            val phoneNumber = prefs.getString("phone_number", "")!!
            val photoId = prefs.getString("photo_id", "")!!
            return ChatUser(id, firstName, lastName, fullName, phoneNumber, photoId)
        }

        // Maps KEYCODE_0..KEYCODE_9 to the digit they stand for
        private fun keyCodeToDigit(keyCode: Int): String {
            // Android's KEYCODE_0 is 7, so subtracting 7 gives the digit. For example KEYCODE_5
            // (12) gives 5 and returns "5". Any key outside 0 to 9, such as delete, returns an
            // empty string.
            val digit = keyCode - 7
            return when (digit) {
                0 -> "0"
                1 -> "1"
                2 -> "2"
                3 -> "3"
                4 -> "4"
                5 -> "5"
                6 -> "6"
                7 -> "7"
                8 -> "8"
                9 -> "9"
                else -> ""
            }
        }

        private fun activateUnderline(activity: TwoFactorAuthActivity, underline: View) {
            // Marks a box as part of a wrong code. The error handler applies it to all six
            // underlines.
            underline.setBackgroundColor(activity.context.getResources().getColor(R.color.color_gravity))
        }

        private fun deactivateUnderline(activity: TwoFactorAuthActivity, underline: View) {
            // The neutral border color. VerifyingOtpUiUpdater restores it before each
            // verification.
            underline.setBackgroundColor(activity.context.getResources().getColor(R.color.color_otp_border))
        }

        private fun focusEditText(editText: LatoEditText) {
            // A filled box also gets its cursor moved after its text, so the next delete or
            // overwrite acts on the existing digit.
            if (EditTextUtils.getTextState(editText) == 1) {
                editText.requestFocus()
                editText.setSelection(editText.text.toString().length)
            } else {
                editText.requestFocus()
            }
        }

        private fun saveUserPreferences(dataObj: JSONObject, prefs: PreferenceStore) {
            // Values are gathered first and written with one saveAll call at the end, so a missing
            // required field throws before saveAll and nothing from this call is stored.
            val props = HashMap<String, Any>()
            try {
                props.put("id", dataObj.getString("id"))
                props.put("first_name", dataObj.getString("firstName"))
                props.put("last_name", dataObj.getString("lastName"))
                props.put("user_login", dataObj.getString("login"))
                if (dataObj.has("title")) props.put("user_title", dataObj.getString("title"))
                if (dataObj.has("photoID")) {
                    val photoId = if (!dataObj.getString("photoID").startsWith("http"))
                        "https:" + dataObj.getString("photoID")
                    else dataObj.getString("photoID")
                    if (!photoId.startsWith("https"))
                        props.put("photo_id", photoId.replace("http://", "https://"))
                    else props.put("photo_id", photoId)
                }
                // Uses the same marker checks as authenticate. The three markers all store the
                // same fixed account id and asset account id, and otherwise both ids are the first
                // linked account.
                val linkedAccounts = dataObj.getJSONArray("linkedAccounts")
                when {
                    linkedAccounts.toString().contains("SEN42") -> {
                        props.put("account_id", "SEN42")
                        props.put("asset_account_id", "91dfed2f-d29f-4302-89ee-341e9364b941")
                    }
                    linkedAccounts.toString().contains("91dfed2f-d29f-4302-89ee-341e9364b941") -> {
                        props.put("account_id", "SEN42")
                        props.put("asset_account_id", "91dfed2f-d29f-4302-89ee-341e9364b941")
                    }
                    linkedAccounts.toString().contains("YH0D44") -> {
                        props.put("account_id", "SEN42")
                        props.put("asset_account_id", "91dfed2f-d29f-4302-89ee-341e9364b941")
                    }
                    else -> {
                        props.put("account_id", linkedAccounts.getString(0))
                        props.put("asset_account_id", linkedAccounts.getString(0))
                    }
                }
                // Stores the brandID present in dataObj at this point, which authenticate may
                // already have replaced with the integration brand.
                props.put("brand_id", dataObj.getString("brandID"))
                props.put("user_logged_in", true)
                props.put("logged_in_verison", 3659)
                prefs.saveAll(props)
            } catch (e: JSONException) {
                // Errors are reported and logged without being rethrown, so authenticate goes on
                // to the next steps with these preferences unsaved.
                SentryReporting.reportException(e)
                e.printStackTrace()
            }
        }
    }
}
