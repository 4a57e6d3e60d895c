/*
 * Deletes one chat message. It removes the row from the database by message id, drops the message
 * from the activity's in-memory list, tells the adapter which position was removed, and closes the
 * options sheet.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.View;

import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;

public final class MessageDeleteClickListener implements View.OnClickListener {
    public final ChatActivity.MessageOptionsListener listener;
    public final ChatMessageJDO message;
    public final int position;

    public MessageDeleteClickListener(ChatActivity.MessageOptionsListener chatActivityListener, ChatMessageJDO chatMessageJDO, int n) {
        this.listener = chatActivityListener;
        this.message = chatMessageJDO;
        this.position = n;
    }

    @Override
    public void onClick(View view) {
        ChatMessageJDO chatMessageJDO = this.message;
        int n = this.position;
        ChatActivity.MessageOptionsListener chatActivityListener = this.listener;
        ChatActivity chatActivity = chatActivityListener.chatActivity;
        new ChatMessageDao(chatActivity.context).deleteMessage(chatMessageJDO.getMessageID());
        // remove(Object) matches using ChatMessageJDO's equals, and it changes nothing if the
        // message is not in the list.
        chatActivity.messages.remove(chatMessageJDO);
        // position must be the message's current index in messages, or the adapter animates the
        // removal of a different row.
        chatActivity.messageAdapter.notifyItemRemoved(n);
        chatActivity.bottomSheet.dismiss();
    }
}
