/*
 * Tells the inbound search screen that its filter dialog was dismissed, whether by closing it in
 * code or by cancelling it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchDismissListener implements DialogInterface.OnDismissListener {
    public final InboundSearchActivity activity;

    public InboundSearchDismissListener(InboundSearchActivity inboundSearchActivity) {
        this.activity = inboundSearchActivity;
    }

    @Override  // android.content.DialogInterface$OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // A cancelled dialog is also dismissed, so this runs after the cancel listener of the same
        // dialog.
        InboundSearchActivity.onFilterDialogDismissed(this.activity);
    }
}
