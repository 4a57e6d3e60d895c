package util;

/**
 * Holds the lock object ChatMessageDao reads when it is built (which initialises this class first).
 */
public final class ContactClickAction {

    public static final Object LOCK = new Object();

    private ContactClickAction() {
    }
}
