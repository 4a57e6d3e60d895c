package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.idleUntil;
import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.interaction;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import app.interaction.InteractionParser;
import app.interactions.InteractionRepo;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.InteractionCollection;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opening a stored interaction shows its title, numbers and the notes stored for it. */
@RunWith(AppTestRunner.class)
public class MessageDetailActivityNewTest {

  /** An interaction with a caller number and one client note, as the inbox reply carries them. */
  static InteractionCollection storedInteractionWithNote(Context context) throws Exception {
    String json = interaction("i1", "Ann Lee", 2_000_000L, false, "9bde98a3-b6ab-419b-bae7-06ee85028ead")
        .replace("\"clientNotes\":[]", "\"callerId\":\"+12025550143\",\"clientNotes\":[{\"uniqueIdentifier\":\"n1\","
            + "\"userContactId\":\"agent\",\"text\":\"Call back after five\",\"title\":\"Sam\",\"attachments\":[],"
            + "\"label\":\"note\",\"savedDate\":1500000}]");
    InteractionCollection stored = InteractionParser.parseInteractions("{\"data\":[" + json + "]}");
    new InteractionDao(context).saveInteractions(stored.getInteractionList());
    new InteractionNoteDatabase(context).saveAll(stored.getInteractionNoteList());
    return stored;
  }

  static Intent detailIntent(Context context, Interaction interaction) {
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList("interaction_list", new ArrayList<>(java.util.List.of(interaction)));
    bundle.putInt("current_interaction_position", 0);
    bundle.putSerializable("inbox_type", InteractionRepo.Folder.INBOX);
    return new Intent(context, MessageDetailActivityNew.class).putExtra("bundle_detail", bundle);
  }

  @Test
  public void showsTheInteractionWithItsNumbersAndStoredNote() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Interaction interaction = new InteractionDao(context).getInteractionById(
        storedInteractionWithNote(context).getInteractionList().get(0).getInteractionId());

    MessageDetailActivityNew detail = Robolectric.buildActivity(MessageDetailActivityNew.class, detailIntent(context, interaction)).setup().get();
    idleUntil(() -> detail.findViewById(R.id.account_number_txt) != null);
    assertEquals("Ann Lee", text(detail, R.id.detailTitle));
    assertEquals("5551230000", text(detail, R.id.account_number_txt));
    assertEquals("+1 202-555-0143", text(detail, R.id.from_number_txt));

    // The stored note shows once the customer's history (from the server) has failed to load.
    ListView notes = detail.findViewById(R.id.message_notes_listview);
    idleUntil(() -> notes.getChildCount() == 1);
    assertEquals("Call back after five", ((TextView) notes.getChildAt(0).findViewById(R.id.messageView)).getText().toString());

    // Add note opens the note screen for this interaction.
    detail.findViewById(R.id.detailAddNote).performClick();
    Intent next = shadowOf(detail).getNextStartedActivity();
    assertEquals(AddNotesActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("i1", ((Interaction) next.getParcelableExtra("interacton_intent")).getInteractionId());
  }

  static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
