/*
 * Turns raw chat message text into Android spannable text. Text emoticons and parenthesized tokens
 * become 50x50 image spans, and *bold*, _italic_ and ~strike~ markers are removed with style spans
 * left on the words. Hashtags are bolded, and <@id|name> and <@c:id|name> markup becomes "@name"
 * text carrying mention spans. Three static maps, built once at class load, are read by formatText
 * and applyMessageFormatting: two emoticon lookup tables and formatPatterns, which lists the regex
 * passes to run. formatText tags text emoticons and hands off to applyMessageFormatting only when
 * a formatting pattern is present. Other helpers turn mention markup into "@name" text with a map
 * back to the markup, and color the first search hit.
 */
package app.util2;

import android.text.Spanned;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import app.auth.ColorIntentHelpers;
import app.listener.ChatStore;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.Contact;
import util.MapHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmoticonFormatter {
    /**
     * Maps each parenthesized token such as "(alarm)" to a drawable resource id. Several tokens
     * can share one icon, for example "(no)" and "(n)", or "(yes)" and "(y)".
     */
    public static final HashMap emoticonIcons = new HashMap();
    /**
     * Maps the short emoticons that formatText searches for to the same resource ids as their
     * token forms, so ":)" and "(smile)" give the same drawable. Keys are case-sensitive, which is
     * why ":D" and ":d" are both listed.
     */
    public static final HashMap textEmoticons = new HashMap();
    /**
     * Maps each regex to the kind of formatting it triggers, and applyMessageFormatting runs one
     * pass per entry. As a HashMap it gives no set pass order, and because the marker and mention
     * passes rewrite the text, each later pass sees what earlier passes left. Two regexes share
     * the "mention" kind.
     */
    public static final HashMap formatPatterns = new HashMap();

    static {
        // Icon ids that are reused later are kept in locals such as bigSmileIcon, so that the text
        // emoticons below map to the very same values.
        MapHelpers.putEntries(R.drawable.emoticon_alarm, emoticonIcons, "(alarm)", R.drawable.emoticon_alien, "(alien)", R.drawable.emoticon_angel, "(angel)", R.drawable.emoticon_angry, "(angry)");
        emoticonIcons.put("(berries)", R.drawable.emoticon_berries);
        Integer bigSmileIcon = R.drawable.emoticon_bigsmile;
        emoticonIcons.put("(bigsmile)", bigSmileIcon);
        MapHelpers.putEntries(R.drawable.emoticon_blush, emoticonIcons, "(blush)", R.drawable.emoticon_bomb, "(bomb)", R.drawable.emoticon_brokenheart, "(brokenheart)", R.drawable.emoticon_call, "(call)");
        MapHelpers.putEntries(R.drawable.emoticon_coffee, emoticonIcons, "(coffee)", R.drawable.emoticon_camera, "(camera)", R.drawable.emoticon_cheers, "(cheers)", R.drawable.emoticon_chicken, "(chicken)");
        emoticonIcons.put("(chimp)", R.drawable.emoticon_chimp);
        emoticonIcons.put("(confused)", R.drawable.emoticon_confused);
        Integer coolIcon = R.drawable.emoticon_cool;
        emoticonIcons.put("(cool)", coolIcon);
        MapHelpers.putEntries(R.drawable.emoticon_crying, emoticonIcons, "(crying)", R.drawable.emoticon_cunning, "(cunning)", R.drawable.emoticon_devil, "(devil)", R.drawable.emoticon_drink, "(drink)");
        MapHelpers.putEntries(R.drawable.emoticon_droll, emoticonIcons, "(droll)", R.drawable.emoticon_earsclosed, "(earsclosed)", R.drawable.emoticon_enough, "(enough)", R.drawable.emoticon_envy, "(envy)");
        MapHelpers.putEntries(R.drawable.emoticon_eyesclosed, emoticonIcons, "(eyesclosed)", R.drawable.emoticon_facepalm, "(facepalm)", R.drawable.emoticon_fist, "(fist)", R.drawable.emoticon_flowers, "(flowers)");
        MapHelpers.putEntries(R.drawable.emoticon_handshake, emoticonIcons, "(handshake)", R.drawable.emoticon_heart, "(heart)", R.drawable.emoticon_highfive, "(highfive)", R.drawable.emoticon_hurt, "(hurt)");
        emoticonIcons.put("(icecream)", R.drawable.emoticon_icecream);
        emoticonIcons.put("(idea)", R.drawable.emoticon_idea);
        emoticonIcons.put("(inlove)", R.drawable.emoticon_inlove);
        Integer innocentIcon = R.drawable.emoticon_innocent;
        emoticonIcons.put("(innocent)", innocentIcon);
        MapHelpers.putEntries(R.drawable.emoticon_knife, emoticonIcons, "(knife)", R.drawable.emoticon_lol, "(lol)", R.drawable.emoticon_love, "(love)", R.drawable.emoticon_mm, "(mm)");
        MapHelpers.putEntries(R.drawable.emoticon_mocking, emoticonIcons, "(mocking)", R.drawable.emoticon_moneyeyes, "(moneyeyes)", R.drawable.emoticon_mouthclosed, "(mouthclosed)", R.drawable.emoticon_movie, "(movie)");
        emoticonIcons.put("(music)", R.drawable.emoticon_music);
        emoticonIcons.put("(nerd)", R.drawable.emoticon_nerd);
        Integer noIcon = R.drawable.emoticon_no;
        emoticonIcons.put("(no)", noIcon);
        emoticonIcons.put("(n)", noIcon);
        MapHelpers.putEntries(R.drawable.emoticon_notme, emoticonIcons, "(notme)", R.drawable.emoticon_ok, "(ok)", R.drawable.emoticon_oncall, "(oncall)", R.drawable.emoticon_party, "(party)");
        MapHelpers.putEntries(R.drawable.emoticon_peace, emoticonIcons, "(peace)", R.drawable.emoticon_persevere, "(persevere)", R.drawable.emoticon_pig, "(pig)", R.drawable.emoticon_pirate, "(pirate)");
        MapHelpers.putEntries(R.drawable.emoticon_pizza, emoticonIcons, "(pizza)", R.drawable.emoticon_punch, "(punch)", R.drawable.emoticon_puzzled, "(puzzled)", R.drawable.emoticon_raining, "(raining)");
        emoticonIcons.put("(rofl)", R.drawable.emoticon_rofl);
        Integer sadIcon = R.drawable.emoticon_sad;
        emoticonIcons.put("(sad)", sadIcon);
        emoticonIcons.put("(screaming)", R.drawable.emoticon_screaming);
        emoticonIcons.put("(silence)", R.drawable.emoticon_silence);
        Integer smileIcon = R.drawable.emoticon_smile;
        emoticonIcons.put("(smile)", smileIcon);
        MapHelpers.putEntries(R.drawable.emoticon_snooze, emoticonIcons, "(snooze)", R.drawable.emoticon_speechless, "(speechless)", R.drawable.emoticon_stop, "(stop)", R.drawable.emoticon_sun, "(sun)");
        MapHelpers.putEntries(R.drawable.emoticon_surprised, emoticonIcons, "(surprised)", R.drawable.emoticon_sweating, "(sweating)", R.drawable.emoticon_think, "(think)", R.drawable.emoticon_time, "(time)");
        Integer tongueOutIcon = R.drawable.emoticon_tongueout;
        emoticonIcons.put("(tongueout)", tongueOutIcon);
        emoticonIcons.put("(victory)", R.drawable.emoticon_victory);
        emoticonIcons.put("(wait)", R.drawable.emoticon_wait);
        emoticonIcons.put("(watching)", R.drawable.emoticon_watching);
        Integer winkingIcon = R.drawable.emoticon_winking;
        emoticonIcons.put("(winking)", winkingIcon);
        emoticonIcons.put("(wondering)", R.drawable.emoticon_wondering);
        Integer yesIcon = R.drawable.emoticon_yes;
        emoticonIcons.put("(yes)", yesIcon);
        emoticonIcons.put("(y)", yesIcon);
        emoticonIcons.put("(yoyo)", R.drawable.emoticon_yoyo);
        emoticonIcons.put("8)", coolIcon);
        textEmoticons.put(":D", bigSmileIcon);
        textEmoticons.put(":d", bigSmileIcon);
        textEmoticons.put(":P", tongueOutIcon);
        textEmoticons.put(":p", tongueOutIcon);
        textEmoticons.put(":)", smileIcon);
        textEmoticons.put(";)", winkingIcon);
        textEmoticons.put(":/", sadIcon);
        textEmoticons.put(":(", innocentIcon);
        textEmoticons.put("8)", coolIcon);
        formatPatterns.put("\\([^\\s()]+\\)", "emoti_icons");
        // The bold, italic and strike regexes share one shape. Group 1 is the start of the text or
        // a boundary character before the opening marker, and group 2 is the optional inner text.
        // A lookahead requires the end, a space or punctuation after the closing marker, so
        // "a*b*c" does not match.
        formatPatterns.put("(^|[\\s?.,\\-!^;:{(\\[%$#+=])\\*(.*?\\S *)?\\*(?=$|\\s|[?.,'\\-!^;:})\\]%$~{\\[<#+=\"])", "bold");
        formatPatterns.put("(^|[\\s?.,\\-!^;:{(\\[%$#+=])_(.*?\\S *)?_(?=$|\\s|[?.,'\\-!^;:})\\]%$~{\\[<#+=\"])", "italic");
        formatPatterns.put("<@(.*?)\\|(.*?)>", "mention");
        formatPatterns.put("<@[\\w-]+\\|+>", "mention");
        // Stream markup such as "<@c:s1|General>" also fits the first mention regex, with "c:s1"
        // as the id, so whichever of the two passes runs first rewrites it.
        formatPatterns.put("<@c:[\\w-]+\\|[^>]+>", "stream_mention");
        formatPatterns.put("(^|[\\s?.,\\-!^;:{(\\[%$#+=])~(.*?\\S *)?~(?=$|\\s|[?.,'\\-!^;:})\\]%$~{\\[<#+=\"])", "strike");
        formatPatterns.put("#[^\\s]+", "hashTag");
        formatPatterns.put("/(^|[\\s\\?\\.,\\-!\\^;:{(\\[%$#+=])`(.*?\\S *)?`", "singleLineCode");
        formatPatterns.put("(^|[\\s\\?\\.,\\-!\\^;:{(\\[%$#+=])```([\\s\\S]*?)?```(?=$|\\s|[\\?\\.,'\\-!\\^;:})\\]%$~{\\[<#+=\"])", "multiLineCode");
    }

    // Replaces <@id|name> markup with @name and keeps the original markup per @name.
    public static JSONObject extractMentionsFromText(String string) {
        // Keyed by "@name". The condition below puts whenever the key is new or its markup
        // differs, so the last markup seen for a name wins: "<@a1|Ann> <@b2|Ann>" maps "@Ann" to
        // "<@b2|Ann>".
        HashMap map = new HashMap();
        JSONObject jSONObject = new JSONObject();
        try {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
            spannableStringBuilder.clearSpans();
            // Matched on a copy (as Android's Matcher does with any CharSequence): the builder
            // shrinks below, and a JVM Matcher reading it live runs past its end.
            Matcher matcher = Pattern.compile("<@(.*?)\\|(.*?)>", Pattern.CASE_INSENSITIVE).matcher(spannableStringBuilder.toString());
            while (matcher.find()) {
                String group = matcher.group(0);
                // The name runs from after the first '|' to the first '>', so "<@u7|Jane Doe>"
                // becomes "@Jane Doe", with its spaces kept and not trimmed.
                String mention = "@" + group.substring(group.indexOf('|') + 1, group.indexOf('>'));
                if (!map.containsKey(mention) || !((String) map.get(mention)).equals(group)) {
                    map.put(mention, group);
                }
                // Matcher positions refer to the unshrunk copy, so the markup is found again in
                // the current text. Earlier matches are already replaced, so the first remaining
                // occurrence is normally this one.
                int indexOf = new StringBuffer(spannableStringBuilder).indexOf(matcher.group());
                spannableStringBuilder.replace(indexOf, matcher.group().length() + indexOf, mention);
            }
            jSONObject.put("copied_string", spannableStringBuilder);
            jSONObject.put("copied_user_map", map);
            return jSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
            // The result is null when a put throws JSONException, so callers must handle a null
            // return.
            return null;
        }
    }

    public static HashMap extractUsernameFromContent(String string) {
        String name;
        HashMap map = new HashMap();
        Matcher matcher = Pattern.compile("<@(.*?)\\|(.*?)>", Pattern.CASE_INSENSITIVE).matcher(string);
        String str = string;
        // The matcher scans the original string while replacements go into a separate copy.
        // String.replace swaps every occurrence of the markup at once, so a repeated mention is
        // fully rewritten on its first find.
        while (matcher.find()) {
            try {
                String group = matcher.group(0);
                name = group.substring(group.indexOf('|') + 1, group.indexOf('>')).trim();
                map.put("@" + name, group);
                str = str.replace(matcher.group(0), "@" + name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stream markup already matched the first regex, so by now it is gone from content; this
        // loop puts the same "@name" entry again and its replace finds nothing.
        Matcher streamMatcher = Pattern.compile("<@c:[\\w-]+\\|[^>]+>", Pattern.CASE_INSENSITIVE).matcher(string);
        String content = str;
        while (streamMatcher.find()) {
            try {
                String streamGroup = streamMatcher.group(0);
                name = streamGroup.substring(streamGroup.indexOf('|') + 1, streamGroup.indexOf('>')).trim();
                map.put("@" + name, streamGroup);
                content = content.replace(streamMatcher.group(0), "@" + name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        map.put("content", content);
        return map;
    }

    /**
     * Returns msgContent with image spans over text emoticons. If any formatting pattern is
     * present, it returns applyMessageFormatting's result instead.
     */
    public static SpannableStringBuilder formatText(Context context, String msgContent, ChatStore chatStore) {
        SpannableStringBuilder spannableStringBuilder;
        SpannableString spannableString = new SpannableString(msgContent);
        Matcher matcher = Pattern.compile("8\\)|:D|:d|:P|:p|:\\)|:\\(|:/|;\\)").matcher(spannableString.toString());
        // In "hi :)" the match at 3 follows a space and gets an icon, while in "a:)" it follows
        // 'a' and stays as text.
        while (matcher.find()) {
            try {
                String group = matcher.group();
                // Text emoticons only count when preceded by a space or at the start.
                if (matcher.start() > 0 && spannableString.charAt(matcher.start() - 1) != ' ') {
                    continue;
                }
                HashMap hashMap = textEmoticons;
                if (spannableString.length() > matcher.end() && spannableString.charAt(matcher.end()) != ' ' && !hashMap.containsKey(group)) {
                    continue;
                }
                // Every alternative of the regex above is a key of textEmoticons, so this lookup
                // never yields null. A drawable that fails to load is logged by the catch, and
                // only that match is skipped.
                Drawable drawable = context.getResources().getDrawable((Integer) hashMap.get(group));
                // Icons are drawn at a fixed 50x50 px.
                drawable.setBounds(0, 0, 50, 50);
                spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Copies the text together with the image spans set above; this copy is returned when no
        // formatting pattern is found.
        SpannableStringBuilder plainBuilder = new SpannableStringBuilder(spannableString);
        try {
            // The test joins the bold, italic, strike, hashtag, both mention, stream-mention and
            // token regexes, but not the code ones, so a message with only backticks takes the
            // plain path. "(smile)" alone matches the token regex and is enough to switch.
            if (Pattern.compile("(^|[\\s?.,\\-!^;:{(\\[%$#+=])\\*(.*?\\S *)?\\*(?=$|\\s|[?.,'\\-!^;:})\\]%$~{\\[<#+=\"])|(^|[\\s?.,\\-!^;:{(\\[%$#+=])_(.*?\\S *)?_(?=$|\\s|[?.,'\\-!^;:})\\]%$~{\\[<#+=\"])|(^|[\\s?.,\\-!^;:{(\\[%$#+=])~(.*?\\S *)?~(?=$|\\s|[?.,'\\-!^;:})\\]%$~{\\[<#+=\"])|#[^\\s]+|<@(.*?)\\|(.*?)>|<@c:[\\w-]+\\|[^>]+>|\\([^\\s()]+\\)|<@[\\w-]+\\|+>", Pattern.CASE_INSENSITIVE).matcher(plainBuilder).find()) {
                // applyMessageFormatting starts again from msgContent, so the returned text
                // carries no image spans from the text-emoticon pass.
                spannableStringBuilder = applyMessageFormatting(context, msgContent, chatStore);
                spannableStringBuilder.toString();
                return spannableStringBuilder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        spannableStringBuilder = plainBuilder;
        spannableStringBuilder.toString();
        return spannableStringBuilder;
    }

    /**
     * Runs each formatPatterns pass over the current builder. Marker and markup passes shrink the
     * text and place spans at the rewritten positions, while token and hashtag passes only add
     * spans over unchanged text. A failing match is logged and skipped, so the rest of the message
     * still formats.
     */
    public static SpannableStringBuilder applyMessageFormatting(Context context, String msgContent, ChatStore chatStore) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(msgContent);
        // The bold font is loaded on every call and passed to both kinds of mention span.
        Typeface createFromAsset = Typeface.createFromAsset(context.getAssets(), "fonts/latobold.ttf");
        for (Map.Entry entry : (Set<Map.Entry>) formatPatterns.entrySet()) {
            String key = (String) entry.getKey();
            String type = (String) entry.getValue();
            // Each pass matches a copy of the text as it stands (Android's Matcher copies any
            // CharSequence); replacements are located again with indexOf, see below.
            Matcher matcher = Pattern.compile(key, Pattern.CASE_INSENSITIVE).matcher(spannableStringBuilder.toString());
            while (matcher.find()) {
                try {
                    switch (type) {
                    case "emoti_icons": {
                        HashMap hashMap = emoticonIcons;
                        // Unknown tokens such as "(foo)" match the regex but stay as plain text.
                        // This pass never changes the text, so the matcher's start is still valid
                        // in the builder.
                        if (hashMap.containsKey(matcher.group())) {
                            String icon = matcher.group();
                            int start = matcher.start();
                            int end = icon.length() + start;
                            Drawable drawable = context.getResources().getDrawable(((Integer) hashMap.get(matcher.group())).intValue());
                            drawable.setBounds(0, 0, 50, 50);
                            spannableStringBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                    case "bold": {
                        // Group 2 is null for an empty pair such as "**", which is then left as
                        // typed.
                        if (matcher.group(2) != null) {
                            String replacement = matcher.group(1) + matcher.group(2);
                            // For "hi *there* now" the match is " *there*" at index 2. The builder
                            // becomes "hi there now", and the bold span covers 2 to 8, including
                            // the leading space.
                            int indexOf = new StringBuffer(spannableStringBuilder).indexOf(matcher.group());
                            spannableStringBuilder.replace(indexOf, matcher.group().length() + indexOf, replacement);
                            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), indexOf, replacement.length() + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                    case "italic": {
                        if (matcher.group(2) != null) {
                            String replacement = matcher.group(1) + matcher.group(2);
                            // For "see _this_" the match " _this_" at index 3 becomes " this",
                            // giving "see this" with italics over 3 to 8.
                            int indexOf = new StringBuffer(spannableStringBuilder).indexOf(matcher.group());
                            spannableStringBuilder.replace(indexOf, matcher.group().length() + indexOf, replacement);
                            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), indexOf, replacement.length() + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                    case "strike": {
                        if (matcher.group(2) != null) {
                            String replacement = matcher.group(1) + matcher.group(2);
                            int indexOf = new StringBuffer(spannableStringBuilder).indexOf(matcher.group());
                            spannableStringBuilder.replace(indexOf, matcher.group().length() + indexOf, replacement);
                            // Only a leading space is left out of the span: "a ~b~" becomes "a b"
                            // with only "b" struck. After "(" the span keeps the "(".
                            spannableStringBuilder.setSpan(new StrikethroughSpan(),
                                    matcher.group().startsWith(" ") ? indexOf + 1 : indexOf, indexOf + replacement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                    case "hashTag":
                        // The regex runs to the next whitespace, so in "#tag, ok" the bold covers
                        // "#tag," including the comma; the text itself is unchanged.
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "mention":
                        // applyMentionSpan finds the markup again in the current text itself and
                        // replaces it there.
                        applyMentionSpan(context, chatStore, spannableStringBuilder, createFromAsset, matcher);
                        break;
                    case "stream_mention": {
                        String group = matcher.group(0);
                        int separator = group.indexOf('|');
                        // Index 4 skips "<@c:", so "<@c:s1|General>" gives id "s1" and shown text
                        // "@General". The span is inclusive at both ends, so text typed right after
                        // the mention joins it.
                        String streamId = group.substring(4, separator);
                        String streamName = group.substring(separator + 1, group.indexOf('>'));
                        StreamMentionSpan streamMentionSpan = new StreamMentionSpan(chatStore, streamId, createFromAsset);
                        String mention = "@" + streamName;
                        int indexOf = new StringBuffer(spannableStringBuilder).indexOf(matcher.group());
                        spannableStringBuilder.replace(indexOf, matcher.group().length() + indexOf, mention);
                        spannableStringBuilder.setSpan(streamMentionSpan, indexOf, mention.length() + indexOf, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        break;
                    }
                    // Code matches fall through to default and leave both text and spans as they
                    // are.
                    case "singleLineCode":
                    case "multiLineCode":
                    default:
                        break;
                    }
                } catch (Exception e) {
                    // Only the current match is abandoned; later matches in the same pass still
                    // run.
                    e.printStackTrace();
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Colors the first case-insensitive occurrence of searchTerm. A null string gives an empty
     * SpannableString, and no occurrence gives the unstyled text. searchTerm must be non-null,
     * since toLowerCase is called on it.
     */
    public static SpannableString highlightSearchTerm(int textColor, String string, String searchTerm) {
        SpannableString spannableString = new SpannableString("");
        if (string == null) {
            return spannableString;
        }
        String lowerCase = string.toLowerCase();
        String lowerSearchTerm = searchTerm.toLowerCase();
        SpannableString highlighted = new SpannableString(string);
        int indexOf = lowerCase.indexOf(lowerSearchTerm);
        if (indexOf < 0) {
            return highlighted;
        }
        // "Hello World" with "world" finds index 6 in the lowercased copy and colors 6 to 11;
        // later occurrences stay uncolored.
        highlighted.setSpan(new ForegroundColorSpan(textColor), indexOf, searchTerm.length() + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return highlighted;
    }

    /**
     * Rewrites one mention markup in the builder as the text from ColorIntentHelpers.concat2 with
     * "@" and a first name, spanned by a MentionSpan for the contact id.
     */
    private static void applyMentionSpan(Context context, ChatStore chatStore, SpannableStringBuilder spannableStringBuilder, Typeface typeface, Matcher matcher) {
        String group = matcher.group(0);
        String text = spannableStringBuilder.toString();
        int separator = group.indexOf('|');
        // Index 2 skips "<@", so "<@u7|Jane Doe>" gives contactId "u7" and firstName "Jane".
        // "<@u7|>", matched by the second mention regex, has an empty name and takes the fallback.
        String contactId = group.substring(2, separator);
        String name = group.substring(separator + 1, group.indexOf('>'));
        // The contact is read from VoiceStorage for every mention, but its first name is used only
        // when the markup's name is empty. "Guest" is used when no record is found.
        Contact contactRecord = new VoiceStorage(context).getContactRecord(contactId);
        // Uses the first word of the shown name, else the contact's first name.
        String firstName = !name.isEmpty() ? name.split(" ")[0].trim() : contactRecord != null ? contactRecord.getFirstName() : "Guest";
        MentionSpan mentionSpan = new MentionSpan(chatStore, contactId, typeface);
        String mention = ColorIntentHelpers.concat2("@", firstName);
        // Searches a String taken before the replace. Earlier matches of this pass are already
        // rewritten, so the first occurrence is normally the current markup.
        int indexOf = text.indexOf(matcher.group());
        spannableStringBuilder.replace(indexOf, matcher.group().length() + indexOf, mention);
        // The span is inclusive at both ends, so text typed at either edge of the mention becomes
        // part of it.
        spannableStringBuilder.setSpan(mentionSpan, indexOf, mention.length() + indexOf, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }
}
