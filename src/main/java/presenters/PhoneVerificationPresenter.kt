package presenters

import android.app.Activity
import android.content.SharedPreferences
import app.api.ApiRequests2
import app.media.NetworkUtils
import app.ui.contract.VerificationView
import app.util2.PreferenceStore
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Drives the phone-number entry screen: checks the number, then asks the server to send a
 * verification code to it (the same request OtpVerificationPresenter.requestOtp sends) and hands
 * the verification id to the view.
 */
class PhoneVerificationPresenter(pContext: Activity, pView: VerificationView) {
    private val activity: Activity = pContext
    private val view: VerificationView = pView
    private val preferences: SharedPreferences = PreferenceStore(activity).getPreferences()
    private val networkUtils = NetworkUtils()

    /** Coroutines start on the main thread, so the view calls after withContext run there. */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * A number is accepted when, without spaces and dashes, it is 6 to 15 digits; otherwise the
     * view shows why and false is returned.
     */
    fun validatePhoneNumber(mobileNo: String, countryCode: String): Boolean {
        val digits = mobileNo.replace(" ", "").replace("-", "")
        if (digits.isEmpty()) {
            view.showToast(activity, "Please enter your mobile number")
            return false
        }
        if (!digits.all { it.isDigit() } || digits.length < 6 || digits.length > 15) {
            view.showToast(activity, "Please enter a valid mobile number")
            return false
        }
        if (countryCode.isEmpty()) {
            view.showToast(activity, "Please choose your country")
            return false
        }
        return true
    }

    /**
     * Sends the code request for countryCode + mobileNo (spaces removed). On success the view
     * gets the full number and the verification id; any failure is shown as a toast.
     */
    fun requestVerificationCode(mobileNo: String, countryCode: String) {
        if (!networkUtils.isConnected(activity)) {
            view.showToast(activity, "There is no internet connection")
            return
        }
        view.showDialog(activity, "Sending verification code...")
        scope.launch {
            val fullNumber = countryCode.replace(" ", "").trim() + mobileNo.replace(" ", "").trim()
            val resultJson = withContext(Dispatchers.IO) {
                val json = JSONObject()
                try {
                    val body = JSONObject()
                    body.put("mobile_number", fullNumber)
                    body.put("brand_id", preferences.getString("brand_id", ""))
                    body.put("channel", activity.resources.getString(R.string.channel))
                    val accessToken = preferences.getString("fullAuth_accessToken", "")
                    val helper = ApiRequests2.postRequest(body.toString(), accessToken)
                    if (helper.responseStatusCode == 200 || helper.responseStatusCode == 201) {
                        val responseObject = JSONObject(helper.responseData)
                        if (responseObject.getBoolean("success")) {
                            json.put("verification_id", responseObject.getString("verification_id"))
                        } else {
                            json.put("error", "Requesting OTP Failed")
                        }
                    } else {
                        json.put("error", "UnAuthorized user for verification")
                    }
                } catch (exception: Exception) {
                    SentryReporting.logException(exception)
                    json.put("error", "Something went wrong")
                }
                json
            }
            view.hideProgress(activity, false)
            if (resultJson.has("verification_id")) {
                view.onVerificationSent(fullNumber, resultJson.getString("verification_id"), mobileNo, countryCode)
            } else {
                view.showToast(activity, resultJson.getString("error"))
            }
        }
    }
}
