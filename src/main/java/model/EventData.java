package model;

/**
 * The payload that an EventRelay hands to its listeners. Callers pass it on unread, so it carries
 * no fields of its own.
 */
public class EventData {
}
