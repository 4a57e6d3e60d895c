package app.ui.contract

/**
 * Generic refresh contract.
 */
interface Refreshable {
    /**
     * Reloads the content. It takes no arguments, so each implementer decides what to reload.
     */
    fun refresh()
}
