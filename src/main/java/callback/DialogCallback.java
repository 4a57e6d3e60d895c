package callback;

/**
 * Told when the dialog it belongs to has done its work (PostFeedActivity's upload dialog holder).
 */
public interface DialogCallback {
    void onComplete();
}
