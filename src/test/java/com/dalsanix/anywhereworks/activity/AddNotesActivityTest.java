package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase;
import com.dalsanix.anywhereworks.object.Interaction;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A note is stored locally only once the server has taken it; while the server can't be reached
 * the screen stays open with the note and says so.
 */
@RunWith(AppTestRunner.class)
public class AddNotesActivityTest {

  @Test
  public void aNoteTheServerDoesNotTakeStaysOnScreen() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Interaction interaction = new InteractionDao(context).getInteractionById(
        MessageDetailActivityNewTest.storedInteractionWithNote(context).getInteractionList().get(0).getInteractionId());

    ActivityController<AddNotesActivity> controller = Robolectric.buildActivity(AddNotesActivity.class,
        new Intent(context, AddNotesActivity.class).putExtra("interacton_intent", interaction)).setup();
    AddNotesActivity notes = controller.get();
    EditText input = notes.findViewById(R.id.edit_text_notes);
    input.setText("Sent the quote");
    notes.findViewById(R.id.image_view_send_button).performClick();

    idleUntil(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(notes.isFinishing());
    assertEquals("Sent the quote", input.getText().toString());
    assertEquals(1, new InteractionNoteDatabase(context).getByInteractionId("i1").size());
    controller.destroy();
  }
}
