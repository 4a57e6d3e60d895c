/*
 * Loads the business details for the stored account from a remote endpoint and shows them on one
 * screen. onCreate reads the access token, brand id and pin from preferences and checks
 * connectivity. It then launches a main-thread coroutine that runs the blocking fetch on the IO
 * dispatcher and passes the resulting string map to populateDetails. The companion fetch function
 * turns the JSON reply into that map, using the activity's key fields, and populateDetails and
 * showError switch between the progress, content and error views. The coroutine's job is kept so
 * onDestroy can cancel it.
 */
package com.dalsanix.anywhereworks.activity

import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.http.HttpSender
import app.api.constant.ApiEndpoints
import databinding.AccountDetailsBinding
import java.io.IOException
import java.util.HashMap
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import app.listeners.ActivityDispatchClickListener
import app.listeners.ActivityNavigationClickListener
import org.json.JSONObject
import org.json.JSONException
import app.util2.PreferenceStore
import app.util2.SentryReporting

class AccountDetailsActivity : AppCompatActivity() {

    companion object {
        const val ZERO = 0

        /**
         * Blocking network call, so it must run off the main thread (onCreate calls it inside
         * async on Dispatchers.IO). It takes the activity only to read its private key names and
         * messages, so the map it returns uses exactly the keys that populateDetails looks up.
         */
        private fun fetchAccountDetails(
            activity: AccountDetailsActivity,
            accessToken: String,
            brandId: String,
            uniquePin: String
        ): LinkedHashMap<String, String> {
            val accountDetailsDataMap = LinkedHashMap<String, String>()
            var httpHelper = HttpHelper().apply {
                url = "${ApiEndpoints.businessInfoByBrandUrl}$brandId&uniquePin=$uniquePin"
                setRequestMethod(HttpMethod.GET)
                payload = null
                headers = HashMap<String, String>().apply {
                    put("Authorization", "Bearer $accessToken")
                    put("Content-Type", "application/json")
                }
            }
            try {
                // If execute throws, httpHelper is still the unsent request built above, and the
                // status check below decides what happens next.
                httpHelper = HttpSender.execute(httpHelper)
            } catch (ioException: IOException) {
                SentryReporting.reportException(ioException)
                ioException.printStackTrace()
            }

            // These defaults are written first, so every returned map carries a success flag and
            // an error message. Only a successful reply that includes companyName overwrites the
            // flag. The message is never removed, but populateDetails reads it only when success
            // is not "true".
            accountDetailsDataMap[activity.successKey] = "false"
            accountDetailsDataMap[activity.errorMessageKey] = activity.noBusinessInfoMessage
            if (httpHelper.responseStatusCode == 200) {
                // A body that does not parse becomes an empty object, which has no "success" key,
                // so the defaults stand.
                val jsonResponse = try {
                    JSONObject(httpHelper.responseData)
                } catch (jsonException: JSONException) {
                    JSONObject()
                }
                if (jsonResponse.has("success") && jsonResponse.getBoolean("success")) {
                    // Success is tied to companyName alone: a reply with success true but no
                    // companyName still yields "false" and shows the no-business-info error.
                    if (jsonResponse.has("companyName")) {
                        accountDetailsDataMap[activity.companyNameKey] = jsonResponse.getString("companyName");
                        accountDetailsDataMap[activity.successKey] = "true";
                    }
                    if (jsonResponse.has("phoneNumber")) {
                        accountDetailsDataMap[activity.phoneKey] = jsonResponse.getString("phoneNumber");
                    }
                    if (jsonResponse.has("email")) {
                        accountDetailsDataMap[activity.emailKey] = jsonResponse.getString("email");
                    }
                    if (jsonResponse.has("address")) {
                        // The address joins up to eight statement fields in a fixed order, each
                        // followed by ", ". For example, only City "A" and ZIP "B" give "A, B, ",
                        // and trim() drops just the final space, leaving "A, B,". An address
                        // object with none of these fields stores an empty string.
                        val address = StringBuilder()
                        val addressJsonObject = jsonResponse.getJSONObject("address")
                        if (addressJsonObject.has("Statement Name 1")) {
                            address.append(addressJsonObject.getString("Statement Name 1")).append(", ")
                        }
                        if (addressJsonObject.has("Statement Name 2")) {
                            address.append(addressJsonObject.getString("Statement Name 2")).append(", ")
                        }
                        if (addressJsonObject.has("Statement Address 1")) {
                            address.append(addressJsonObject.getString("Statement Address 1")).append(", ")
                        }
                        if (addressJsonObject.has("Statement Address 2")) {
                            address.append(addressJsonObject.getString("Statement Address 2")).append(", ")
                        }
                        if (addressJsonObject.has("Statement City")) {
                            address.append(addressJsonObject.getString("Statement City")).append(", ")
                        }
                        if (addressJsonObject.has("Statement State")) {
                            address.append(addressJsonObject.getString("Statement State")).append(", ")
                        }
                        if (addressJsonObject.has("Statement Country")) {
                            address.append(addressJsonObject.getString("Statement Country")).append(", ")
                        }
                        if (addressJsonObject.has("Statement ZIP")) {
                            address.append(addressJsonObject.getString("Statement ZIP")).append(", ")
                        }
                        accountDetailsDataMap[activity.addressKey] = address.trim().toString()
                    }
                }
            } else {
                // Rewrites the same message already set as the default above.
                accountDetailsDataMap[activity.errorMessageKey] = activity.noBusinessInfoMessage
            }
            return accountDetailsDataMap
        }
    }

