/*
 * Finishes a reminder save: it closes the dialog and signals the invite as sent before looking at
 * the result. Then it parses the payload and reports success or failure through analytics and a
 * toast.
 */
package presenters

import app.util2.AnalyticsTracker
import app.util2.SentryReporting
import org.json.JSONObject

class ReminderSaveContinuation(
    private val presenter: ReminderFragmentPresenter,
    private val payload: String,
    private val eventLabel: String,
    private val update: Boolean
) {
    fun save() {
        presenter.mView.dismissDialog(presenter.context!!, false)
        presenter.mView.onInviteSent()
        presenter.logPresenterState()
        val obj = try {
            JSONObject(payload)
        } catch (e: Exception) {
            SentryReporting.logException(e)
            e.printStackTrace()
            null
        }
        // Success needs parseable JSON with an "ok" key set to true; a parse failure leaves obj
        // null and takes the failure branch.
        if (obj != null && obj.has("ok") && obj.getBoolean("ok")) {
            AnalyticsTracker
                .getInstance(presenter.context)
                .trackEvent("Reminder", eventLabel, "Success")
            val message =
                if (update) "Reminder updated Successfully" else "Reminder set Successfully"
            presenter.mView.showToast(presenter.context!!, message)
            presenter.mView.showInviteCode(payload)
        } else {
            AnalyticsTracker
                .getInstance(presenter.context)
                .trackEvent("Reminder", eventLabel, "Failure")
            presenter.mView.showToast(presenter.context!!, "Something went wrong")
        }
    }
}
