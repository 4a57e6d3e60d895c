package app.common;

/**
 * Finishes a URL held in a builder.
 */
public final class Platform {

    private Platform() {
    }

    /** Appends the id and the path after what the builder holds and returns the whole text. */
    public static String appendPath(StringBuilder builder, String id, String path) {
        return builder.append(id).append(path).toString();
    }
}
