/*
 * Collects a phone number for verification inside PhoneNumberVerificationActivity, which it casts
 * its context and activity to throughout. onAttach stores the context, picks a default country and
 * builds the presenter; onCreateView then binds the views, shows the country's dial code and wires
 * four click targets. The send button passes the number and the label text to the presenter. The
 * VerificationView overrides give it dialog, toast and navigation hooks.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import app.ui.contract.DialogView
import app.ui.contract.VerificationView
import app.util2.ChatUtils
import app.util2.CountryGeoInfo
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import kotlin.jvm.internal.Ref
import presenters.PhoneVerificationPresenter

class PhoneVerificationFragment : Fragment(), VerificationView {
    private lateinit var mPhoneET: LatoEditText
    private lateinit var mCountryCodeIV: AppCompatImageView
    private lateinit var mCountryCodeTV: LatoTextView
    private lateinit var mBackButton: AppCompatImageView
    private lateinit var mNextButton: AppCompatButton
    /**
     * Stays null until setCountry or onAttach fills it; a country set before attachment is kept
     * instead of the context default.
     */
    private var mCountry: CountryGeoInfo? = null

    private var mDialog: Dialog? = null

    private lateinit var mMobilePresenter: PhoneVerificationPresenter
    private lateinit var mContext: Context

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Hides the keyboard and asks the host activity to show country selection; the flag image is
     * bound to it.
     */
    fun openVerificationScreen() {
        dismissKeyboard()
        (activity as PhoneNumberVerificationActivity).showCountrySelection()
    }

    /**
     * The BooleanRef made in onCreateView is shared across taps. A tap at 0 ms sets it and a tap
     * at 500 ms is ignored; the Handler clears it at 1200 ms, so a tap at 1300 ms goes through.
     * The delay runs whether or not validation passes.
     */
    fun onSendClicked(isButtonClicked: Ref.BooleanRef) {
        if (!isButtonClicked.element) {
            isButtonClicked.element = true;
            val mobileNo: String = mPhoneET.text.toString().trim()
            // This is the label text, which onCreateView fills with the country's dial code when a
            // country is set.
            val countryCode: String = mCountryCodeTV.text.toString().trim()
            // A code is requested only when the presenter accepts both the number and the dial
            // code.
            if (mMobilePresenter.validatePhoneNumber(mobileNo, countryCode)) mMobilePresenter.requestVerificationCode(mobileNo, countryCode)
            // Ignore repeated taps until the delay has passed
            Handler().postDelayed({ isButtonClicked.element = false }, 1200L)
        }
    }

    /**
     * Bound to the dial-code label, so tapping the code also opens country selection.
     */
    fun onSkipClicked() {
        dismissKeyboard()
        (activity as PhoneNumberVerificationActivity).showCountrySelection()
    }

    /**
     * Does nothing unless the phone field has focus; then it hides the keyboard, pops the support
     * back stack and lets the activity navigate onward.
     */
    fun onPhoneFieldBack() {
        if (mPhoneET.hasFocus()) {
            dismissKeyboard()
            // Pops the support back stack, where this screen's fragments are (was the platform fragmentManager).
            (activity as PhoneNumberVerificationActivity).supportFragmentManager.popBackStack()
            (activity as PhoneNumberVerificationActivity).navigateAfterVerification()
        }
    }

    private fun dismissKeyboard() {
        ChatUtils.hideKeyboard((mContext as PhoneNumberVerificationActivity))
    }

    override fun currentDialog(): Dialog? {
        return mDialog
    }

    override fun showDialog(pContext: Context, pText: String?): Dialog? {
        return DialogView.DialogViewHelper.showProgressDialog(this, pText ?: "", pContext)
    }

    /**
     * Paired with currentDialog so the DialogView helper can store the open dialog and find it
     * later.
     */
    override fun assignDialog(dialog: Dialog?) {
        mDialog = dialog
    }

    fun setCountry(pCountry: CountryGeoInfo) {
        mCountry = pCountry
    }

    /**
     * Runs before onCreateView, which reads mContext. The presenter is created here, so
     * onSendClicked depends on the fragment being attached. A host that is not a
     * PhoneNumberVerificationActivity makes the casts throw ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mContext.toString()
        if (mCountry == null) mCountry = CountryGeoInfo.fromContext(mContext)
        (mContext.getSystemService("input_method") as InputMethodManager).toggleSoftInput(2, 0)
        activity.toString()
        activity?.currentFocus.toString()
        mMobilePresenter = PhoneVerificationPresenter(mContext as PhoneNumberVerificationActivity, this@PhoneVerificationFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.mobile_verification, container, false)
        mPhoneET = view.findViewById(R.id.mobile_number)
        mCountryCodeIV = view.findViewById(R.id.country_flag)
        mCountryCodeTV = view.findViewById(R.id.country_code)
        mNextButton = view.findViewById(R.id.send_button)
        mBackButton = view.findViewById(R.id.phone_field_back_button)
        (view.findViewById(R.id.headerText) as LatoTextView).text = "To enable the phone feature in " + mContext.resources.getString(R.string.app_name) + " \n" + " app. Please register your mobile phone number"
        mPhoneET.requestFocus()
        mPhoneET.setSelection(mPhoneET.text.toString().length)
        // Without a country, the flag and the label keep their layout defaults.
        if (mCountry != null) {
            mCountryCodeTV.text = mCountry!!.countryCode
            mCountryCodeIV.setImageResource(mCountry!!.flagResource)
        }
        mCountryCodeIV.setOnClickListener { openVerificationScreen() }
        mCountryCodeTV.setOnClickListener { onSkipClicked() }
        val isButtonClicked = Ref.BooleanRef()
        mNextButton.setOnClickListener { onSendClicked(isButtonClicked) }
        mBackButton.setOnClickListener { onPhoneFieldBack() }
        return view
    }

    /**
     * Always passes false to the helper, whatever pExit is.
     */
    override fun hideProgress(pContext: Context, pExit: Boolean) {
        DialogView.DialogViewHelper.dismissDialog(this, false, pContext)
    }

    /**
     * Forwards to the activity in a different order: pSecond first, then the country code and the
     * mobile number, and pFirst last.
     */
    override fun onVerificationSent(pFirst: String?, pSecond: String?, pMobileNo: String, pCountryCode: String) {
        (activity as PhoneNumberVerificationActivity).showVerificationFragment(pSecond, pCountryCode, pMobileNo, pFirst)
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        DialogView.DialogViewHelper.showToast(pToastValue, pContext)
    }
}
