/*
 * Serves three message actions on the message detail screen. The action code fixed at construction
 * chooses the call: 0 replies, 1 forwards, and any other value calls.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailClickListenerB implements View.OnClickListener {
    /**
     * Values other than 0 and 1, including negatives, all fall through to the call handler.
     */
    public final int action;

    public final MessageDetailActivityNew activity;

    public MessageDetailClickListenerB(MessageDetailActivityNew mdan, int action) {
        this.action = action;
        this.activity = mdan;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                MessageDetailActivityNew.onReplyClick(this.activity);
                return;
            }
            case 1: {
                MessageDetailActivityNew.onForwardClick(this.activity);
                return;
            }
            default: {
                MessageDetailActivityNew.onCallClick(this.activity);
            }
        }
    }
}
