/*
 * Positive-button handler of the delete-message dialog. It closes the dialog, then starts a
 * DeleteMessageTask for the chosen message on the thread pool, but only when the device is
 * connected and the contact is active. Otherwise it shows a toast saying which check failed.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.util2.CallDialogs;
import app.media.NetworkUtils;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;

final class DeleteMessageListener implements DialogInterface.OnClickListener {
    final MessageActionListener listener;
    final ChatMessageJDO message;

    DeleteMessageListener(MessageActionListener listener, ChatMessageJDO chatMessage) {
        this.listener = listener;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // The dialog is cancelled before any check, so it closes even when no delete runs.
        dialog.cancel();
        MessageActionListener listener = this.listener;
        ChatActivity activity = listener.activity;
        NetworkUtils networkChecker = activity.networkChecker;
        Context context = ChatActivity.getHostContext(activity);
        networkChecker.getClass();
        boolean connected = NetworkUtils.isConnected(context);
        ChatActivity current = listener.activity;
        // The connection is checked first: when offline, only the no-connection toast appears,
        // even if isContactActive is also false.
        if (connected) {
            if (current.isContactActive) {
                current.new DeleteMessageTask(this.message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                CallDialogs toastHelper = current.toastHelper;
                CallDialogs.showToast(ChatActivity.getHostContext(current), "You are not part of this team");
            }
        } else {
            CallDialogs toastHelper2 = current.toastHelper;
            CallDialogs.showToast(ChatActivity.getHostContext(current), "There is no internet connection");
        }
    }
}
