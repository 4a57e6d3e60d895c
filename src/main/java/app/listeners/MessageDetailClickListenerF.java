/*
 * Serves two compose controls on the message detail screen. The action code fixed at construction
 * chooses the call: code 0 sends and any other code attaches. The tapped view is ignored.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailClickListenerF implements View.OnClickListener {
    /**
     * Action 0 selects send; every other value selects attach.
     */
    public final int action;

    public final MessageDetailActivityNew activity;

    public MessageDetailClickListenerF(MessageDetailActivityNew mdan, int action) {
        this.action = action;
        this.activity = mdan;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                MessageDetailActivityNew.onSendClick(this.activity);
                return;
            }
            default: {
                MessageDetailActivityNew.onAttachClick(this.activity);
            }
        }
    }
}
