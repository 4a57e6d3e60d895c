/*
 * Dialog button listener that takes no action; reading the static defaultIndex changes no state.
 */
package app.chat.share;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int i2 = ReminderBottomSheet.defaultIndex;
    }
}
