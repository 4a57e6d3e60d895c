/*
 * Dialog button listener that removes the owning sheet's reminder on click; the button index is
 * ignored, so any button it is attached to triggers removal.
 */
package app.chat.share;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ReminderBottomSheet owner;

    public ConfirmClickListener(ReminderBottomSheet reminderBottomSheet) {
        this.owner = reminderBottomSheet;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.owner.removeReminder();
    }
}
