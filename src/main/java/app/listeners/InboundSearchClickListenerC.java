/*
 * Serves two filter controls of the inbound search screen. Code 0 resets the filter. Any other
 * code handles a filter option tap and, unlike the other search listeners, passes on the tapped
 * view so the screen can tell which option was chosen.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchClickListenerC implements View.OnClickListener {
    /**
     * Action 0 selects reset; every other value selects option handling with the view.
     */
    public final int action;

    public final InboundSearchActivity activity;

    public InboundSearchClickListenerC(InboundSearchActivity inboundSearchActivity, int action) {
        this.action = action;
        this.activity = inboundSearchActivity;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                InboundSearchActivity.onResetFilterClick(this.activity);
                return;
            }
            default: {
                InboundSearchActivity.onFilterOptionClick(this.activity, view);
            }
        }
    }
}
