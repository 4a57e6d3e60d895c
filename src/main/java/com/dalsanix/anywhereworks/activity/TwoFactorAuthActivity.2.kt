package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.util2.AuthManager
import app.util2.CallDialogs
import app.util2.PreferenceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles OTP verification for the two-factor authentication (2FA) flow.
 */
class TwoFactorAuthActivity : Activity() {

    /**
     * Verifies the entered OTP, stores the returned tokens and completes the sign-in.
     * Shows an error when the verification fails.
     *
     * @param alertDialog The progress [Dialog] shown while verifying.
     */
    suspend fun veryOtp(alertDialog: Dialog) {
        val otp1 = mOTPEt1
        val otp2 = mOTPEt2
        val otp3 = mOTPEt3
        val otp4 = mOTPEt4
        val otp5 = mOTPEt5
        
        // The six fields are joined in order. Only the sixth field's text has spaces removed and
        // is trimmed, so "1","2","3","4","5","6 " becomes "123456".
        val otpText = otp1.text.toString() + otp2.text + otp3.text + otp4.text + otp5.text + mOTPEt6.text.toString().replace(" ", "").trim()
        
        var authenticationResult = AuthManager.verifyOtp(otpText)

        // A null result is treated as a failure and shown as a generic message.
        if (authenticationResult == null || !authenticationResult.isOk) {
            withContext(Dispatchers.Main) {
                val revalidationMsg = if (authenticationResult == null) {
                    "Something went wrong"
                } else {
                    authenticationResult.displayString
                }
                
                // If the progress dialog cannot take the new message, the rest of the failure
                // handling is skipped and the dialog is left open.
                if (!alertDialog.updateDialogMessage(revalidationMsg!!)) {
                    return@withContext
                }
                
                // Revalidate results
                authenticationResult = revalidateCodePairResult(authenticationResult)
                
                // An error alert is built only when the login must be cleared. Otherwise the
                // progress dialog simply closes.
                if (shouldClearLogin(authenticationResult!!)) {
                    alertDialog.dismiss()
                    val messageDetails = authenticationResult!!.toMessageConfig(alertDialog.context, alertDialog)
                    
                    if (messageDetails != null) {
                        val alertBuilder = CallDialogs().buildErrorAlert(messageDetails)
                        val messageAlertDialog: AlertDialog = alertBuilder.create()
                        
                        messageAlertDialog.setCancelable(true)
                        messageAlertDialog.setCanceledOnTouchOutside(true)
                        // Closing the error alert by cancel or dismiss also closes the progress
                        // dialog.
                        messageAlertDialog.setOnCancelListener(DialogInterface.OnCancelListener { 
                            alertDialog.dismiss()
                        })
                        messageAlertDialog.setOnDismissListener(DialogInterface.OnDismissListener { 
                            alertDialog.dismiss()
                        })
                        messageAlertDialog.show()
                    } else {
                        alertDialog.dismiss()
                    }
                } else {
                    alertDialog.dismiss()
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                alertDialog.updateDialogMessage("Verifying OTP")
            }
            
            val oauthAccessToken = authenticationResult.oauthAccessToken
            val editor = PreferenceStore(this).getPreferences().edit()
            
            // commit() writes synchronously, so the tokens are stored before authenticate() runs.
            editor.putString("fullAuth_refreshToken", oauthAccessToken.refreshToken)
            editor.putString("fullAuth_accessToken", oauthAccessToken.accessToken)
            editor.putLong("access_token_expires_at", oauthAccessToken.expires)
            editor.commit()
            
            val result = authenticate(authenticationResult)
            // Closing the dialog and reporting the result are UI work, so they go back to the main
            // thread.
            withContext(Dispatchers.Main) {
                alertDialog.dismiss()
                onAuthenticationResult(result)
            }
        }
    }
}
