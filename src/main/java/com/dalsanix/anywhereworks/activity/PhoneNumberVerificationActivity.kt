package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.CountryCodeFragment
import app.ui.OtpVerificationFragment
import app.ui.PhoneVerificationFragment
import app.util2.CallDialogs
import app.util2.ChatUtils
import app.util2.CountryGeoInfo
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.service.InitialSyncService

/**
 * Registers the user's own mobile number: number entry (PhoneVerificationFragment), country list
 * (CountryCodeFragment) and code entry (OtpVerificationFragment) in one container.
 *
 * Extras: is_sync_done (synced: home screen next), is_sync_need (first sync next), or, from
 * CallDialogs.placeCall with no own number stored, is_sync_need=false with business_line_number,
 * to_number and source_activity: the call is placed once the number is verified.
 */
class PhoneNumberVerificationActivity : AppCompatActivity() {

    private lateinit var phoneFragment: PhoneVerificationFragment
    private var otpFragment: OtpVerificationFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container_country_code)

        phoneFragment = supportFragmentManager.findFragmentByTag("phone_verification") as? PhoneVerificationFragment
            ?: PhoneVerificationFragment().also {
                supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, it, "phone_verification")
                    .commit()
            }
    }

    /** Opens the country list above the number entry. */
    fun showCountrySelection() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, CountryCodeFragment(CountryGeoInfo.getAllCountries(this)))
            .addToBackStack(null)
            .commit()
    }

    /**
     * Called by CountryCodeFragment after it has popped itself; the number entry shows the
     * country when its view is created again.
     */
    fun setSelectedCountry(country: CountryGeoInfo) {
        phoneFragment.setCountry(country)
    }

    /**
     * The code was sent: opens code entry for that number. verificationId is the request id the
     * code is checked against; sendInfo picks the "sent by" label.
     */
    fun showVerificationFragment(verificationId: String?, countryCode: String, mobileNo: String, sendInfo: String?) {
        val fragment = OtpVerificationFragment()
        fragment.setVerificationParams(sendInfo, countryCode, mobileNo, verificationId)
        otpFragment = fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * The code was accepted and OtpVerificationFragment has stored country_code and phone_number.
     * A call that was waiting for the number is placed now; otherwise the app moves on.
     */
    fun completeVerification(preferences: SharedPreferences?, additionalArgs: String?) {
        otpFragment?.dismissDialog(this, false)
        ChatUtils.hideKeyboard(this)
        if (!intent.getBooleanExtra("is_sync_need", false) && intent.hasExtra("to_number")) {
            CallDialogs().placeCall(
                this,
                intent.getStringExtra("business_line_number"),
                intent.getStringExtra("to_number"),
                intent.getStringExtra("source_activity"),
                2001
            )
            finish()
            return
        }
        navigateAfterVerification()
    }

    /**
     * Leaves the screen, verified or skipped: synced users go home, users still to sync go to
     * SyncActivity (which starts InitialSyncService unless it runs already), and a call that
     * asked for the number just returns.
     */
    fun navigateAfterVerification() {
        when {
            intent.getBooleanExtra("is_sync_done", false) -> {
                startActivity(Intent(this, NavigationActivity::class.java))
                finishAffinity()
            }
            intent.getBooleanExtra("is_sync_need", false) -> {
                startActivity(
                    Intent(this, SyncActivity::class.java).putExtra(
                        "should_start_service",
                        !ChatUtils.isServiceRunning(this, InitialSyncService::class.java.canonicalName)
                    )
                )
                finishAffinity()
            }
            else -> finish()
        }
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
    }

    /** Back goes to the fragment's own back handling; on the number entry it skips the step. */
    override fun onBackPressed() {
        when (val current = supportFragmentManager.findFragmentById(R.id.fragment_container)) {
            is CountryCodeFragment -> current.handleBack()
            is OtpVerificationFragment -> current.exitVerification()
            else -> navigateAfterVerification()
        }
    }
}
