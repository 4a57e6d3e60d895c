/*
 * Serves two message actions on the message detail screen. The action code fixed at construction
 * chooses the call: code 0 shares the message and any other code copies it.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailClickListenerE implements View.OnClickListener {
    /**
     * Action 0 selects share; every other value selects copy.
     */
    public final int action;

    public final MessageDetailActivityNew activity;

    public MessageDetailClickListenerE(MessageDetailActivityNew mdan, int action) {
        this.action = action;
        this.activity = mdan;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                MessageDetailActivityNew.onShareClick(this.activity);
                return;
            }
            default: {
                MessageDetailActivityNew.onCopyClick(this.activity);
            }
        }
    }
}
