/*
 * Maps a status option click to one of three static MessagesFragmentView selections, chosen by the
 * action code fixed at construction.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

// Status option click listener
public final class MessagesNavClickListener implements View.OnClickListener {
    public final MessagesFragmentView messagesView;
    public final int action; // 0 = select meeting without expiry, 1 = select available status, default = select vacation with expiry no reset

    public MessagesNavClickListener(MessagesFragmentView view, int action) {
        this.action = action;
        this.messagesView = view;
    }

    @Override
    public final void onClick(View v) {
        // Any code other than 0 and 1, such as 2 or -1, selects vacation with expiry without
        // reset. The clicked view is unused.
        switch (this.action) {
            case 0:
                MessagesFragmentView.selectMeetingWithoutExpiry(this.messagesView);
                return;
            case 1:
                MessagesFragmentView.selectAvailableStatus(this.messagesView);
                return;
            default:
                MessagesFragmentView.selectVacationWithExpiryNoReset(this.messagesView);
                return;
        }
    }
}
