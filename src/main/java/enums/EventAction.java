package enums;

/**
 * The action of a calendar event request; put as "action" in the request JSON.
 */
public enum EventAction {
    EVENT_CREATE
}
