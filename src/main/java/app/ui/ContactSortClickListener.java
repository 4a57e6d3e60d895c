/*
 * Routes a view click to one of three StatusFragment actions, chosen by the mode fixed at
 * construction.
 */
package app.ui;

import android.view.View;

final class ContactSortClickListener implements View.OnClickListener {
    private final StatusFragment owner;
    private final int mode;

    ContactSortClickListener(StatusFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 shows the expiry picker and 1 opens the plain post feed; any other value shows
        // the custom status sheet.
        switch (this.mode) {
            default: {
                StatusFragment.showCustomStatusSheet(this.owner);
                break;
            }
            case 1: {
                StatusFragment.openPostFeedPlain(this.owner);
                break;
            }
            case 0: {
                StatusFragment.showExpiryPicker(this.owner);
            }
        }
    }
}
