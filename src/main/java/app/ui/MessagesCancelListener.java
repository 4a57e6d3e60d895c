/*
 * When a dialog is cancelled, refreshes the messages view through
 * MessagesFragmentView.refreshMessages.
 */
package app.ui;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

// Forwards dialog cancellation to the messages view
public final class MessagesCancelListener implements DialogInterface.OnCancelListener {
    public final MessagesFragmentView messagesView;

    public MessagesCancelListener(MessagesFragmentView view) {
        this.messagesView = view;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel, such as a back press or a touch outside, triggers the refresh; the dialog
        // argument is unused.
        MessagesFragmentView.refreshMessages(this.messagesView);
    }
}
