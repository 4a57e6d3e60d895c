/*
 * Routes a view click to one of two StatusFragment actions, chosen by the mode fixed at
 * construction.
 */
package app.ui;

import android.view.View;

final class ContactMenuClickListener implements View.OnClickListener {
    private final StatusFragment owner;
    private final int mode;

    ContactMenuClickListener(StatusFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Only mode 0 applies the expiry from input; every other value, including 1, sets meeting
        // status.
        switch (this.mode) {
            default: {
                StatusFragment.setMeetingStatus(this.owner);
                break;
            }
            case 0: {
                StatusFragment.applyExpiryFromInput(this.owner);
            }
        }
    }
}
