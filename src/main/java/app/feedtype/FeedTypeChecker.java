package app.feedtype;

/**
 * The context a reminder or feed belongs to, and the helpers for the int codes (1, 2, 3, ...)
 * that the feed screens and the print-attribute helpers use in place of enum values.
 */
public enum FeedTypeChecker {
    CUSTOMER_CONTEXT, COLLAB_CONTEXT, EMPLOYEE_CONTEXT;

    /** Whether a feed mode is the given type code. */
    public static boolean isType(int feedMode, int type) {
        return feedMode == type;
    }

    /** Whether a user feed tab is the given code (1 is the activity tab). */
    public static boolean isActivityFeed(int feedType, int type) {
        return feedType == type;
    }

    /** The codes of a set of count values: 1 to count. */
    public static int[] values(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    /** The zero-based position of a code: code 1 is 0. */
    public static int ordinal(int code) {
        return code - 1;
    }
}
