package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.Result
import com.dalsanix.voiceclientsdk.BusinessLineManager
import com.dalsanix.voiceclientsdk.jdos.LoginSessionParams
import com.fullauth.api.model.mfa.MFAResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.listeners.OtpVerifyCallback
import app.util2.AuthManager
import util.ViewHelper

class TwoFactorAuthActivity : AppCompatActivity() {

    private suspend fun resendOtpCoroutine(activity: TwoFactorAuthActivity, dialog: Dialog) {
        val response = AuthManager.resendOtp()
        // resendOtp runs on the caller's dispatcher. Only the view updates switch to Main, because
        // views may only be touched on the main thread.
        withContext(Dispatchers.Main) {
            dialog.dismiss()
            if (response != null) {
                if (response.isOk) {
                    activity.mResendOTP.text = "Code sent!"

                    // Restore the resend prompt after a short delay
                    Handler().postDelayed({
                        activity.mExceedError.visibility = View.GONE
                        activity.mVerifiedTV.visibility = View.VISIBLE
                        activity.mResendOTP.text = "Resend code"
                    }, 2000)
                } else if (response.mfaCode.equals("mfa_otp_service_resend_exceeded")) {
                    activity.mResendOTP.visibility = View.GONE
                    activity.mViewHelper.showOtpDialog(activity, response.msg)
                } else {
                    activity.mViewHelper.showOtpDialog(activity, response.msg)
                    activity.mResendOTP.visibility = View.GONE
                }
            } else {
                // A null response is treated as the resend limit being reached. The resend link is
                // hidden and the limit error is shown.
                activity.mResendOTP.visibility = View.GONE
                activity.mExceedError.visibility = View.VISIBLE
                activity.mViewHelper.showOtpDialog(activity, "Exceeded your limit please try again later")
            }
        }
    }

    /**
     * Puts the screen into its verifying state. All six underlines are cleared and the resend link
     * is hidden until a result arrives.
     */
    class VerifyingOtpUiUpdater(
        private val dialog: Dialog,
        private val activity: TwoFactorAuthActivity
    ) {
        suspend operator fun invoke() {
            dialog.findViewById<TextView>(R.id.not_now_button).text = "Authenticating.."
            activity.mResendOTP.visibility = View.GONE
            activity.mInCorrectOtpTextView.visibility = View.GONE
            activity.mVerifiedTV.visibility = View.VISIBLE

            activity.deactivateUnderline(activity.mView1)
            activity.deactivateUnderline(activity.mView2)
            activity.deactivateUnderline(activity.mView3)
            activity.deactivateUnderline(activity.mView4)
            activity.deactivateUnderline(activity.mView5)
            activity.deactivateUnderline(activity.mView6)
        }
    }
    class VerifyOtpResultHandler(
        private val dialog: Dialog,
        private val result: Result,
        private val activity: TwoFactorAuthActivity
    ) {
        suspend operator fun invoke() {
            dialog.dismiss()

            if (result.success) {
                val id = activity.mPreference.getString("id", "")
                val username = activity.mPreference.getString("user_login", "")
                val name = activity.mContext.getString(R.string.app_name)
                // Brand falls back to the bundled brand_id resource. The other keys fall back to
                // an empty string.
                val brand = activity.mPreference.getString("brand_id", activity.mContext.getString(R.string.brand_id))
                val parentId = activity.mPreference.getString("account_id", "")
                val deviceId = activity.mDeviceId
                val assetAccountId = activity.mPreference.getString("asset_account_id", "")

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
                    activity.mContext,
                    loginSessionParams,
                    activity.mPreference.getString("fullAuth_accessToken", ""),
                    OtpVerifyCallback(dialog, activity)
                )
            } else {
                // On failure only a toast is shown. The views keep the verifying state set
                // earlier.
                ViewHelper.showToast(activity.mContext, result.errorMessage)
            }
        }
    }

    class VerifyOtpErrorHandler(
        private val dialog: Dialog,
        private val response: MFAResponse?,
        private val activity: TwoFactorAuthActivity
    ) {
        suspend operator fun invoke() {
            dialog.dismiss()

            // Only a wrong code keeps resending available. All six underlines are re-highlighted
            // to mark the entry as rejected.
            if (response != null && response.mfaCode.equals("mfa_wrong_otp")) {
                activity.apply {
                    activateUnderline(mView1)
                    activateUnderline(mView2)
                    activateUnderline(mView3)
                    activateUnderline(mView4)
                    activateUnderline(mView5)
                    activateUnderline(mView6)
                    mInCorrectOtpTextView.visibility = View.VISIBLE
                    mResendOTP.text = "Resend code"
                    mResendOTP.visibility = View.VISIBLE
                }
            } else {
                // An expired session gets fixed text. Any other code shows the server's message.
                val errorMessage = when {
                    response!!.mfaCode.equals("mfa_session_expired") -> "OTP has expired"
                    else -> response.msg
                }
                activity.mViewHelper.showOtpDialog(activity, errorMessage)
                activity.mResendOTP.visibility = View.GONE
            }
        }
    }
}
