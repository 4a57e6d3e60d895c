package events;

import model.EventData;

/**
 * Passes event data on to its listeners.
 */
public interface EventRelay {

    interface Listener {

        void onEvent(EventData data);

        static void dispatch(Listener listener, EventData data) {
            listener.onEvent(data);
        }
    }
}
