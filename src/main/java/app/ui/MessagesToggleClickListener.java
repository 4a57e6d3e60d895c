/*
 * Maps a status option click to one of three static MessagesFragmentView selections, chosen by the
 * action code fixed at construction.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

// Status option click listener
public final class MessagesToggleClickListener implements View.OnClickListener {
    public final MessagesFragmentView messagesView;

    public final int action; // 0 = select available, 1 = select meeting with expiry, default = select lunch with expiry

    public MessagesToggleClickListener(MessagesFragmentView view, int action) {
        this.action = action;
        this.messagesView = view;
    }

    @Override
    public final void onClick(View v) {
        // Codes 0 and 1 map to the listed actions. Any other code, such as 2 or -1, selects lunch
        // with expiry. The clicked view is unused.
        switch (this.action) {
            case 0:
                MessagesFragmentView.selectAvailable(this.messagesView);
                return;
            case 1:
                MessagesFragmentView.selectMeetingWithExpiry(this.messagesView);
                return;
            default:
                MessagesFragmentView.selectLunchWithExpiry(this.messagesView);
                return;
        }
    }
}
