package com.dalsanix.anywhereworks.activity

import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.api.ApiRequests
import app.api.ApiRequests2
import app.api.constant.ApiEndpoints
import app.interaction.CollabParser
import app.interaction.ContactParser
import app.listeners.ActivityClickListener2
import app.model.ChatUser
import app.util2.CallDialogs
import app.util2.ModuleStore
import app.util2.PreferenceStore
import app.util2.RemoteConfigSync
import app.util2.SentryReporting
import app.viewprofile.AuthViewModel
import app.widget.EditTextUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.http.HttpSender
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.ModuleJDO
import com.dalsanix.anywhereworks.`object`.Result
import com.fullauth.api.model.mfa.MFAResponse
import com.fullauth.api.model.oauth.OauthAccessToken
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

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
    private lateinit var resendOtpText: LatoTextView
    private lateinit var infoText: LatoTextView
    private lateinit var loginWithOtherMailView: LatoTextView
    private lateinit var statusText: LatoTextView
    private lateinit var titleText: LatoTextView
    private lateinit var preferences: SharedPreferences
    private lateinit var viewHelper: CallDialogs
    private lateinit var preferenceHelper: PreferenceStore
    private var digitEntered = false
    private var deletePending = false
    private val tag = "TwoFactorAuthActivity"
    private lateinit var context: TwoFactorAuthActivity
    private var pushToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.two_factor_auth)
        context = this
        preferenceHelper = PreferenceStore(this)
        viewHelper = CallDialogs()
        preferences = preferenceHelper.getSharedPreference()
        emailText = findViewById(R.id.email_text)
        resendOtpText = findViewById(R.id.resend_otp_text)
        infoText = findViewById(R.id.infoText)
        loginWithOtherMailView = findViewById(R.id.login_with_other_mail_text)
        statusText = findViewById(R.id.status_text)
        titleText = findViewById(R.id.title_text)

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

        // Lays content out behind the status bar and requests dark status-bar icons.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The email extra is optional, and without it the layout's default text stays.
        if (intent.hasExtra("email")) {
            emailText.text = "Please enter the 6-digit code we have sent to ${intent.getStringExtra("email")}"
        }
        if (intent.hasExtra("mfa_error")) {
            viewHelper.showOtpDialog(this, intent.getStringExtra("mfa_error"))
        }
        // Focus starts on the first field only if it is still empty.
        if (otpInput1.text.toString() == "") otpInput1.requestFocus()
        resendOtpText.setOnClickListener {
            // A null activeNetworkInfo means there is no default network and is treated as
            // offline.
            val info = (context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            if (info != null && info.isConnected) {
                // A code that was just sent is not requested again
                if (resendOtpText.text.toString() != "Code sent!") {
                    val progressDialog = CallDialogs.showMessageDialog(context, "Sending Otp")
                    progressDialog.show()
                    CoroutineScope(Dispatchers.Main).launch {
                        progressDialog.dismiss()
                    }
                }
            } else {
                CallDialogs.showToast(context, "There is no internet connection")
            }
        }
        // The token arrives asynchronously. pushToken stays "" until it succeeds, and a null token
        // is ignored.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token: String? -> token?.let { pushToken = it } }
        loginWithOtherMailView.setOnClickListener(ActivityClickListener2(this, 11))

        otpInput1.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // These watchers advance focus for input that arrives as text changes rather than
                // key events.
                if (EditTextUtils.getTextState(otpInput1) == 1) {
                    otpInput2.requestFocus()
                }
            }
        })

        otpInput2.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // Only the second field moves focus back when emptied by a text change.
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
                    // Only the combined length is checked, not one character per field. For
                    // example, fields "1","2","3","4","5","6" give "123456" and trigger
                    // verification.
                    val otp = otpInput1.text.toString().trim() + otpInput2.text.toString().trim() +
                            otpInput3.text.toString().trim() + otpInput4.text.toString().trim() +
                            otpInput5.text.toString().trim() + otpInput6.text.toString().trim()
                    if (otp.length == 6) verifyOtp()
                }
            }
        })

        // DONE verifies without the length check and consumes the action. Other actions verify
        // only when the code is complete and return false, so the default handling still runs.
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

        // Every action returns true, so the field's default key handling never runs. Digits from
        // key events enter only through keyCodeToDigit, and text that arrives without key events
        // is handled by the TextWatchers.
        otpInput1.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DEL -> { otpInput1.setText(""); otpInput1.requestFocus() }
                    KeyEvent.KEYCODE_ENTER -> submitIfComplete()
                    KeyEvent.KEYCODE_BACK -> finish()
                    else -> {
                        // On DOWN, an empty field is filled and digitEntered is set. This stops
                        // the UP branch from inserting the digit again.
                        if (EditTextUtils.getTextState(otpInput1) == 1) { digitEntered = false; focusEditText(otpInput2) }
                        else { otpInput1.setText(keyCodeToDigit(keyCode)); digitEntered = true; focusEditText(otpInput2) }
                    }
                }
                true
            } else if (event.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // DEL is acted on at UP only while deletePending is unset.
                    if (!deletePending) { otpInput1.setText(""); deletePending = true; otpInput1.setSelection(otpInput1.text!!.length); otpInput1.requestFocus() }
                } else {
                    if (keyCode != KeyEvent.KEYCODE_ENTER) {
                        if (otpInput1.text.toString() == "") {
                            digitEntered = true; otpInput1.setText(keyCodeToDigit(keyCode)); focusEditText(otpInput2)
                        } else { digitEntered = false; focusEditText(otpInput2) }
                    }
                }
                true
            } else true
        }

        otpInput2.setOnKeyListener { _, keyCode, event ->
            if (event != null) handleOtpKey(event, keyCode, otpInput1, otpInput2, otpInput3)
            // All actions are consumed, for the same reason as the first field.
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

        // The last field has no next field, so it keeps focus after a digit. DEL clears it and
        // moves back to the fifth field.
        otpInput6.setOnKeyListener { _, keyCode, event ->
            event.startTracking()
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) { deletePending = true; otpInput6.setText(""); otpInput5.requestFocus(); otpInput5.setSelection(otpInput5.text.toString().length) }
                if (keyCode == KeyEvent.KEYCODE_BACK) finish()
                else if (otpInput6.text.toString() == "") { otpInput6.setText(keyCodeToDigit(keyCode)); otpInput6.setSelection(otpInput6.text.toString().length); digitEntered = true }
                true
            } else {
                // Fills on UP only when DOWN did not already place a digit.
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
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                // After a delete, focus moves back to the previous field with the caret after its
                // text.
                KeyEvent.KEYCODE_DEL -> { mid.setText(""); current.requestFocus(); current.setSelection(current.text.toString().length) }
                KeyEvent.KEYCODE_BACK -> finish()
                KeyEvent.KEYCODE_ENTER -> submitIfComplete()
                else -> {
                    // A field that already has content is not overwritten, and focus just moves
                    // on.
                    if (EditTextUtils.getTextState(mid) == 1) { focusEditText(next); digitEntered = false }
                    else { mid.setText(keyCodeToDigit(keyCode)); focusEditText(next); digitEntered = true }
                }
            }
        } else if (event.action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (!deletePending) { mid.setText(""); deletePending = true; current.requestFocus(); current.setSelection(current.text.toString().length) }
            } else if (keyCode != KeyEvent.KEYCODE_ENTER) {
                if (mid.text.toString() == "") {
                    if (!digitEntered) { mid.setText(keyCodeToDigit(keyCode)); digitEntered = true; focusEditText(next) }
                } else { digitEntered = true; focusEditText(next) }
            }
        }
    }

    fun submitIfComplete() {
        val otp = otpInput1.text.toString().trim() + otpInput2.text.toString().trim() +
                otpInput3.text.toString().trim() + otpInput4.text.toString().trim() +
                otpInput5.text.toString().trim() + otpInput6.text.toString().trim()
        if (otp.length == 6) verifyOtp()
    }

    fun verifyOtp() {
        val info = (context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (info == null || !info.isConnected) {
            CallDialogs.showToast(context, "There is no internet connection")
        } else {
            val progressDialog = CallDialogs.showMessageDialog(context, "Verifying...")
            CoroutineScope(Dispatchers.Main).launch {
                progressDialog.show()
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Resolves the MFA access token into a logged-in user and returns a Result whose success is
     * true only when errorMessage ends up empty. Any exception outside the inner JSON handling is
     * reported and turned into the generic "Error occurred Please try again".
     */
    fun authenticate(mfaResponse: MFAResponse): Result {
        val apiRequests2 = ApiRequests2()
        val oauthAccessToken: OauthAccessToken = mfaResponse.oauthAccessToken
        val result = Result()
        var errorMessage = ""
        try {
            // Both the session and the file-token request are sent before either status is
            // checked, so the file token is requested even for a login that is then rejected.
            val sessionResponse = apiRequests2.fetchSession(oauthAccessToken.accessToken)
            val tokenRequest = HttpHelper()
            tokenRequest.setURL(ApiEndpoints.fileAuthTokenUrl)
            tokenRequest.setRequestMethod(HttpMethod.GET)
            val tokenHeaders = HashMap<String, String>()
            tokenHeaders.put("Authorization", "Bearer " + oauthAccessToken.accessToken)
            tokenRequest.setHeaders(tokenHeaders)
            val fileTokenResponse = HttpSender.execute(tokenRequest)
            if (sessionResponse.responseStatusCode != 200) {
                errorMessage = "Login doesn't exist"
            } else {
                try {
                    val sessionJson = JSONObject(sessionResponse.responseData)
                    val dataObj = sessionJson.getJSONObject("data")
                    val brandId = dataObj.getString("brandID").trim()
                    val linkedAccounts = dataObj.getJSONArray("linkedAccounts")
                    var accountId: String? = null
                    // Matching is a substring test on the whole serialized array, checked in this
                    // order. Any of the three markers selects "SEN42", and otherwise the first
                    // linked account is used. An empty array makes getString(0) throw a
                    // JSONException, which ends in the generic error. saveUserPreferences repeats
                    // these markers, and the two lists must stay in step.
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
                    if (fileTokenResponse!!.responseStatusCode == 200) {
                        val fileTokenJson = JSONObject(fileTokenResponse.responseData)
                        if (fileTokenJson.getBoolean("ok")) {
                            val authToken = fileTokenJson.getJSONObject("data").getString("authToken")
                            PreferenceStore(this).saveValue(authToken, "file_access_token")
                        }
                    }
                    val brandValid = brandId == context.getResources().getString(R.string.full_access_id) ||
                            brandId == context.getResources().getString(R.string.full_access_ss2) ||
                            brandId == context.getResources().getString(R.string.full_access_ss1)
                    val collabValid = collabBrandId != null && (collabBrandId == context.getString(R.string.full_access_id) ||
                            collabBrandId == context.getString(R.string.full_access_ss2) ||
                            collabBrandId == context.getString(R.string.full_access_ss1))
                    // Set before the brand check, so a user matching neither the session brand nor
                    // the integration brand fails with this message.
                    errorMessage = "Not a Valid User"
                    if (brandValid || collabValid) {
                        val contactCollection = ContactParser.parseCollection(dataObj.toString(), EntityJDO.ContactType.STAFF)
                        var validationMessage = "Not a Valid User"
                        val contactDao = ContactDao(context)
                        contactDao.insertContacts(contactCollection.contactList)
                        val contactMethodDao = ContactMethodDao(context)
                        contactMethodDao.saveContactMethods(contactCollection.contactMethodList)
                        val modules = ModuleJDO()
                        modules.chatModule = true
                        // Inbox is on for a session-brand match. The branch below also turns it on
                        // when only the integration brand qualifies.
                        modules.inboxModule = brandValid
                        // Only the integration's brand qualifies the user: store that brand instead
                        if (!brandValid && collabBrandId != null) {
                            // Inside the outer check with brandValid false, collabValid must hold,
                            // so this branch always clears the message.
                            if (collabValid) validationMessage = ""
                            // Must happen before saveUserPreferences, which stores dataObj's
                            // brandID as brand_id.
                            dataObj.remove("brandID")
                            dataObj.put("brandID", collabBrandId)
                            modules.inboxModule = true
                        } else {
                            validationMessage = ""
                        }
                        val moduleStore = ModuleStore(context)
                        moduleStore.saveModules(modules)
                        // Order matters here. This writes asset_account_id, which the record
                        // lookup below may overwrite, and fetchProfile then reads it back. If
                        // saving fails, nothing is written and the profile request gets "".
                        saveUserPreferences(dataObj, preferenceHelper)
                        val remoteConfigSync = RemoteConfigSync(context)
                        remoteConfigSync.fetchConfig()
                        // Read from stored preferences rather than from this MFA response. If it
                        // was never stored, this is "".
                        val fullAuthToken = preferences.getString("fullAuth_accessToken", "")
                        val recordResponse = apiRequests2.fetchRecord(dataObj.getString("id"), fullAuthToken)
                        // A non-200 record, profile or role response is skipped without affecting
                        // the result.
                        if (recordResponse.responseStatusCode == 200) {
                            val assetAccountJson = JSONObject(recordResponse.responseData)
                            if (assetAccountJson.has("accountId")) {
                                val assetAccount = assetAccountJson.getString("accountId")
                                preferenceHelper.saveValue(assetAccount, "asset_account_id")
                            }
                        }
                        val profileResponse = apiRequests2.fetchProfile(oauthAccessToken.accessToken,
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
                            // The role sits at data.role.role. Missing inner levels are skipped,
                            // but a missing "data" object throws. That turns the whole result into
                            // the generic error after contacts and preferences are already stored.
                            if (roleJson.getJSONObject("data").has("role") &&
                                roleJson.getJSONObject("data").getJSONObject("role").has("role")) {
                                val role = roleJson.getJSONObject("data").getJSONObject("role").getString("role")
                                preferenceHelper.saveValue(role, "user_role")
                            }
                        }
                        // Reached only after every step above succeeded, and it is empty on both
                        // qualifying paths.
                        errorMessage = validationMessage
                    }
                } catch (e: JSONException) {
                    SentryReporting.reportException(e)
                    e.printStackTrace()
                    errorMessage = "Error occurred Please try again"
                }
            }
        } catch (e: Exception) {
            SentryReporting.reportException(e)
            e.printStackTrace()
            errorMessage = "Error occurred Please try again"
        }
        // Success is derived only from the final message, so every path must leave it non-empty on
        // failure.
        result.success = errorMessage.isEmpty()
        result.errorMessage = errorMessage
        return result
    }

    companion object {

        /**
         * Requires onCreate to have run on the given activity, because preferences is lateinit.
         * Missing keys read as "".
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
            // KEYCODE_0 to KEYCODE_9 are 7 to 16, so subtracting 7 gives the digit. For example,
            // KEYCODE_5 (12) gives "5". Any other key, such as DEL (67), gives "", which clears a
            // field when set.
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
            underline.setBackgroundColor(activity.context.getResources().getColor(R.color.color_gravity))
        }

        private fun deactivateUnderline(activity: TwoFactorAuthActivity, underline: View) {
            underline.setBackgroundColor(activity.context.getResources().getColor(R.color.color_otp_border))
        }

        /**
         * When the field already has content, the caret is moved to its end.
         */
        private fun focusEditText(editText: LatoEditText) {
            if (EditTextUtils.getTextState(editText) == 1) {
                editText.requestFocus()
                editText.setSelection(editText.text.toString().length)
            } else {
                editText.requestFocus()
            }
        }

        /**
         * The id, firstName, lastName, login, linkedAccounts and brandID fields are required. If
         * one is missing, a JSONException skips saveAll, so none of the values are stored. The
         * failure is only reported, and authenticate's result is not affected.
         */
        private fun saveUserPreferences(dataObj: JSONObject, prefs: PreferenceStore) {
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
                val linkedAccounts = dataObj.getJSONArray("linkedAccounts")
                // Same marker order as in authenticate. Each marker sets both account_id and
                // asset_account_id, and otherwise both take the first linked account.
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
                props.put("brand_id", dataObj.getString("brandID"))
                props.put("user_logged_in", true)
                props.put("logged_in_verison", 3659)
                prefs.saveAll(props)
            } catch (e: JSONException) {
                SentryReporting.reportException(e)
                e.printStackTrace()
            }
        }
    }
}
