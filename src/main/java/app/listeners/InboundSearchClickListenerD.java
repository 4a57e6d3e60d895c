/*
 * Serves the two date fields of the inbound search filter. The action code fixed at construction
 * chooses the field: code 0 handles the start date and any other code handles the end date. The
 * tapped view is not used.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchClickListenerD implements View.OnClickListener {
    /**
     * Action 0 selects the start date; every other value selects the end date.
     */
    public final int action;

    public final InboundSearchActivity activity;

    public InboundSearchClickListenerD(InboundSearchActivity inboundSearchActivity, int action) {
        this.action = action;
        this.activity = inboundSearchActivity;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                InboundSearchActivity.onStartDateClick(this.activity);
                return;
            }
            default: {
                InboundSearchActivity.onEndDateClick(this.activity);
            }
        }
    }
}
