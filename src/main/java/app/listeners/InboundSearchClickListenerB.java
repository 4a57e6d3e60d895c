/*
 * Serves two filter controls of the inbound search screen. The action code fixed at construction
 * chooses the call: code 0 opens the filter and any other code applies the chosen filter. The
 * tapped view is ignored.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchClickListenerB implements View.OnClickListener {
    /**
     * Action 0 selects open filter; every other value selects apply filter.
     */
    public final int action;

    public final InboundSearchActivity activity;

    public InboundSearchClickListenerB(InboundSearchActivity inboundSearchActivity, int action) {
        this.action = action;
        this.activity = inboundSearchActivity;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                InboundSearchActivity.onFilterClick(this.activity);
                return;
            }
            default: {
                InboundSearchActivity.onApplyFilterClick(this.activity);
            }
        }
    }
}