    /**
     * These key names link the map built in fetchAccountDetails to the lookups in populateDetails,
     * so both sides must use the same fields.
     */
    private val companyNameKey = "company_name"

    private val addressKey = "address"

    private val emailKey = "email"

    private val phoneKey = "phone"

    private val successKey = "success"

    private val errorMessageKey = "error_message"

    private val noBusinessInfoMessage = "Account doesn't have business info"

    private val noConnectionMessage = "Please check your internet connection"

    private val genericErrorMessage = "Something went wrong"

    private lateinit var binding: AccountDetailsBinding

    /**
     * Held so onDestroy can cancel the fetch coroutine, which runs in a scope not tied to the
     * activity's lifecycle.
     */
    private var fetchJob: Job? = null

    /**
     * Content stays hidden until populateDetails or showError makes it visible again.
     */
    private fun showProgress() {
        binding.progressBar.visibility = View.VISIBLE
        binding.contentLayout.visibility = View.GONE
    }

    /**
     * Errors are shown inside the content layout, so it is made visible while the empty text and
     * progress bar are hidden.
     */
    private fun showError(errorMessage: String) {
        binding.errorText.text = errorMessage
        binding.emptyText.visibility = View.GONE
        binding.errorText.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
        binding.contentLayout.visibility = View.VISIBLE
    }

    private fun populateDetails(accountDetailsDataMap: Map<String, String>) {
        // The flag is stored as a string and parsed with toBoolean; any value other than "true"
        // (case-insensitive) goes to the error branch.
        if (accountDetailsDataMap.containsKey(successKey) && (accountDetailsDataMap[successKey] ?: error("false")).toBoolean()) {
            if (accountDetailsDataMap.containsKey(addressKey)) {
                binding.addressText.text = accountDetailsDataMap[addressKey]
            } else {
                // Missing fields hide their views, and nothing here makes those views visible
                // again.
                binding.addressText.visibility = View.GONE
            }
            if (accountDetailsDataMap.containsKey(emailKey)) {
                binding.emailText.text = accountDetailsDataMap[emailKey]
            } else {
                binding.emailText.visibility = View.GONE
            }
            if (accountDetailsDataMap.containsKey(phoneKey)) {
                binding.phoneText.text = accountDetailsDataMap[phoneKey]
            } else {
                binding.phoneText.visibility = View.GONE
            }
            if (accountDetailsDataMap.containsKey(companyNameKey)) {
                binding.companyNameText.text = accountDetailsDataMap[companyNameKey]
                // The spinner is hidden and content shown only in this branch. Because success is
                // set only when companyName exists, this branch runs on every successful load.
                binding.progressBar.visibility = View.GONE
                binding.contentLayout.visibility = View.VISIBLE
            } else {
                binding.companyNameText.visibility = View.GONE
            }
        } else {
            // The fetch always sets an error message, so the generic fallback applies only to maps
            // that lack one.
            val errorMessage = accountDetailsDataMap[errorMessageKey]
            errorMessage?.let { showError(it) }
            errorMessage ?: showError(genericErrorMessage)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // overridePendingTransition is called right after finish so the exit uses these
        // animations.
        finish()
        overridePendingTransition(R.anim.animation_still, R.anim.animation_right_to_left)
    }

    override fun onDestroy() {
        // Cancelling stops the coroutine at its await, so populateDetails never touches views
        // after destroy. The blocking HTTP call itself keeps running until it returns.
        fetchJob?.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AccountDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // Fetching user preference for auth token, brandId and pin.
        val sharedPreferences: SharedPreferences = PreferenceStore(this).getPreferences()
        // Missing preferences fall back to empty strings, which are still sent in the header and
        // URL.
        val accessToken = sharedPreferences.getString(
            "fullAuth_accessToken",
            ""
        ).toString()
        val brandId = sharedPreferences.getString(
            "brand_id",
            ""
        ).toString()
        val uniquePin = sharedPreferences.getString(
            "asset_account_id",
            ""
        ).toString()

        binding.titleText.setText(R.string.str_account_details)
        binding.backButton.setOnClickListener(ActivityNavigationClickListener(this, 0))
        binding.contentLayout.setOnClickListener(ActivityDispatchClickListener(this, 0))

        // Launched on Dispatchers.Main so the view updates before and after the fetch run on the
        // UI thread.
        fetchJob = CoroutineScope(Dispatchers.Main).launch {
            val activeNetworkInfo: NetworkInfo? =
                (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            val isConnected:Boolean = activeNetworkInfo != null && activeNetworkInfo.isConnected
            // With no active connection the error is shown and no request is made.
            if(!isConnected){
                showError(noConnectionMessage)
            }
            else{
                showProgress()
                // Awaiting right away suspends the main coroutine without blocking the UI thread,
                // while the HTTP call runs on an IO thread.
                val accountDetailsDataMap = async(Dispatchers.IO) {
                    fetchAccountDetails(this@AccountDetailsActivity, accessToken,brandId,uniquePin)
                }.await()

                populateDetails(accountDetailsDataMap)
            }
        }
    }
}
