/*
 * Changes the user's password, then refreshes the stored role and logs in again with the new
 * password. run shows a progress dialog and sends the new password on the IO dispatcher through
 * UpdatePasswordRequestCoroutine, which reads the account id, user id and access token from
 * presenter.userPreferences. A null response, a non-200 status or an "ok" of false hides the
 * progress dialog, shows an error message and stops. On success it dismisses the dialog and clears
 * the create-password flag. It then fetches the role on IO, hides progress and calls
 * loginWithCredentials.
 */
package presenters

import android.app.Dialog
import app.api.ApiRequests
import com.dalsanix.anywhereworks.http.HttpHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class BrandingLoginUpdatePasswordCoroutine(
    private val presenter: BrandingLoginPresenterImpl,
    private val newPassword: String,
    private val dialog: Dialog,
    private val email: String,
    private val shouldNavigate: Boolean
) {

    suspend fun run() {
        presenter.view.setProgressDialog(presenter.view.createProgressDialog(presenter.activity, "Loading..."))

        // The request body has a single field, for example {"newPassword":"abc123"}.
        val loginObj = JSONObject().put("newPassword", newPassword)

        val lUpdatePasswordResponse = withContext(Dispatchers.IO) {
            UpdatePasswordRequestCoroutine(presenter, loginObj).run()
        }

        // A null response is handled the same way as a non-200 status.
        if (lUpdatePasswordResponse == null || lUpdatePasswordResponse.responseStatusCode != 200) {
            presenter.view.toggleProgressDialog(presenter.activity, false)
            presenter.view.showMessage(presenter.activity, "Error occurred Please try again")
            return
        }

        // Neither the parse nor getBoolean is caught here, so a body that is not JSON or has no
        // "ok" field throws a JSONException to the caller.
        val responseBody = JSONObject(lUpdatePasswordResponse.responseData)
        if (!responseBody.getBoolean("ok")) {
            presenter.view.toggleProgressDialog(presenter.activity, false)
            presenter.view.showMessage(presenter.activity, "Error occurred Please try again")
            return
        }

        // The dialog is closed only after the server confirms success, so every failure path above
        // leaves it open.
        dialog.dismiss()
        presenter.sessionManager.saveValue(false, "is_create_password_flow_enabled")

        // A failed role request does not stop the login; the stored role is simply left unchanged.
        val lHttpHelper = withContext(Dispatchers.IO) {
            UpdatePasswordAccessTokenCoroutine(presenter).run()
        }

        // The role is only stored when the response carries data.role.role
        if (lHttpHelper != null && lHttpHelper.responseStatusCode == 200) {
            val json = JSONObject(lHttpHelper.responseData)
            if (json.getJSONObject("data").has("role")
                && json.getJSONObject("data").getJSONObject("role").has("role")
            ) {
                val role = json.getJSONObject("data").getJSONObject("role").getString("role")
                BrandingLoginPresenterImpl.setUserRole(presenter, role)
            }
        }

        presenter.view.toggleProgressDialog(presenter.activity, false)
        // The progress dialog is hidden before this call, and the login uses the password that was
        // just accepted.
        BrandingLoginPresenterImpl.loginWithCredentials(presenter, email, newPassword, shouldNavigate)
    }

    class UpdatePasswordRequestCoroutine(
        private val presenter: BrandingLoginPresenterImpl,
        private val json: JSONObject
    ) {
        suspend fun run(): HttpHelper? {
            val prefs = presenter.userPreferences
            // Any preference that is missing is sent as an empty string.
            return ApiRequests.updateUserPassword(
                prefs.getString("asset_account_id", ""),
                prefs.getString("id", ""),
                prefs.getString("fullAuth_accessToken", ""),
                json.toString()
            )
        }
    }

    class UpdatePasswordAccessTokenCoroutine(
        private val presenter: BrandingLoginPresenterImpl
    ) {
        suspend fun run(): HttpHelper? {
            return ApiRequests.getMyRole(
                presenter.userPreferences.getString("fullAuth_accessToken", "")
            )
        }
    }
}
