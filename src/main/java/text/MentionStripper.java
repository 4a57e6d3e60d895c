package text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the mention markup of a message, "<@id|Name>", into the "@Name" that the user sees and
 * types, the same form EmoticonFormatter.extractUsernameFromContent keys its map by.
 */
public final class MentionStripper {

    private static final Pattern MENTION = Pattern.compile("<@(.*?)\\|(.*?)>");

    private MentionStripper() {
    }

    /** Null gives "". Text without mentions comes back unchanged. */
    public static String stripMentions(String message) {
        if (message == null) {
            return "";
        }
        Matcher matcher = MENTION.matcher(message);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(out, Matcher.quoteReplacement("@" + matcher.group(2).trim()));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
