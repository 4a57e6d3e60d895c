package app.events;

/**
 * An event sent by an EventSource to its listeners.
 */
public interface Event {
}
