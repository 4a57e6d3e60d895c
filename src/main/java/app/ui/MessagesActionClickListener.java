/*
 * Turns a click into one of five static MessagesFragmentView calls, chosen by the action code
 * fixed at construction, so one class serves several buttons.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

// Action click listener
public final class MessagesActionClickListener implements View.OnClickListener {
    public final MessagesFragmentView messagesView;
    public final int action; // 0 = filter unread, 1 = select vacation without expiry, 2 = select duration, 3 = hide ripple, default = unread filter selected

    public MessagesActionClickListener(MessagesFragmentView view, int action) {
        this.action = action;
        this.messagesView = view;
    }

    @Override
    public final void onClick(View v) {
        // Codes 0 to 3 map to the listed actions. Any other code, for example 4 or -1, falls
        // through to onUnreadFilterSelected. The clicked view is never passed on.
        switch (this.action) {
            case 0:
                MessagesFragmentView.onFilterUnread(this.messagesView);
                return;
            case 1:
                MessagesFragmentView.selectVacationWithoutExpiry(messagesView);
                return;
            case 2:
                MessagesFragmentView.selectDuration(messagesView);
                return;
            case 3:
                MessagesFragmentView.hideRipple(messagesView);
                return;
            default:
                MessagesFragmentView.onUnreadFilterSelected(this.messagesView);
                return;
        }
    }
}
