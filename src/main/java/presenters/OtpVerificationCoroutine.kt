/*
 * Sends a one-time-code check to the server on an IO thread while a progress dialog is shown, then
 * reports the outcome through the presenter's view. The code and id go out as a JSON body together
 * with the auth token. A request that throws gives a null helper, which dismisses the dialog and
 * shows a failure toast. On a 200 or 201 reply the JSON "success" flag chooses between handing the
 * result to loadPreference and showing a toast picked by the "valid" flag.
 */
package presenters

import app.api.ApiRequests2
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.http.HttpHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class OtpVerificationCoroutine(
    private val presenter: OtpVerificationPresenter,
    private val verificationCode: String,
    private val verificationId: String,
    private val authToken: String
) {

    suspend fun verify() {
        presenter.view.setDialog(
            presenter.view.createDialog(
                presenter.activity,
                "Verifying OTP"
            )
        )

        // The network call runs on the IO dispatcher. Any exception inside it is reported and
        // turned into null, so verify itself never throws from this block.
        val task: HttpHelper? = withContext(Dispatchers.IO) {
            try {
                val json = JSONObject()
                json.put("verification_code", verificationCode)
                json.put("verification_id", verificationId)
                ApiRequests2()
                ApiRequests2.postSettings(json.toString(), authToken)
            } catch (e: Exception) {
                SentryReporting.reportException(e)
                e.printStackTrace()
                null
            }
        }

        // If the HTTP helper is null, assume error
        task ?: run {
            presenter.view.dismissDialog(presenter.activity, false)
            presenter.view.showToast(presenter.activity, "OTP verification failed ")
            return
        }

        try {
            // Only 200 and 201 are parsed. Any other status dismisses the dialog and shows the
            // generic message.
            if (task.responseStatusCode == 200 || task.responseStatusCode == 201) {
                val result = JSONObject(task.responseData)

                // This success branch does not dismiss the dialog itself; it returns right after
                // loadPreference.
                if (result.getBoolean("success") == true) {
                    val phoneNumberArray = result.getString("success")
                    presenter.view.loadPreference(presenter.preferences, phoneNumberArray)
                    return
                } else {
                    presenter.view.dismissDialog(presenter.activity, false)

                    // A false "valid" flag gets the enter-valid-OTP toast; a true one falls
                    // through to the generic failure toast.
                    if (!result.getBoolean("valid")) {
                        presenter.view.showToast(presenter.activity, "Please enter valid OTP")
                        return
                    } else {
                        // This block will be executed if the 'valid' field is true
                        presenter.view.showToast(presenter.activity, "Something went wrong")
                        return
                    }
                }

            } else {
                presenter.view.dismissDialog(presenter.activity, false)
                presenter.view.showToast(presenter.activity, "Something went wrong")

                return
            }
        } catch (e: Exception) {
            // This catch is reached when the body is not valid JSON or lacks "success" or "valid",
            // because the org.json getters throw JSONException in those cases.
            SentryReporting.reportException(e)
            e.printStackTrace()
            presenter.view.dismissDialog(presenter.activity, false)
            presenter.view.showToast(presenter.activity, "Something went wrong")

            return
        }
    }
}
