package app.common;

import java.util.Locale;

/**
 * Turns a folder's title ("Inbox", "Archive", "Trash") into the label id that interactions carry
 * and that the server takes under "label": the folder name in capitals, the same form the folder
 * enum's toString gives. An id that is already in that form comes back unchanged; null gives "".
 */
public final class AccountIdResolver {

    private AccountIdResolver() {
    }

    public static String resolveLabelId(String folderTitle) {
        if (folderTitle == null) {
            return "";
        }
        return folderTitle.trim().toUpperCase(Locale.ROOT);
    }

    public static String resolve(String folderTitle) {
        return resolveLabelId(folderTitle);
    }

    public static String resolveLabel(String labelId) {
        return resolveLabelId(labelId);
    }

    /** The folder title for a label id, the reverse of resolveLabelId: "INBOX" gives "Inbox"; null gives "". */
    public static String getLabelName(String labelId) {
        if (labelId == null || labelId.trim().isEmpty()) {
            return "";
        }
        String name = labelId.trim().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
