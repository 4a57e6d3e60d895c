/*
 * Serves two controls on the message detail screen. The action code fixed at construction chooses
 * the call: code 0 handles the contact and any other code closes.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailClickListenerG implements View.OnClickListener {
    /**
     * Action 0 selects contact; every other value selects close.
     */
    public final int action;

    public final MessageDetailActivityNew activity;

    public MessageDetailClickListenerG(MessageDetailActivityNew mdan, int action) {
        this.action = action;
        this.activity = mdan;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                MessageDetailActivityNew.onContactClick(this.activity);
                return;
            }
            default: {
                MessageDetailActivityNew.onCloseClick(this.activity);
            }
        }
    }
}
