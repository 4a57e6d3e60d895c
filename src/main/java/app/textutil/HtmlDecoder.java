package app.textutil;

/**
 * Decodes the HTML entities that messages arrive with, leaving any other text (tags, JSON) as it
 * is: "a &lt;b&gt; &amp; c" gives "a <b> & c". Null gives null.
 */
public final class HtmlDecoder {

    private HtmlDecoder() {
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        // &amp; last, so "&amp;lt;" becomes "&lt;" and is not decoded twice.
        return text.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&apos;", "'")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&");
    }
}
