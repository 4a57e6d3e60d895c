/*
 * Closes a reminder bottom sheet when invoked: dismisses its dialog if showing, then the sheet
 * itself if still visible.
 */
package app.ui

import app.chat.share.ReminderBottomSheet
import com.dalsanix.anywhereworks.`object`.ReminderJDO

internal class ReminderDismissAction(private val sheet: ReminderBottomSheet) : Function1<ReminderJDO, Unit> {
    override fun invoke(reminder: ReminderJDO) {
        sheet.dialog?.takeIf { it.isShowing }?.dismiss()
        reminder.toString()
        if (sheet.isVisible) sheet.dismiss()
    }
}
