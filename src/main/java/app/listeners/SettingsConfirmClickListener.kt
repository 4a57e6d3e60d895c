/*
 * Shows a logout confirmation on click: the builder comes from CallDialogs, Yes is wired to
 * SettingsConfirmYesListener with the same activity and holders, and No to
 * SettingsDialogClickListener.
 */
package app.listeners

import android.app.AlertDialog
import android.view.View
import app.util2.CallDialogs
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.activity.SettingsActivity
import kotlin.jvm.internal.Ref

class SettingsConfirmClickListener(
    private val settingsActivity: SettingsActivity,
    private val map: Ref.ObjectRef<Any?>,
    private val listPreference: Ref.ObjectRef<Any?>,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        var alertDialog: AlertDialog.Builder? = null

        // A failure while building is reported to Sentry and printed; the builder then stays null
        // and no dialog appears.
        try {
            alertDialog = CallDialogs.createLogoutDialog(settingsActivity)
        } catch (exception: Exception) {
            SentryReporting.SentryEventBuilder.reportException(exception)
            exception.printStackTrace()
        }

        if (alertDialog != null) {
            alertDialog.setPositiveButton(
                "Yes", SettingsConfirmYesListener(
                    settingsActivity,
                    map,
                    listPreference
                )
            )
                ?.setNegativeButton("No", SettingsDialogClickListener())
                ?.show()
        }
    }
}
