package app.interactions

/**
 * Observer of an InteractionRepo folder: the list after a load, one changed interaction, and the
 * end of a load that brought nothing (failed or empty), so the screen can drop its loaders.
 */
interface InteractionView<T> {
    fun onInteractionsLoaded(interactions: ArrayList<T>, loadFromStart: Boolean, reachedEnd: Boolean)

    fun onInteractionUpdated(interaction: T)

    fun onLoadComplete()
}
