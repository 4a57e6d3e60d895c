package app.common;

import java.util.Locale;

/**
 * Turns a folder's title ("Inbox", "Archive", "Trash") into the label id that interactions carry
 * and that the server takes under "label" (the ids InteractionAdapter, InteractionDao and
 * ArchiveOrTrashActivityNew compare against). An id comes back unchanged; null gives "".
 */
public final class AccountIdResolver {

    static final String INBOX_ID = "9bde98a3-b6ab-419b-bae7-06ee85028ead";
    static final String ARCHIVE_ID = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";
    static final String TRASH_ID = "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec";

    private AccountIdResolver() {
    }

    public static String resolveLabelId(String folderTitle) {
        if (folderTitle == null) {
            return "";
        }
        switch (folderTitle.trim().toLowerCase(Locale.ROOT)) {
            case "inbox": return INBOX_ID;
            case "archive": return ARCHIVE_ID;
            case "trash": return TRASH_ID;
            default: return folderTitle.trim();
        }
    }

    public static String resolve(String folderTitle) {
        return resolveLabelId(folderTitle);
    }

    public static String resolveLabel(String labelId) {
        return resolveLabelId(labelId);
    }

    /** The folder title for a label id, the reverse of resolveLabelId: INBOX_ID gives "Inbox"; null gives "". */
    public static String getLabelName(String labelId) {
        if (labelId == null || labelId.trim().isEmpty()) {
            return "";
        }
        if (INBOX_ID.equals(labelId.trim())) return "Inbox";
        if (ARCHIVE_ID.equals(labelId.trim())) return "Archive";
        if (TRASH_ID.equals(labelId.trim())) return "Trash";
        String name = labelId.trim().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
