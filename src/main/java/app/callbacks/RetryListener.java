package app.callbacks;

/**
 * Asked by the message adapter to send a failed upload again.
 */
public interface RetryListener {
    void retryUpload(int position);

    /** The cancel icon of an upload row (ChatMessageAdapter's file holders). */
    void cancelUpload(int position);
}
