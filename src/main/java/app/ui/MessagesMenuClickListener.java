/*
 * Maps a status menu click to one of four static MessagesFragmentView calls, chosen by the action
 * code fixed at construction.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

// Status click listener
public final class MessagesMenuClickListener implements View.OnClickListener {
    public final MessagesFragmentView messagesView;

    public final int action; // 0 = select meeting status, 1 = select lunch with expiry2, 2 = submit status, default = select further notice

    public MessagesMenuClickListener(MessagesFragmentView view, int action) {
        this.action = action;
        this.messagesView = view;
    }

    @Override
    public final void onClick(View v) {
        // Only code 2 passes the clicked view on, to submitStatus. Any code outside 0 to 2, such
        // as 3 or -1, selects further notice.
        switch (this.action) {
            case 0:
                MessagesFragmentView.selectMeetingStatus(this.messagesView);
                return;
            case 1:
                MessagesFragmentView.selectLunchWithExpiry2(this.messagesView);
                return;
            case 2:
                MessagesFragmentView.submitStatus(this.messagesView, v);
                return;
            default:
                MessagesFragmentView.selectFurtherNotice(this.messagesView);
                return;
        }
    }
}
