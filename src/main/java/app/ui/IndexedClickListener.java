/*
 * Runs one of two StatusFragment actions, chosen by the code fixed at construction: 0 calls
 * showMyUpdates, and any other value calls setVacationWithExpiry.
 */
package app.ui;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener {

    public final int OPCODE;
    public final StatusFragment _callback;

    public IndexedClickListener(StatusFragment statusFragment, int n) {
        this.OPCODE = n;
        this._callback = statusFragment;
    }

    @Override
    public void onClick(View view) {
        switch (this.OPCODE) {
            case 0:
                StatusFragment.showMyUpdates(this._callback);
                return;
            default:
                StatusFragment.setVacationWithExpiry(this._callback);
                return;
        }
    }
}
