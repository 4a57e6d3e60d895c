package events;

/**
 * A group of listeners; IterationCallback is called once per listener after an iteration.
 */
public interface ListenerGroup {

    interface IterationCallback {
        void onIteration(Object listener, EventFlags flags);
    }
}
