/*
 * Backs an OTP entry screen: it checks six entered digits, turns key codes into digit text, starts
 * verification of a code and requests a new OTP from the server. The requests run in coroutines on
 * a Main-dispatcher scope owned by the presenter, with network and preference work moved to the IO
 * dispatcher. Results go back through the PreferencesView passed in. The access token is read from
 * the shared preferences under "fullAuth_accessToken", and is empty when absent.
 */
package presenters

import android.app.Activity
import android.content.SharedPreferences
import app.api.ApiRequests2
import app.ui.contract.PreferencesView
import app.util2.SentryReporting
import app.media.NetworkUtils
import app.util2.PreferenceStore
import com.dalsanix.anywhereworks.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class OtpVerificationPresenter(
    pContext: Activity,
    pOTPView: PreferencesView
) {
    val activity: Activity = pContext
    val view: PreferencesView = pOTPView
    /**
     * Loaded once at construction; verifyOtp reads the token from here, while requestOtp opens its
     * own copy on the IO thread.
     */
    val preferences: SharedPreferences = PreferenceStore(activity).getPreferences()
    private val networkUtils = NetworkUtils()
    private val scope = CoroutineScope(Dispatchers.Main)

    // OTP validation logic
    fun validateOtp(one: Int, two: Int, three: Int, four: Int, five: Int, six: Int): Boolean {
        // True only when all six arguments equal 1; any other value shows the six-digit toast,
        // calls onSettingsSaved and returns false.
        return if (one == 1 && two == 1 && three == 1 && four == 1 && five == 1 && six == 1) {
            true
        } else {
            view.showToast(activity, "OTP number should be six digit")
            view.onSettingsSaved()
            false
        }
    }

    // Map key code to digit string
    fun digitForKey(keyCode: Int): String {
        // Consecutive codes 7 to 16 map to "0" to "9", so 10 gives "3"; any other code gives an
        // empty string.
        return when (keyCode) {
            7 -> "0"
            8 -> "1"
            9 -> "2"
            10 -> "3"
            11 -> "4"
            12 -> "5"
            13 -> "6"
            14 -> "7"
            15 -> "8"
            16 -> "9"
            else -> ""
        }
    }

    // OTP verification request
    fun verifyOtp(pVerificationCode: String, phone: String?) {
        // A null phone stops before the network check, and with no connection nothing is launched;
        // both cases only show a toast.
        if (phone != null) {
            if (networkUtils.isConnected(activity)) {
                // Read before launching, so the coroutine captures a plain string; an absent key
                // becomes an empty token.
                val accessToken =
                    preferences.getString("fullAuth_accessToken", "") ?: ""
                scope.launch {
                    val request = OtpVerificationCoroutine(this@OtpVerificationPresenter, pVerificationCode, phone, accessToken)
                    request.verify()
                }
            } else {
                view.showToast(activity, "There is no internet connection")
            }
        } else {
            view.showToast(
                activity,
                "To check your OTP number, your mobile notificaton id is mandatory"
            )
        }
    }

    // Request a new OTP
    fun requestOtp(mobileNumber: String, mobileCode: String) {
        scope.launch {
            val context = activity
            val resultJson = withContext(Dispatchers.IO) {
                val preferences =
                    PreferenceStore(context).getPreferences()
                val json = JSONObject()
                try {
                    val object1 = JSONObject()
                    // Spaces are stripped from both parts and the code goes first, so "+1 " and
                    // "555 0100" give "+15550100".
                    val mobile_number = mobileCode.replace(" ", "").trim() +
                        mobileNumber.replace(" ", "").trim()
                    object1.put("mobile_number", mobile_number)
                    object1.put(
                        "brand_id",
                        preferences.getString("brand_id", "")
                    )
                    object1.put("channel", context.resources.getString(R.string.channel))
                    val accessToken = preferences.getString(
                        "fullAuth_accessToken", ""
                    )
                    val requests = ApiRequests2()
                    val helper = ApiRequests2.postRequest(object1.toString(), accessToken)
                    // Only 200 or 201 counts as reached; the body must then carry success true
                    // before verification_id is read, and a missing id throws into the catch.
                    if (helper.responseStatusCode == 200 ||
                        helper.responseStatusCode == 201
                    ) {
                        val responseObject = JSONObject(helper.responseData)
                        if (responseObject.getBoolean("success")) {
                            responseObject.toString()
                            val verificationId = responseObject.getString("verification_id")
                            json.put("verification_id", verificationId)
                        } else {
                            json.put("error", "Requesting OTP Failed")
                        }
                    } else {
                        json.put("error", "UnAuthorized user for verification")
                    }
                } catch (exception: Exception) {
                    SentryReporting.logException(exception)
                    exception.printStackTrace()
                    json.put("error", "Something went wrong")
                }
                // The block yields either verification_id or error, so the Main-thread branch
                // below always finds one of the two keys.
                json
            }
            if (resultJson.has("verification_id")) {
                view.showSetting(resultJson.getString("verification_id"))
            } else {
                val errorMsg = resultJson.getString("error")
                view.showToast(context, errorMsg)
            }
        }
    }
}
