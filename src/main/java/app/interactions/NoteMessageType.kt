package app.interactions

/**
 * A move of interactions between folders. code is the processing code that
 * ApiRequests2.updateInteractionLabels takes: 1 undelete, 2 delete, 3 unarchive, 4 archive.
 */
enum class NoteMessageType(val code: Int) {
    MOVED_FROM_TRASH(1),
    MOVED_TO_TRASH(2),
    MOVED_FROM_ARCHIVE(3),
    ARCHIVED(4)
}
