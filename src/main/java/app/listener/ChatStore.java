package app.listener;

/**
 * Receives taps on links inside formatted text: the link's type ("mention", "stream_mention")
 * and its value (the id of the user or stream).
 */
public interface ChatStore {
    void onLinkClick(String type, String value);
}
