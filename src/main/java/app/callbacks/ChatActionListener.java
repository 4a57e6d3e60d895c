package app.callbacks;

/**
 * The chat screen as the message adapter's action target: the adapter casts it to ChatActivity to
 * open a message or its status.
 */
public interface ChatActionListener {
    void onItemAction(int position);
}
