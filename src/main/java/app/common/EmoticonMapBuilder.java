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
}
