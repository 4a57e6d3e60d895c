/*
 * Runs one login attempt. It shows an "Authenticating" dialog, then on the IO dispatcher
 * initializes Sentry with the email and authenticates through BrandingLoginPresenterImpl. Back on
 * the calling context, the result picks the next step, checked in order: new-password dialog,
 * two-factor activity, login completion, or an error toast. Any exception is reported, closes the
 * dialog and shows its message.
 */
package presenters

import android.content.Intent
import app.listeners.SentryInitializer
import app.util2.EncryptedPrefsProvider
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity
import com.dalsanix.anywhereworks.global.AWApplication
import io.sentry.android.core.AndroidLogger
import io.sentry.android.core.SentryAndroid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginCoroutine(
    private val presenter: BrandingLoginPresenterImpl,
    private val secondaryDomain: Boolean,
    private val email: String,
    private val password: String,
    private val brandId: String
) {
    suspend operator fun invoke() {
        presenter.view.setDialog(presenter.view.createDialog(presenter.activity, "Authenticating"))
        try {
            val tempToken = withContext(Dispatchers.IO) {
                val providerHelper = EncryptedPrefsProvider(AWApplication.appContext)
                // Sentry is initialized on each attempt, before authentication, with the encrypted
                // preferences and the email being signed in.
                val initializer = SentryInitializer(providerHelper.getEncryptedPreferences(), email)
                SentryAndroid.init(
                    presenter.activity,
                    AndroidLogger(),
                    initializer)
                BrandingLoginPresenterImpl.authenticateUser(presenter, email, password, presenter.activity, brandId, secondaryDomain, presenter.sessionManager)
            }
            // The new-password flow wins over MFA, and MFA over success, so a token flagged for
            // MFA starts two-factor even when it is not successful.
            if (tempToken.isNewPasswordFlow) BrandingLoginPresenterImpl.showPasswordDialog(presenter, secondaryDomain, email) else if (tempToken.isMfaEnabled) {
                presenter.view.dismissDialog(presenter.activity, false)
                val twoFactorAuthActivityIntent =
                    Intent(presenter.activity, TwoFactorAuthActivity::class.java)
                        .putExtra("email", email)
                // A failed MFA result forwards its error message to the two-factor screen as
                // mfa_error.
                if (!tempToken.isSuccess) twoFactorAuthActivityIntent.putExtra(
                    "mfa_error",
                    tempToken.errorMessage
                )
                (presenter.activity).startActivityForResult(
                    twoFactorAuthActivityIntent,
                    presenter.requestCode
                )
            } else if (tempToken.isSuccess) {
                BrandingLoginPresenterImpl.onLoginComplete(presenter, secondaryDomain)
            } else {
                presenter.view.dismissDialog(presenter.activity, false)
                presenter.view.showToast(presenter.activity, tempToken.errorMessage)
            }
        } catch (e: Exception) {
            SentryReporting.SentryEventBuilder.reportException(e)
            e.printStackTrace()
            presenter.view.dismissDialog(presenter.activity, false)
            // Falls back to a fixed message when the exception has none.
            presenter.view.showToast(presenter.activity, e.localizedMessage ?: "Authentication failed")
        }
    }
}
