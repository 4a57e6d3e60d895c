package app.updates;

/**
 * An update handed from an UpdateListener to an UpdateReceiver. The receivers take it as it is;
 * no member of it is read in the app.
 */
public interface Update {
}
