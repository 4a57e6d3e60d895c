/*
 * Routes a view click to one of three StatusFragment actions, chosen by the mode fixed at
 * construction.
 */
package app.ui;

import android.view.View;

final class ContactActionClickListener implements View.OnClickListener {
    private final StatusFragment owner;
    private final int mode;

    ContactActionClickListener(StatusFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 saves the status and 1 shows all updates; any other value sets a meeting with
        // expiry.
        switch (this.mode) {
            default: {
                StatusFragment.setMeetingWithExpiry(this.owner);
                break;
            }
            case 1: {
                StatusFragment.showAllUpdates(this.owner);
                break;
            }
            case 0: {
                StatusFragment.saveStatus(this.owner);
            }
        }
    }
}
