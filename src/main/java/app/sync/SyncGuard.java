package app.sync;

/**
 * A guard under which work runs exclusively: a critical section handed to runCritical runs while
 * the guard is held, and its result is returned (app/scheduling persists events this way;
 * app.listeners.CallbackAdapter runs an upload as a section).
 */
public interface SyncGuard {

    Object runCritical(CriticalSection section);

    /** Work to run while the guard is held. */
    interface CriticalSection {
        Object execute();
    }
}
