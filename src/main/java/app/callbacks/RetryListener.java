package app.callbacks;

/**
 * Asked by the message adapter to send a failed upload again.
 */
public interface RetryListener {
    void retryUpload(int position);
}
