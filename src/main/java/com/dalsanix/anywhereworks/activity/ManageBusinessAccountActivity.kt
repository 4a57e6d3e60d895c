/*
 * Shows the manage-business screen, whose rows lead to billing, business hours and account
 * details. It also provides three static openers that each track an analytics event, start their
 * target activity and apply the same pair of transition values. The openers read the lateinit
 * fields mGoogleAnalyticsHelper, mPreference and mMap, which only onCreate fills, so an opener
 * called before onCreate throws UninitializedPropertyAccessException. The openers are @JvmStatic,
 * so Java callers can reach them as static methods on the class. The click listeners set in
 * onCreate each receive this activity and an integer.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.api.constant.ApiEndpoints
import com.dalsanix.anywhereworks.R
import databinding.ManageBusinessBinding
import app.listeners.ActivityClickListener
import app.listeners.ActivityDispatchClickListener
import app.listeners.ContextMenuClickListener
import app.listeners.FragmentActivityClickListener
import app.util2.AnalyticsHelper
import app.util2.AnalyticsTracker
import app.util2.CallDialogs
import app.util2.PreferenceStore

class ManageBusinessAccountActivity : AppCompatActivity() {

    /**
     * Set in onCreate from AnalyticsTracker.getInstance and used by all three openers for their
     * first event.
     */
    private lateinit var mGoogleAnalyticsHelper: AnalyticsTracker
    companion object {
        @JvmStatic
        fun openBusinessHours(activity: ManageBusinessAccountActivity) {
            activity.mGoogleAnalyticsHelper.trackEvent(
                "Business Hours Viewed",
                "Business Hours Viewed",
                ""
            )
            val intent = Intent(activity, EditWorkingWorkActivity::class.java)
            intent.putExtra("business_hours", true)
            activity.startActivity(intent)
            // Same transition pair as openBilling and openAccountDetails; onBackPressed uses a
            // different pair.
            activity.overridePendingTransition(2130772021, 2130772026)
        }


        @JvmStatic
        fun openBilling(activity: ManageBusinessAccountActivity) {
            // Connectivity is checked first. With no active network, or one that reports it is not
            // connected, nothing is tracked or started and only the toast below appears.
            val connectivityManager =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo

            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {

                activity.mGoogleAnalyticsHelper.trackEvent(
                    "Billing Viewed",
                    "Billing Viewed",
                    ""
                )


                // After the tracker event above, a second helper sends an event carrying the mMap
                // parameters captured in onCreate, and then the billing screen view is recorded.
                // All three run only when online.
                val analyticsHelper = AnalyticsHelper(activity)
                analyticsHelper.trackEvent("Terms and Condition", activity.mMap)

                AnalyticsTracker.getInstance(activity).trackScreen("Billing Screen")
                val webIntent = Intent(activity, WebviewActivity::class.java)
                webIntent.putExtra("web_view_title", "Billing")
                // The URL is mobileBillingUrl followed directly by the stored account id, then
                // &brandId= and the stored brand id. For example, account A1 and brand B2 give
                // mobileBillingUrl + "A1&brandId=B2".
                webIntent.putExtra(
                    "web_view_url",
                    ApiEndpoints.mobileBillingUrl + activity.mPreference.getString("asset_account_id", "") +
                        "&brandId=" + activity.mPreference.getString("brand_id", "")
                )
                webIntent.putExtra("web_view_download", false)
                activity.startActivity(webIntent)
                activity.overridePendingTransition(2130772021, 2130772026)
                // Returning here keeps the offline toast below from also showing after a
                // successful launch.
                return
            }
            CallDialogs.showToast(activity, "There is no internet connection")
        }


        @JvmStatic
        fun openAccountDetails(activity: ManageBusinessAccountActivity) {
            activity.mGoogleAnalyticsHelper.trackEvent(
                "Account Details Viewed",
                "Account Details Viewed",
                ""
            )
            val intent = Intent(activity, AccountDetailsActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(2130772021, 2130772026)
        }

        const val DEFAULT_CODE = 0
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // Runs after finish with its own transition pair, unlike the pair used by the openers.
        overridePendingTransition(2130772019, 2130772025)
    }

    /**
     * Filled in onCreate with AnalyticsHelper tracking parameters and read by openBilling.
     */
    lateinit var mMap: Map<String, String>
    private lateinit var mPreference: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ManageBusinessBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Loaded before any opener can run; openBilling reads asset_account_id and brand_id from
        // these preferences.
        mPreference =   PreferenceStore(this).getPreferences()
        mMap = AnalyticsHelper(this).getTrackingParams()
        window.decorView.systemUiVisibility = 9216
        mGoogleAnalyticsHelper = AnalyticsTracker.getInstance(this)
        binding.titleText.setText(R.string.app_name)
        binding.backButton.setOnClickListener(ActivityDispatchClickListener(this, 8))

        // Masks the 8192 bit out of the flags written just above, leaving the other bits of 9216
        // set. The mask must come after that write, or the write would restore the bit.
        val decor = window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility and 8192.inv()
        // The billing row is made visible each time the screen is created, whatever the layout
        // declares.
        binding.billingView.visibility = View.VISIBLE

        binding.billingView.setOnClickListener(ActivityClickListener(this, 7))
        // Business hours opens Business Hours (ContextMenuClickListener 10) and account details opens
        // Account Details (FragmentActivityClickListener 11); the two were swapped.
        binding.businessHoursView.setOnClickListener(ContextMenuClickListener(this, 10))
        binding.accountDetailsView.setOnClickListener(FragmentActivityClickListener(this, 11))
    }
}
