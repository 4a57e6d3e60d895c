package views

import android.app.Activity
import android.app.Dialog
import app.ui.contract.DialogView

/**
 * View side of the branded login screen, as its presenter and that presenter's coroutines call
 * it. Every member is put in terms of the screen's DialogView: progress is the DialogView's
 * dialog, alerts and messages are toasts.
 */
interface BrandingView : DialogView {

    /** Shows a "Loading..." progress dialog, or dismisses the current one. */
    fun showProgress(activity: Activity, show: Boolean) {
        if (show) {
            setDialog(createDialog(activity, "Loading..."))
        } else {
            dismissDialog(activity, false)
        }
    }

    fun showAlert(activity: Activity, message: String) = showToast(activity, message)

    fun setProgressDialog(dialog: Dialog) = setDialog(dialog)

    fun createProgressDialog(activity: Activity, text: String): Dialog = createDialog(activity, text)

    fun toggleProgressDialog(activity: Activity, show: Boolean) = showProgress(activity, show)

    fun showMessage(activity: Activity, message: String) = showToast(activity, message)
}
