package app.handlers;

import app.events.Event;

/**
 * Handles an event passed on by a listener (CallbackAdapter.onEvent).
 */
public interface EventHandler {

    void handle(Event event);

    static void handleEvent(EventHandler handler, Event event) {
        handler.handle(event);
    }
}
