/*
 * Checks how EmoticonFormatter turns markup into styled, clickable text and reads mention markup
 * back for editing. formatText is given a recording ChatStore, so a tapped mention leaves a
 * "type:value" entry in the shared taps list. The third test checks extractMentionsFromText and
 * extractUsernameFromContent on one message with a repeated mention. The private helpers pick
 * spans by style, read the text a span covers and sort copies of lists.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import app.listener.ChatStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** How feed posts, comments and chat messages show their markup, and how mention markup is read back for editing. */
@RunWith(AppTestRunner.class)
public class EmoticonFormatterTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final List<String> taps = new ArrayList<>();
  /**
   * Each tapped link adds one entry here; the mention test reads the entries back.
   */
  private final ChatStore store = (type, value) -> taps.add(type + ":" + value);

  @Test
  public void styleMarkupAndEmoticonsAreShownWithoutTheirDelimiters() {
    // Asterisks make bold, underscores italic and tildes strikethrough, all with the delimiters
    // dropped; the hashtag is made bold too.
    Spanned shown = EmoticonFormatter.formatText(context, "*Ship* it _now_ or ~never~ #launch", store);
    assertEquals("Ship it now or never #launch", shown.toString());
    assertEquals("Ship", styled(shown, Typeface.BOLD).get(0));
    assertEquals("#launch", styled(shown, Typeface.BOLD).get(1));
    // The italic run covers the space before the word, as the span starts at the dropped
    // delimiter.
    assertEquals(" now", styled(shown, Typeface.ITALIC).get(0));
    StrikethroughSpan strike = shown.getSpans(0, shown.length(), StrikethroughSpan.class)[0];
    assertEquals("never", covered(shown, strike));

    // Text emoticons count at the start or after a space; "(name)" ones when the name is known
    // as written.
    Spanned smile = EmoticonFormatter.formatText(context, ":) ok:)", store);
    ImageSpan[] icons = smile.getSpans(0, smile.length(), ImageSpan.class);
    // The ":)" directly after "ok" is left as text; only the leading one becomes an icon.
    assertEquals(1, icons.length);
    assertEquals(":)", covered(smile, icons[0]));
    assertEquals(0, smile.getSpanStart(icons[0]));
    Spanned named = EmoticonFormatter.formatText(context, "(smile) (Smile)", store);
    icons = named.getSpans(0, named.length(), ImageSpan.class);
    // The capitalised "(Smile)" does not match, so only the first name becomes an icon.
    assertEquals(1, icons.length);
    assertEquals(0, named.getSpanStart(icons[0]));
    assertEquals("(smile)", covered(named, icons[0]));
  }

  @Test
  public void mentionsShowTheFirstNameAndOpenTheirContactOrCollab() {
    Contact bob = new Contact();
    bob.setId("u8");
    bob.setFirstName("Bob");
    bob.setLastName("Ray");
    bob.setStatus("ACTIVE");
    bob.setUserType(EntityJDO.ContactType.STAFF);
    // Stored locally, this contact lets a mention with an empty name show the contact's first
    // name.
    new VoiceStorage(context).insertContacts(new ArrayList<>(Arrays.asList(bob)));

    Spanned shown = EmoticonFormatter.formatText(context,
        "Hi <@u7|Ann Lee>, <@u8|> and <@u9|> in <@c:s1|General>", store);
    // A named mention shows its first word, an unknown id with no name shows "@Guest", and a
    // collab mention keeps its whole name.
    assertEquals("Hi @Ann, @Bob and @Guest in @General", shown.toString());
    ClickableSpan[] mentions = shown.getSpans(0, shown.length(), ClickableSpan.class);
    // Sorting the taps is needed because getSpans gives no guaranteed order.
    for (ClickableSpan mention : mentions) mention.onClick(null);
    assertEquals(Arrays.asList("mention:u7", "mention:u8", "mention:u9", "stream_mention:s1"), sorted(taps));
  }

  @Test
  public void mentionMarkupIsReadBackAsNamesWithTheMarkupKept() throws Exception {
    String message = "<@u1|Ann Lee> and <@c:s1|General>, ping <@u1|Ann Lee>";
    JSONObject copied = EmoticonFormatter.extractMentionsFromText(message);
    // Each mention becomes "@" plus its full name, and the map keeps the original markup for each
    // shown name.
    assertEquals("@Ann Lee and @General, ping @Ann Lee", copied.get("copied_string").toString());
    Map<?, ?> kept = (Map<?, ?>) copied.get("copied_user_map");
    assertEquals("<@u1|Ann Lee>", kept.get("@Ann Lee"));
    assertEquals("<@c:s1|General>", kept.get("@General"));
    // The repeated mention shares one key, so the map holds 2 entries for three mentions.
    assertEquals(2, kept.size());

    HashMap<?, ?> names = EmoticonFormatter.extractUsernameFromContent(message);
    assertEquals("@Ann Lee and @General, ping @Ann Lee", names.get("content"));
    assertEquals("<@c:s1|General>", names.get("@General"));
    // The map holds no entry under the first name alone.
    assertNull(names.get("@Ann"));
  }

  private static List<String> styled(Spanned text, int style) {
    List<String> runs = new ArrayList<>();
    for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
      if (span.getStyle() == style) runs.add(covered(text, span));
    }
    // Runs are ordered by where they first occur in the text, so index 0 is the earliest.
    runs.sort((a, b) -> text.toString().indexOf(a) - text.toString().indexOf(b));
    return runs;
  }

  private static String covered(Spanned text, Object span) {
    return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
  }

  private static List<String> sorted(List<String> list) {
    List<String> copy = new ArrayList<>(list);
    // A null comparator sorts by natural string order, and the copy leaves the recorded list
    // untouched.
    copy.sort(null);
    return copy;
  }
}
