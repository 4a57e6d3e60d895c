package app.text;

import android.widget.EditText;

import java.util.Map;

/**
 * Joins the parts of request headers, URLs and display names.
 */
public final class EditTextUtils {

    private EditTextUtils() {
    }

    /** Puts prefix + token under the header name: ("Bearer ", "t1", map, "Authorization"). */
    public static void putBearerAuth(String prefix, String token, Map headers, String headerName) {
        headers.put(headerName, prefix + token);
    }

    /** The three parts one after another, e.g. (url, "&cursor=", cursor). */
    public static String joinParts(Object first, Object second, Object third) {
        return String.valueOf(first) + second + third;
    }

    public static String join(Object first, Object second, Object third) {
        return joinParts(first, second, third);
    }

    public static String concat(Object first, Object second, Object third) {
        return joinParts(first, second, third);
    }

    /** 1 when the field holds any text, 0 when it is empty. */
    public static int getTextState(EditText editText) {
        return editText.getText() != null && editText.getText().length() > 0 ? 1 : 0;
    }
}
