package events;

/**
 * The set of event flags passed with each listener iteration (ListenerGroup.IterationCallback).
 */
public interface EventFlags {
}
