package app.common;

/**
 * Joins the parts of request URLs and query parameters. Despite its name it builds strings for
 * ApiRequests.
 */
public final class EmoticonMapBuilder {

    private EmoticonMapBuilder() {
    }

    /** Appends the four parts to the builder in order and returns the whole text. */
    public static String buildPath(StringBuilder builder, String a, String b, String c, String d) {
        return builder.append(a).append(b).append(c).append(d).toString();
    }

    /** "since=" and 5 give "since=5". */
    public static String buildParam(String name, long value) {
        return name + value;
    }

    /**
     * The "filter" query value of a user feed tab (UserActivityFragment): 1 all activity,
     * 2 updates, 3 learning.
     */
    public static String filterFor(int feedType) {
        switch (feedType) {
            case 2:
                return "UPDATE";
            case 3:
                return "LEARNING";
            default:
                return "ALL";
        }
    }
}
