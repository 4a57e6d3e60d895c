/*
 * Handles swipe-to-refresh for two fragment types. Code 0 casts the held fragment to
 * CustomerCallLogFragment and starts its refresh, and any other code refreshes a StatusFragment's
 * feeds. The fragment passed in must match the code, or the cast throws ClassCastException.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanix.anywhereworks.fragment.CustomerCallLogFragment;

public final class ListItemRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final int OPCODE;
    public final Fragment _callback;

    public ListItemRefreshListener(Fragment f, int n) {
        this.OPCODE = n;
        this._callback = f;
    }

    @Override
    public void onRefresh() {
        switch (this.OPCODE) {
            case 0:
                ((CustomerCallLogFragment) this._callback).startRefresh();
                return;
            default:
                StatusFragment.refreshFeeds((StatusFragment) this._callback);
                return;
        }
    }
}
