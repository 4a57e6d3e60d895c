/*
 * Routes a view click to one of three StatusFragment actions, chosen by the mode fixed at
 * construction.
 */
package app.ui;

import android.view.View;

final class ContactToolbarClickListener implements View.OnClickListener {
    private final StatusFragment owner;
    private final int mode;

    ContactToolbarClickListener(StatusFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 applies the next-hour option and 1 opens the post feed with a mention; any other
        // value sets lunch status.
        switch (this.mode) {
            default: {
                StatusFragment.setLunchStatus(this.owner);
                break;
            }
            case 1: {
                StatusFragment.openPostFeedWithMention(this.owner);
                break;
            }
            case 0: {
                StatusFragment.applyNextHourOption(this.owner);
            }
        }
    }
}
