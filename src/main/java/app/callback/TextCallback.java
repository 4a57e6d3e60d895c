package app.callback;

/**
 * Receives one piece of text produced in the background.
 */
public interface TextCallback {
    void onText(String text);
}
