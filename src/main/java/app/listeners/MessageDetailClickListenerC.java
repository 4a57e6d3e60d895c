/*
 * Serves three message actions on the message detail screen. The action code fixed at construction
 * chooses the call: 0 assigns, 1 snoozes, and any other value deletes.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailClickListenerC implements View.OnClickListener {
    /**
     * Values other than 0 and 1, including negatives, all fall through to delete.
     */
    public final int action;

    public final MessageDetailActivityNew activity;

    public MessageDetailClickListenerC(MessageDetailActivityNew mdan, int action) {
        this.action = action;
        this.activity = mdan;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                MessageDetailActivityNew.onAssignClick(this.activity);
                return;
            }
            case 1: {
                MessageDetailActivityNew.onSnoozeClick(this.activity);
                return;
            }
            default: {
                MessageDetailActivityNew.onDeleteClick(this.activity);
            }
        }
    }
}
