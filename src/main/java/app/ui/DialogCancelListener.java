/*
 * Resets the given StatusFragment's status input whenever the dialog is cancelled, such as by a
 * back press.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final StatusFragment owner;

    public DialogCancelListener(StatusFragment statusFragment) {
        this.owner = statusFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        StatusFragment.resetStatusInputStatic(this.owner);
    }
}
