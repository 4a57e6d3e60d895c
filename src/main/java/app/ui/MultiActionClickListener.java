/*
 * Picks a StatusFragment action from the code fixed at construction. 0 sets the available status,
 * 1 calls showStatusSheetIfNotOnCall, and any other code shows the fragment's filter bottom sheet
 * dialog.
 */
package app.ui;

import android.view.View;

public final class MultiActionClickListener implements View.OnClickListener {

    public final int ACTION;
    public final StatusFragment container;

    public MultiActionClickListener(StatusFragment statusFragment, int n) {
        this.ACTION = n;
        this.container = statusFragment;
    }

    @Override
    public void onClick(View view) {
        switch (this.ACTION) {
            case 0:
                StatusFragment.setAvailableStatus(this.container);
                return;
            case 1:
                StatusFragment.showStatusSheetIfNotOnCall(this.container);
                return;
            default:
                this.container.filterBottomSheetDialog.show();
                return;
        }
    }
}
