/*
 * When a dialog is dismissed, calls MessagesFragmentView.onDialogDismiss with the view given at
 * construction; the dialog itself is not inspected.
 */
package app.ui;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesDismissListener implements DialogInterface.OnDismissListener {
    public final MessagesFragmentView view;

    public MessagesDismissListener(MessagesFragmentView ownerIn) {
        this.view = ownerIn;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MessagesFragmentView.onDialogDismiss(this.view);
    }
}
