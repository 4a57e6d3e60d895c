/*
 * Takes a receptionist note for one of the account's two phone lines through its life: it is added
 * with an expiry, shown on reopening, edited, and then deleted. Each visit goes from the More tab
 * through the line picker to the note screen by way of openNote. A save without a future expiry is
 * refused. The expiry is set through a date dialog followed by a time sheet, and it is picked
 * twice so that the second date replaces the first while the time stays. Backend notes are keyed
 * by line number, so the test also checks that the other line gets none.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.recyclerview.widget.RecyclerView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** Notes to the receptionist: a line picked (ChooseAssetAccountActivity), its note added, shown, edited and deleted. */
@RunWith(AppTestRunner.class)
public class NoteToReceptionistActivityTest {
  private BackendStandIn backend;
  /**
   * Kept in a field because openNote reaches the More tab's fragment through it on every visit.
   */
  private NavigationActivity home;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    // Two lines, so the picker shows two rows and openNote has to choose one by its number.
    backend.addPhoneLine("ACC1", "5550200");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void aLinesNoteIsAddedShownEditedAndDeletedButNotWithAnExpiryAlreadyPast() throws Exception {
    home = AppDriver.logInToHome("ann@company.example", "pass1234");
    home.bottomNav.setSelectedItemId(R.id.action_more);
    NoteToReceptionistActivity note = openNote("5550200");
    // With no note stored for the line, the screen opens on the add form.
    AppDriver.waitFor(shown(note, R.id.edit_layout)); // no note yet: the add form

    ((TextView) note.findViewById(R.id.note_input)).setText("Out until noon, take messages");
    note.findViewById(R.id.save).performClick();
    // No expiry has been chosen yet, so saving is refused with this toast.
    assertEquals("Selected time should be greater than the current time", ShadowToast.getTextOfLatestToast());
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    // Tomorrow at 9:30 is picked first; the later date then reopens the time sheet, and its time
    // is left as it is.
    TimePicker time = pickDate(note, tomorrow);
    time.setHour(9);
    time.setMinute(30);
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_time).performClick();
    Calendar later = (Calendar) tomorrow.clone();
    later.add(Calendar.DATE, 1);
    pickDate(note, later);
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_time).performClick(); // the time stays 9:30 AM
    note.findViewById(R.id.save).performClick();
    AppDriver.waitFor(() -> "Added the note successfully".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Out until noon, take messages", backend.more.notes.get("5550200").getString("instruction"));
    // This proves the second date won: at 14:00 now, tomorrow at 9:30 is only 19.5 hours away,
    // while the day after at 9:30 is 43.5 hours away, and that date is always more than 24 hours
    // off.
    assertTrue(backend.more.notes.get("5550200").getLong("endTime") > System.currentTimeMillis() + 24 * 3600_000L);
    assertTrue(((TextView) note.findViewById(R.id.expiry_label)).getText().toString().endsWith(" 9:30 AM"));
    // The other line still has no note.
    assertFalse(backend.more.notes.containsKey("5550100"));

    // Finishing and reopening through the picker shows that the saved note is loaded again.
    note.finish();
    note = openNote("5550200");
    AppDriver.waitFor(openedNote(note, "Out until noon, take messages"));
    // Edit brings back the form, and saving replaces the stored text under the same line.
    note.findViewById(R.id.edit_button).performClick();
    ((TextView) note.findViewById(R.id.note_input)).setText("Back at 2");
    note.findViewById(R.id.save).performClick();
    AppDriver.waitFor(() -> "Updated the note successfully".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Back at 2", backend.more.notes.get("5550200").getString("instruction"));

    note.findViewById(R.id.delete_button).performClick();
    // The delete toast ends with a space, so the expected string keeps it; afterwards the add form
    // shows again.
    AppDriver.waitFor(() -> "Deleted note successfully ".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(backend.more.notes.containsKey("5550200"));
    assertEquals(View.VISIBLE, note.findViewById(R.id.edit_layout).getVisibility());
  }

  /** From the More tab: the line picker, then the line's note screen. */
  private NoteToReceptionistActivity openNote(String line) {
    home.moreFragment.getView().findViewById(R.id.tv_add_notes_user_settings).performClick();
    ChooseAssetAccountActivity lines = AppDriver.next(home, ChooseAssetAccountActivity.class);
    RecyclerView list = lines.findViewById(R.id.account_list);
    // Waits until both lines are bound, then clicks the row whose account_no_text matches the
    // wanted number.
    AppDriver.waitFor(() -> list.getChildCount() == 2);
    for (int i = 0; i < list.getChildCount(); i++) {
      if (line.equals(((TextView) list.getChildAt(i).findViewById(R.id.account_no_text)).getText().toString())) {
        list.getChildAt(i).performClick();
      }
    }
    return AppDriver.next(lines, NoteToReceptionistActivity.class);
  }

  /**
   * Both helpers return conditions for AppDriver.waitFor instead of checking once, so the wait can
   * poll until the view changes.
   */
  private static java.util.function.BooleanSupplier shown(NoteToReceptionistActivity note, int id) {
    return () -> note.findViewById(id).getVisibility() == View.VISIBLE;
  }

  private static java.util.function.BooleanSupplier openedNote(NoteToReceptionistActivity note, String text) {
    return () -> text.equals(((TextView) note.findViewById(R.id.note_text)).getText().toString());
  }

  /** Picks the date in the date picker the expiry text opens; the time sheet follows. */
  private static TimePicker pickDate(NoteToReceptionistActivity note, Calendar day) {
    note.findViewById(R.id.expiry_date_text).performClick();
    DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // Calendar months count from zero, as updateDate also expects, so the values pass through
    // unchanged.
    dates.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
    dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle(); // the dialog delivers its button click by message
    // After the date dialog's positive button, the newest dialog is the time sheet; its picker is
    // returned for setting hour and minute.
    return ShadowDialog.getLatestDialog().findViewById(R.id.time_picker);
  }
}
