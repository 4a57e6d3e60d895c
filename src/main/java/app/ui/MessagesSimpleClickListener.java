/*
 * Maps a click to one of two static MessagesFragmentView calls, chosen by the action code fixed at
 * construction.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

// Simple click callback
public final class MessagesSimpleClickListener implements View.OnClickListener {

    public final MessagesFragmentView messagesView;

    public final int action; // 0 = show duration options, default = status tap counted

    public MessagesSimpleClickListener(MessagesFragmentView view, int action) {
        this.action = action;
        this.messagesView = view;
    }

    @Override
    public final void onClick(View v) {
        // Code 0 shows the duration options; every other code, such as 1 or -1, reports a counted
        // status tap. The clicked view is unused.
        switch (this.action) {
            case 0:
                MessagesFragmentView.showDurationOptions(this.messagesView);
                return;
            default:
                MessagesFragmentView.onStatusTapCounted(this.messagesView);
                return;
        }
    }
}
