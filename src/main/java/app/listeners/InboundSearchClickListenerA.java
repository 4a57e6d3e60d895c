/*
 * Serves two controls of the inbound search screen with one class. The action code fixed at
 * construction chooses what a tap does: code 0 goes back and any other code clears the search. The
 * tapped view is not passed on.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchClickListenerA implements View.OnClickListener {
    /**
     * Action 0 selects back; every other value selects clear.
     */
    public final int action;

    public final InboundSearchActivity activity;

    public InboundSearchClickListenerA(InboundSearchActivity inboundSearchActivity, int action) {
        this.action = action;
        this.activity = inboundSearchActivity;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                InboundSearchActivity.onBackClick(this.activity);
                return;
            }
            default: {
                InboundSearchActivity.onClearClick(this.activity);
            }
        }
    }
}
