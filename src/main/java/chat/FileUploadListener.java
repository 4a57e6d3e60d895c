package chat;

/**
 * Actions on file-upload rows of a chat, by row position.
 */
public interface FileUploadListener {
    void onRetryAll(int position);

    void onCancel(int position);

    void onRetry(int position);
}
