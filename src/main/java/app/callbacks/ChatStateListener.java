package app.callbacks;

/**
 * Handed to the message adapter by the chat screen; the adapter only keeps it.
 */
public interface ChatStateListener {
}
