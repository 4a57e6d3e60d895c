package app.listeners;

/**
 * Told by an interaction's detail page what it shows: the interaction's id, whether it has no
 * notes, and whether its title is "N/A".
 */
public interface ScrollListener {
    void updateState(String interactionId, boolean noNotes, boolean titleIsNA);
}
