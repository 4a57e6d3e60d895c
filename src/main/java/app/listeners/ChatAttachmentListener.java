/*
 * Holds the ChatActivity that a ContactCardSheet contact-card listener works with; the class adds
 * no methods.
 */
package app.listeners;

import com.dalsanix.anywhereworks.activity.ChatActivity;

import app.chat.share.ContactCardSheet;

public final class ChatAttachmentListener implements ContactCardSheet.ContactCardListener {
    public final ChatActivity activity;
    public ChatAttachmentListener(ChatActivity activity) { this.activity = activity; }
}
