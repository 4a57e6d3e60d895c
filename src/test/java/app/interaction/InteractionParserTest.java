/*
 * Builds inbox replies from a template interaction and three status objects, then checks what
 * InteractionParser.parseInteractions derives. It covers which interactions are kept and their
 * type, the info rows, the title and subtitle fallbacks, and where a malformed interaction stops
 * the parse. Status objects are matched by their id: ANSWERED and VOICE_MAIL give those types, and
 * OTHER is a status that, on its own, hides the interaction.
 */
package app.interaction;

import static org.junit.Assert.assertEquals;

import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.InteractionCollection;
import com.dalsanix.anywhereworks.object.InteractionInfo;
import com.dalsanix.anywhereworks.object.InteractionNote;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The inbox reply ({"data":[...]}) as the sync and the screens read it. */
@RunWith(AppTestRunner.class)
public class InteractionParserTest {

  static final String ANSWERED = "{\"id\":\"79694a3f-c238-439f-b8a7-c6768746ce80\",\"interactionInfoList\":"
      + "[{\"interactionInfoId\":\"1\",\"title\":\"Reason\",\"value\":\"Quote\"},"
      + "{\"interactionInfoId\":\"2\",\"title\":\"Caller ID\",\"value\":\"hidden\"}]}";
  static final String VOICE_MAIL = "{\"id\":\"cec2b1c5-33be-41c8-b70b-384aa7cdb5fc\",\"interactionInfoList\":"
      + "[{\"interactionInfoId\":\"3\",\"title\":\"Left\",\"value\":\"yes\"}]}";
  static final String OTHER = "{\"id\":\"00000000-0000-0000-0000-000000000000\",\"interactionInfoList\":[]}";

  /**
   * Every built interaction is marked read; extra must start with a comma, since it is spliced in
   * just before the closing brace.
   */
  static String interaction(String id, String statuses, String extra) {
    return "{\"interactionId\":\"" + id + "\",\"messageKey\":\"k\",\"interactionStatusList\":[" + statuses + "],"
        + "\"accountId\":\"acc\",\"accountNumber\":\"5551230000\",\"time\":7,\"isRead\":true,"
        + "\"label\":[{\"id\":\"L1\"},{\"id\":\"L2\"}],\"userContactId\":\"agent\",\"clientNotes\":[]" + extra + "}";
  }

  static InteractionCollection parse(String... interactions) throws Exception {
    return InteractionParser.parseInteractions("{\"data\":[" + String.join(",", interactions) + "]}");
  }

  @Test
  public void statusesDecideVisibilityTypeAndInfoRows() throws Exception {
    InteractionCollection parsed = parse(
        interaction("answered", ANSWERED, ""),
        interaction("hidden", OTHER, ""),
        interaction("voicemail", OTHER + "," + ANSWERED + "," + VOICE_MAIL, ""),
        interaction("flagged", ANSWERED + "," + OTHER, ",\"isVoiceMail\":true"));

    List<Interaction> list = parsed.getInteractionList();
    // Four interactions go in, but hidden, whose only status is OTHER, is dropped, so the later
    // ones move up one index.
    assertEquals(3, list.size());
    assertEquals(Interaction.InteractionType.ANSWERED, list.get(0).getInteractionType());
    assertEquals("voicemail", list.get(1).getInteractionId());
    assertEquals(Interaction.InteractionType.VOICE_MAIL, list.get(1).getInteractionType());
    // Flagged has no voice mail status, yet the isVoiceMail flag alone makes it VOICE_MAIL.
    assertEquals(Interaction.InteractionType.VOICE_MAIL, list.get(2).getInteractionType());
    // The label id is taken from the first of the two labels.
    assertEquals("L1", list.get(0).getLabelId());
    assertEquals(7L, (long) list.get(0).getTime());
    // Info rows: none for a single status; no "Caller ID" and none from the voice mail status.
    List<InteractionInfo> infos = parsed.getInteractionInfoList();
    assertEquals(2, infos.size());
    // Ids join the interactionId and the interactionInfoId with a colon. Voicemail and flagged
    // each keep only row 1 of their ANSWERED status, which gives 2 rows in all.
    assertEquals("voicemail:1", infos.get(0).getId());
    assertEquals("Reason", infos.get(0).getTitle());
    assertEquals("flagged:1", infos.get(1).getId());
  }

  @Test
  public void titleAndSubtitleFallBackInOrder() throws Exception {
    List<Interaction> list = parse(
        interaction("a", ANSWERED, ",\"nameTitle\":\"Acme\",\"previewText\":\"Call back\",\"agentNotes\":\"Done\""),
        interaction("b", ANSWERED, ",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"customSubject\":\"Quote\",\"previewText\":\"x\""),
        interaction("c", ANSWERED, ",\"callerId\":\"+12025550143\",\"detailedMessage\":\"Need help\",\"previewText\":\"Hi\""),
        interaction("d", ANSWERED, ",\"previewText\":\"Hello\"")).getInteractionList();

    // The title falls back from nameTitle, to first and last name, to callerId, and finally to
    // "N/A".
    assertEquals("Acme", list.get(0).getTitle());
    // The subtitle is previewText, followed after " | " by agentNotes or detailedMessage when
    // present. A customSubject replaces it instead, which is why b's "x" preview is dropped.
    assertEquals("Call back | Done", list.get(0).getSubTitle());
    assertEquals("Ann Lee", list.get(1).getTitle());
    assertEquals("Ann Lee", list.get(1).getCustomerName());
    assertEquals("Quote", list.get(1).getSubTitle());
    assertEquals("+12025550143", list.get(2).getTitle());
    assertEquals("Hi | Need help", list.get(2).getSubTitle());
    assertEquals("N/A", list.get(3).getTitle());
    assertEquals("Hello", list.get(3).getSubTitle());
  }

  @Test
  public void aBrokenInteractionEndsTheParseButKeepsWhatCameBefore() throws Exception {
    String note = "{\"uniqueIdentifier\":\"n7\",\"userContactId\":\"u\",\"text\":\"Sent\",\"title\":\"Sam\","
        + "\"attachments\":[],\"label\":\"note\",\"savedDate\":9}";
    InteractionCollection parsed = parse(
        interaction("i1", ANSWERED, ",\"customerContactId\":\"c1\"").replace("\"clientNotes\":[]", "\"clientNotes\":[" + note + "]"),
        interaction("i2", ANSWERED, "").replace("\"accountId\":\"acc\",", ""),
        interaction("i3", ANSWERED, ""));

    // I2 lacks accountId, which ends the parse there: i3 is valid but never read, so only i1 is
    // kept.
    assertEquals(1, parsed.getInteractionList().size());
    assertEquals(List.of("c1"), parsed.getContactIds());
    InteractionNote stored = parsed.getInteractionNoteList().get(0);
    // A stored note's id joins the interaction id and the note's uniqueIdentifier with a colon.
    assertEquals("i1:n7", stored.getId());
    assertEquals("Sent", stored.getText());
    assertEquals(9L, stored.getSavedDate());
    // Input that is not JSON gives an empty collection here, whereas ContactParser throws a
    // JSONException.
    assertEquals(0, InteractionParser.parseInteractions("not json").getInteractionList().size());
  }
}
