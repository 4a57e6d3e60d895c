package app.text;

import android.text.Html;

/**
 * Small null-safe checks and clean-ups of text shown on screen.
 */
public final class StringChecks {

    private StringChecks() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(String value) {
        return isNullOrEmpty(value);
    }

    /** Null, empty and whitespace-only text count as blank. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Plain text of a possibly HTML-escaped string: tags are dropped and entities decoded, so
     * "Tom &amp; Jerry" shows as "Tom & Jerry". Null gives "".
     */
    public static String sanitize(String value) {
        if (value == null) {
            return "";
        }
        return Html.fromHtml(value).toString();
    }

    /** The app name with its first letter in capitals: "sampleapp" gives "Sampleapp". */
    public static String formatAppName(String name) {
        if (isNullOrEmpty(name)) {
            return "";
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
