/*
 * Pages in older chat messages as the user scrolls. On each scroll event it reads the last visible
 * row of the activity's fileRecycler. When that row is the last loaded message, it starts a
 * LoadOlderMessagesTask on the thread pool. The activity's loadingMore flag is set here before the
 * task starts, and it stops later scroll events from starting a second request while one is
 * running.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.NetworkUtils;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;

final class ChatScrollListener extends RecyclerView.OnScrollListener {
    final ChatActivity activity;
    final String conversationId;

    ChatScrollListener(ChatActivity activity, String str) {
        this.activity = activity;
        this.conversationId = str;
    }

    @Override
    public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The cast assumes fileRecycler uses a LinearLayoutManager. findLastVisibleItemPosition
        // returns -1 (NO_POSITION) when no row is shown, and the > 0 test below rejects that.
        int lastVisibleItemPosition = ((LinearLayoutManager) this.activity.fileRecycler.getLayoutManager()).findLastVisibleItemPosition();
        if (this.activity.hasMessages) {
            NetworkUtils networkChecker = this.activity.networkChecker;
            Context hostContext = ChatActivity.getHostContext(this.activity);
            networkChecker.getClass();
            // load older messages once the last loaded one becomes visible
            if (NetworkUtils.isConnected(hostContext) && lastVisibleItemPosition > 0 && !this.activity.loadingMore && !this.activity.chatMessages.isEmpty() && lastVisibleItemPosition == this.activity.chatMessages.size() - 1) {
                // Example: with 20 loaded messages the task starts only when row 19 is the last
                // visible one. With a single message, row 0 fails the > 0 test, so nothing loads.
                ChatActivity.setLoading(this.activity, true);
                this.activity.loadingMore = true;
                // The date added of the last message in chatMessages is passed to the task along
                // with the current time from dateHelper.
                Long oldestMessageTimestamp = this.activity.chatMessages.get(this.activity.chatMessages.size() - 1).getDateAdded();
                this.activity.new LoadOlderMessagesTask(this.conversationId, oldestMessageTimestamp, this.activity.dateHelper.getCurrentTime(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }
}
