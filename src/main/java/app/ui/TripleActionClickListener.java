/*
 * Chooses among three StatusFragment actions by the code fixed at construction. 0 calls
 * setLunchWithExpiry, 1 calls openPostFeedWithStatus, and any other code calls setCustomStatus.
 */
package app.ui;

import android.view.View;

public final class TripleActionClickListener implements View.OnClickListener {

    public final int ACTION;
    public final StatusFragment container;

    public TripleActionClickListener(StatusFragment statusFragment, int n) {
        this.ACTION = n;
        this.container = statusFragment;
    }

    @Override
    public void onClick(View view) {
        switch (this.ACTION) {
            case 0:
                StatusFragment.setLunchWithExpiry(this.container);
                return;
            case 1:
                StatusFragment.openPostFeedWithStatus(this.container);
                return;
            default:
                StatusFragment.setCustomStatus(this.container);
                return;
        }
    }
}
