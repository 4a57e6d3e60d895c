/*
 * Tells the inbound search screen that its filter dialog was cancelled, for example by the back
 * key or a tap outside it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchCancelListener implements DialogInterface.OnCancelListener {
    public final InboundSearchActivity activity;

    public InboundSearchCancelListener(InboundSearchActivity inboundSearchActivity) {
        this.activity = inboundSearchActivity;
    }

    @Override  // android.content.DialogInterface$OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // On Android a cancelled dialog is then dismissed, so the dismiss listener of the same
        // dialog runs after this.
        InboundSearchActivity.onFilterDialogCancelled(this.activity);
    }
}
