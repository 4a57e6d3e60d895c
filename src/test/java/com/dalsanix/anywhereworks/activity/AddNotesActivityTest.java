/*
 * Tests adding a note to a message from its detail screen. Setup seeds one user, a phone line and
 * two interactions, and keeps the older one in quote so the test can read the notes the backend
 * stored on it. The test opens the message at list position 1 through
 * MessageDetailActivityNewTest.openMessage and checks that a blank note is not sent. It then sends
 * a real note, hands the notes screen's result back to the detail and waits for the note to show
 * there.
 */
package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.activity.MessageDetailActivityNewTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;
import server.MessagesArea;

/** A note on a message, from its detail: kept by the server and shown on the detail. */
@RunWith(AppTestRunner.class)
public class AddNotesActivityTest {
  private BackendStandIn backend;
  private MessagesArea.Interaction quote;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    long now = System.currentTimeMillis();
    // 7_200_000 ms is two hours and 3_600_000 ms is one, so the two interactions have distinct
    // times with quote the older.
    quote = backend.messages.addInteraction("ACC1", "5550100", "Dana Fox", "+12025550143", "Please send the quote", now - 7_200_000L);
    backend.messages.addInteraction("ACC1", "5550100", "Eli Park", "+12025550177", "Where is my delivery?", now - 3_600_000L);
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void aNoteIsAddedAndShownOnTheDetail() {
    // Position 1 has to be quote, because the note is later checked on quote's notes.
    MessageDetailActivityNew detail = MessageDetailActivityNewTest.openMessage(1);
    detail.findViewById(R.id.detailAddNote).performClick();
    AddNotesActivity notes = AppDriver.next(detail, AddNotesActivity.class);
    EditText input = notes.findViewById(R.id.edit_text_notes);

    // An empty note is not sent.
    input.setText("   ");
    notes.findViewById(R.id.image_view_send_button).performClick();
    // Whitespace-only text counts as empty: the screen neither finishes nor sends anything to the
    // backend.
    assertFalse(notes.isFinishing());
    assertTrue(quote.notes.isEmpty());

    input.setText("Sent the quote by mail");
    notes.findViewById(R.id.image_view_send_button).performClick();
    // Polls until the request has returned and the screen has finished itself.
    AppDriver.waitFor(notes::isFinishing);
    assertEquals("Added notes Successfully", ShadowToast.getTextOfLatestToast());
    assertEquals("Sent the quote by mail", quote.notes.get(0).optString("text"));

    // Back on the detail with the screen's result, the note shows under its author.
    assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());
    // receiveResult gives the detail the notes screen's result code and intent, which calls its
    // onActivityResult so that it reloads the notes.
    shadowOf(detail).receiveResult(notes.getIntent(), Activity.RESULT_OK, shadowOf(notes).getResultIntent());
    ViewGroup shown = detail.findViewById(R.id.message_notes_listview);
    AppDriver.waitFor(() -> texts(shown).contains("Sent the quote by mail"));
    // The author line names the logged-in user as seeded.
    assertTrue(texts(shown).contains("Note by Ann Lee"));
  }
}
