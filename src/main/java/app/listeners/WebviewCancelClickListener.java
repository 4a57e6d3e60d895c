/*
 * Cancels the dialog on a button press, which runs its cancel listener and then dismisses it.
 */
package app.listeners;

import android.content.DialogInterface;

public final class WebviewCancelClickListener implements DialogInterface.OnClickListener {
    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
