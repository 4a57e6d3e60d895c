/*
 * Maps a secondary click to one of four static MessagesFragmentView calls, chosen by the action
 * code fixed at construction.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

// Secondary action click listener
public final class MessagesSecondaryClickListener implements View.OnClickListener {
    public final MessagesFragmentView messagesView;
    public final int action; // 0 = apply filters, 1 = apply status duration, 2 = return to status options, default = hide ripple and refresh

    public MessagesSecondaryClickListener(MessagesFragmentView view, int action) {
        this.action = action;
        this.messagesView = view;
    }

    @Override
    public final void onClick(View v) {
        // Codes 0 to 2 map to the listed actions. Any other code, such as 3 or -1, hides the
        // ripple and refreshes. The clicked view is not passed on.
        switch (this.action) {
            case 0:
                MessagesFragmentView.applyFilters(this.messagesView);
                return;
            case 1:
                MessagesFragmentView.applyStatusDuration(this.messagesView);
                return;
            case 2:
                MessagesFragmentView.returnToStatusOptions(this.messagesView);
                return;
            default:
                MessagesFragmentView.hideRippleAndRefresh(this.messagesView);
                return;
        }
    }
}
