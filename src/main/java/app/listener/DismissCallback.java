package app.listener;

/**
 * Told when a dialog or sheet it was given to should go away.
 */
public interface DismissCallback {
    void onDismiss();
}
