/*
 * Routes a view click to one of three StatusFragment actions, chosen by the mode fixed at
 * construction.
 */
package app.ui;

import android.view.View;

final class ContactFilterClickListener implements View.OnClickListener {
    private final StatusFragment owner;
    private final int mode;

    ContactFilterClickListener(StatusFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 applies the next-two-hours option and 1 opens the attachment picker; any other
        // value sets vacation status.
        switch (this.mode) {
            default: {
                StatusFragment.setVacationStatus(this.owner);
                break;
            }
            case 1: {
                StatusFragment.openAttachmentPicker(this.owner);
                break;
            }
            case 0: {
                StatusFragment.applyNextTwoHours(this.owner);
            }
        }
    }
}
