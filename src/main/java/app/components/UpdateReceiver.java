package app.components;

import app.updates.Update;

/**
 * Receives an update passed on by an UpdateListener (TaskCallbackAdapter.onUpdate).
 */
public interface UpdateReceiver {

    void receive(Update update);

    static void receiveUpdate(UpdateReceiver receiver, Update update) {
        receiver.receive(update);
    }
}
