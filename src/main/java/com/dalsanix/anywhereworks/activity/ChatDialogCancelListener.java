/*
 * When the chat dialog is cancelled, this empties the activity's loaded chat messages, turns
 * loading off, resets state and the loadingMore flag, then cancels pending work and finishes
 * loading, in that order.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;

final class ChatDialogCancelListener implements DialogInterface.OnCancelListener {
    final ChatActivity activity;

    ChatDialogCancelListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.chatMessages.clear();
        ChatActivity.setLoading(this.activity, false);
        ChatActivity.resetState(this.activity);
        this.activity.loadingMore = false;
        ChatActivity.cancelPending(this.activity);
        ChatActivity.finishLoading(this.activity);
    }
}
