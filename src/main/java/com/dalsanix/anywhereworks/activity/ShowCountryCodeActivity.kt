/*
 * Hosts a country list fragment and hands the chosen country back to the caller as an activity
 * result. The caller's "selected_position" extra is read in onCreate and sent back unchanged with
 * the chosen country's code and flag, so returnSelectedCountry must run only after onCreate.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.R
import app.ui.CountryCodeFragment
import app.util2.CountryGeoInfo

class ShowCountryCodeActivity : AppCompatActivity() {
    private var mPosition: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container_country_code)

        // Defaults to 0 when the caller sent no position, so mPosition is non-null after onCreate
        // and the !! below holds.
        mPosition = intent.getIntExtra("selected_position", 0)

        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fragment_container, CountryCodeFragment(CountryGeoInfo.getAllCountries(this)))
        transaction.commit()
    }

    /**
     * Back closes without calling setResult, so the caller gets the default cancelled result.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.pager_holder_slide_in, R.anim.empty_animation)
    }

    fun returnSelectedCountry(pCountryGeoInfo: CountryGeoInfo) {
        val intent = Intent()
        intent.putExtra("selected_position", mPosition!!)
        // The code is sent as a string through toString, whatever its declared type.
        intent.putExtra("country_code", pCountryGeoInfo.countryCode.toString())
        intent.putExtra("country_flag", pCountryGeoInfo.flag)

        setResult(Activity.RESULT_OK, intent)
        finish()
        // Called after finish so the exit uses these animations instead of the default transition.
        overridePendingTransition(R.anim.pager_holder_slide_in, R.anim.empty_animation)
    }
}
