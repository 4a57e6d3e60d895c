package app.events;

/**
 * Sends events to its listeners.
 */
public interface EventSource {

    interface Listener {
        void onEvent(Event event);
    }
}
