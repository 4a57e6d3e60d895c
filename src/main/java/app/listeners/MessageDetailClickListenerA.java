/*
 * Serves two toolbar controls of the message detail screen. The action code fixed at construction
 * chooses the call: code 0 goes back and any other code opens the more menu. The tapped view is
 * ignored.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailClickListenerA implements View.OnClickListener {
    /**
     * Action 0 selects back; every other value selects more.
     */
    public final int action;

    public final MessageDetailActivityNew activity;

    public MessageDetailClickListenerA(MessageDetailActivityNew mdan, int action) {
        this.action = action;
        this.activity = mdan;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                MessageDetailActivityNew.onToolbarBackClick(this.activity);
                return;
            }
            default: {
                MessageDetailActivityNew.onMoreClick(this.activity);
            }
        }
    }
}
