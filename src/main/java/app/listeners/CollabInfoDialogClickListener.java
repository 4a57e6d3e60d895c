/*
 * Takes dialog button presses and does nothing; which button was pressed is not read.
 */
package app.listeners;

import android.content.DialogInterface;

public final class CollabInfoDialogClickListener implements DialogInterface.OnClickListener {
    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // No action needed
    }
}
