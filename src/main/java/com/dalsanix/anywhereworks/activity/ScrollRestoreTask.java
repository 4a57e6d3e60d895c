/*
 * Runnable that reads the activity's visible item range. When both ends are non-negative and the
 * end is inside messages, it collects unread messages in that range and then calls
 * syncContactsIfNeeded.
 */
package com.dalsanix.anywhereworks.activity;

final class ScrollRestoreTask implements Runnable {
    final ChatActivity.LoadMessagesTask owner;

    ScrollRestoreTask(ChatActivity.LoadMessagesTask loadMessagesTask) {
        this.owner = loadMessagesTask;
    }

    @Override
    public final void run() {
        int[] visibleRange = this.owner.activity.getVisibleItemRange();
        if (visibleRange[0] >= 0 && visibleRange[1] >= 0 && visibleRange[1] < this.owner.activity.messages.size()) {
            ChatActivity.collectUnreadMessages(this.owner.activity, visibleRange[0], visibleRange[1]);
            this.owner.activity.syncContactsIfNeeded();
        }
    }
}
