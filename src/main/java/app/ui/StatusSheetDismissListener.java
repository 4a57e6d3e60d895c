/*
 * When the status dialog is dismissed for any reason, forwards this to
 * MessagesFragmentView.dismissStatusDialog. The dialog argument is unused.
 */
package app.ui;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

// Forwards dialog dismissal to the messages view
public final class StatusSheetDismissListener implements DialogInterface.OnDismissListener {
    public final MessagesFragmentView messagesView;

    public StatusSheetDismissListener(MessagesFragmentView view) {
        this.messagesView = view;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        MessagesFragmentView.dismissStatusDialog(this.messagesView);
    }
}
