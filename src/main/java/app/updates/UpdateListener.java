package app.updates;

/**
 * Told of each Update as it arrives (TaskCallbackAdapter passes it on to an UpdateReceiver).
 */
public interface UpdateListener {

    void onUpdate(Update update);
}
