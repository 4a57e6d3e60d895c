package app.callbacks;

/**
 * The chat screen as the message adapter's event target: the adapter casts it to ChatActivity to
 * share files and fetch messages.
 */
public interface ChatEventListener {
}
