/*
 * Turns a tap on a chat list item into opening that item's detail, using the position the list
 * reports.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.ChatActivity;

import app.listener.OnItemClickListener;

public final class ChatItemClickListener implements OnItemClickListener {
    public final ChatActivity activity;

    public ChatItemClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override  // app.listener.OnItemClickListener
    public final void onItemClick(int position, View view) {
        // The tapped view is ignored; only the position identifies the entry.
        ChatActivity.openEntityDetail(this.activity, position);
    }
}
