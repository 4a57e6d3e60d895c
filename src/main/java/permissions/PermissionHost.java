package permissions;

/**
 * A listener notified through ColorIntentHelpers.onIteration, with the flags of the events that
 * happened (Flags).
 */
public interface PermissionHost {

    interface Flags extends events.EventFlags {
    }
}
