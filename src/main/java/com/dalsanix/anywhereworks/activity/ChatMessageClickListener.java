/*
 * Handles one option in a chat message's bottom sheet. It closes the sheet first. If the chat
 * activity has no entity, it copies the message on a background task; otherwise it adds the
 * message to the activity's list as a chat item for that entity.
 */
package com.dalsanix.anywhereworks.activity;

import android.os.AsyncTask;
import android.view.View;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;

public final class ChatMessageClickListener implements View.OnClickListener {
    public final ChatActivity.MessageOptionsListener listener;
    public final ChatMessageJDO message;

    public ChatMessageClickListener(ChatActivity.MessageOptionsListener chatActivityListener, ChatMessageJDO chatMessageJDO) {
        this.listener = chatActivityListener;
        this.message = chatMessageJDO;
    }

    @Override
    public void onClick(View view) {
        ChatMessageJDO chatMessageJDO = this.message;
        ChatActivity.MessageOptionsListener chatActivityListener = this.listener;
        final ChatActivity chatActivity = chatActivityListener.chatActivity;
        // The sheet is dismissed before branching, so it closes on both paths.
        chatActivity.bottomSheet.dismiss();
        if (chatActivity.entity == null) {
            final ChatActivity chatActivity2 = chatActivityListener.chatActivity;
            // THREAD_POOL_EXECUTOR lets the copy run in parallel with other AsyncTasks instead of
            // waiting in the default serial queue.
            chatActivity2.new CopyChatMessageTask(chatMessageJDO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;
        }
        final ChatActivity chatActivity1 = chatActivityListener.chatActivity;
        ChatActivity.addMessageToList(chatActivity1, chatMessageJDO, false, "chat", chatActivity1.entity, null);
    }
}
