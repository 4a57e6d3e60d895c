/*
 * Drives a forgot-password dialog. submitForgotPassword checks the email and the connection, picks
 * a brand id from the SIM country and logs an analytics event. It then launches a main-thread
 * coroutine that shows a progress dialog, runs requestResetEmail on the IO dispatcher, and closes
 * the dialog with a success or failure toast. requestResetEmail reads the access token from the
 * preferences loaded in init and returns one of two fixed strings, and the caller compares against
 * them to pick the outcome.
 */
package presenters

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import app.api.ApiRequests2
import app.ui.contract.DialogView
import app.util2.AnalyticsHelper
import app.util2.AnalyticsTracker
import app.util2.ChatUtils
import app.util2.PreferenceStore
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.HashMap

class BrandingForgotPasswordPresenter(pContext: Activity, pBrandingForgotPasswordView: DialogView) {
    private val activity = pContext
    private val view = pBrandingForgotPasswordView
    /**
     * Runs on the main dispatcher so the dialog and toast calls after the IO request happen on the
     * UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var brandName: String
    private val simCountry: String
    private val preferences: SharedPreferences

    init {
        // Starts as the default brand; submitForgotPassword overwrites it each time a submission
        // reaches the network step.
        brandName = activity.resources.getString(R.string.brand_default)
        val tm = pContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Read once at construction; an empty ISO code, e.g. with no SIM, falls to the default
        // brand below.
        simCountry = tm.simCountryIso
        preferences = PreferenceStore(pContext).preferences
    }

    fun closeWithSuccess() {
        view.dismissDialog(activity, true)
        activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out)
    }

    fun submitForgotPassword(pEmail: String) {
        val edt_name = pEmail
        // Only an exactly empty string is caught here; a blank one such as " " goes on to the
        // email format check.
        if (edt_name == "") {
            view.showToast(activity, " Please enter your email ")
        } else if (!ChatUtils.isValidEmail(pEmail)) {
            view.showToast(activity, "Invalid Email")
        } else {
            activity.let {
                val cm = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = cm.activeNetworkInfo
                // A null active network counts as offline, so the request is skipped and only a
                // toast is shown.
                val hi = activeNetwork != null && activeNetwork.isConnected
                if (!hi) {
                    view.showToast(activity, "There is no internet connection")
                } else {
                    // The brand id depends on the SIM's country
                    val simCountry = simCountry
                    // Case-insensitive, so "GB" or "gb" selects brand_gb and "CA" selects
                    // brand_ca; anything else, empty included, gets the default.
                    if (simCountry.equals("gb", ignoreCase = true)) {
                        brandName = activity.resources.getString(R.string.brand_gb)
                    } else if (simCountry.equals("ca", ignoreCase = true)) {
                        brandName = activity.resources.getString(R.string.brand_ca)
                    } else {
                        brandName = activity.resources.getString(R.string.brand_default)
                    }
                    val eventValue: MutableMap<String, String> = HashMap()
                    eventValue["Email"] = pEmail
                    eventValue["BrandId"] = brandName
                    AnalyticsHelper(activity).trackEvents(
                        "Reset Password",
                        eventValue)
                    // Copied to a local so the coroutine sends the brand chosen for this
                    // submission, even if a later call reassigns brandName.
                    val brandId = brandName
                    scope.launch {
                        // The progress dialog is set before switching to IO, and both branches
                        // below dismiss it.
                        view.setDialog(view.createDialog(activity, "Processing... "))
                        val result =
                            withContext(Dispatchers.IO) {
                                requestResetEmail(
                                    this@BrandingForgotPasswordPresenter,
                                    pEmail,
                                    brandId
                                )
                            }
                        // Must match requestResetEmail's success string exactly; any other return,
                        // including network or parse failure, takes the failure branch.
                        if (result == "Email sent. please check your inbox") {
                            AnalyticsTracker.getInstance(activity)
                                .trackEvent("Forgot Password", "Success", "")
                            // true tells the view the reset succeeded; the failure branch passes
                            // false.
                            view.dismissDialog(activity, true)
                            view.showToast(activity, "Reset password link is sent to your mail.")
                            activity.overridePendingTransition(
                                R.anim.activity_right_in,
                                R.anim.activity_right_out
                            )
                        } else {
                            AnalyticsTracker.getInstance(activity)
                                .trackEvent("Forgot Password", "Failure", "")
                            view.dismissDialog(activity, false)
                            view.showToast(activity, "Please check your email id or try again.")
                        }
                    }
                }
            }

        }
    }

    companion object {
        private fun requestResetEmail(
            presenter: BrandingForgotPasswordPresenter,
            email: String,
            brandId: String
        ): String {
            val jsonObject = JSONObject()
            jsonObject.put("email", email)
            jsonObject.put("brandId", brandId)
            // For this one brand id the request also carries source=mobile.
            if (brandId.equals("d1f07baa-a57c-474b-8577-56502de6d182", ignoreCase = true))
                jsonObject.put("source", "mobile")
            // A missing token falls back to an empty string.
            val authToken = presenter.preferences.getString("fullAuth_accessToken", "")
            val response = ApiRequests2.sendPasswordReset(jsonObject.toString(), authToken)
            // Success needs both HTTP 200 and a true "status" field. A non-200 code or a false
            // status falls through to the error string. So does a missing field or bad JSON, after
            // the exception is reported.
            if (response.responseStatusCode == 200) {
                try {
                    val jsonObject1 = JSONObject(response.responseData)
                    val status = jsonObject1.getBoolean("status")
                    if (status) return "Email sent. please check your inbox"
                } catch (e: Exception) {
                    SentryReporting.SentryEventBuilder.reportException(e)
                    e.printStackTrace()
                }
            }
            return "Error occurred Please try again"
        }
    }
}
