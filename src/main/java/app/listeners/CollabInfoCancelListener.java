/*
 * Dismisses a dialog whenever it is cancelled, so cancelling always ends with the dialog closed.
 */
package app.listeners;

import android.content.DialogInterface;

public final class CollabInfoCancelListener implements DialogInterface.OnCancelListener {
    @Override  // android.content.DialogInterface$OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }
}
