/*
 * Serves two message actions on the message detail screen. The action code fixed at construction
 * chooses the call: code 0 marks the message done and any other code adds a note.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailClickListenerD implements View.OnClickListener {
    /**
     * Action 0 selects mark done; every other value selects add note.
     */
    public final int action;

    public final MessageDetailActivityNew activity;

    public MessageDetailClickListenerD(MessageDetailActivityNew mdan, int action) {
        this.action = action;
        this.activity = mdan;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                MessageDetailActivityNew.onMarkDoneClick(this.activity);
                return;
            }
            default: {
                MessageDetailActivityNew.onAddNoteClick(this.activity);
            }
        }
    }
}
