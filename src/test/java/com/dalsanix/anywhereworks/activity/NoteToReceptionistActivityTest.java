package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.TimePicker;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The note's expiry: a date, then a time, in the line's time zone; it must lie ahead. */
@RunWith(AppTestRunner.class)
public class NoteToReceptionistActivityTest {

  private NoteToReceptionistActivity activity;
  private TextView expiry;

  /** Picks the date in the date picker the expiry text opens; the time sheet follows. */
  private TimePicker pickDate(Calendar day) {
    expiry.performClick();
    DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
    dates.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
    dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle(); // the dialog delivers its button click by message
    return ShadowDialog.getLatestDialog().findViewById(R.id.time_picker);
  }

  private void confirmTime() {
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_time).performClick();
  }

  private static String shown(Calendar day, String time) {
    SimpleDateFormat date = new SimpleDateFormat("d MMM yyyy");
    date.setTimeZone(TimeZone.getTimeZone("UTC"));
    return date.format(day.getTime()) + " at " + time;
  }

  @Test
  public void theExpiryKeepsItsTimeAcrossDatesAndMustLieAhead() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteToReceptionistActivity.class)
        .putExtra("asset_account", ChooseAssetAccountActivityTest.account("a1", "+14155550100", "Front Desk", "eightX", true));
    activity = Robolectric.buildActivity(NoteToReceptionistActivity.class, intent).setup().get();
    for (int i = 0; i < 500 && !activity.isFinishing(); i++) { // the note fetch fails first (no server)
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    expiry = activity.findViewById(R.id.expiry_date_text);

    // A note typed: Save shows; the default expiry is now, and saving it is refused.
    ((TextView) activity.findViewById(R.id.note_input)).setText("Out until noon, take messages");
    assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.save).getVisibility());
    activity.findViewById(R.id.save).performClick();
    assertEquals("Selected time should be greater than the current time", ShadowToast.getTextOfLatestToast());

    Calendar tomorrow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    tomorrow.add(Calendar.DATE, 1);
    TimePicker time = pickDate(tomorrow);
    time.setHour(9);
    time.setMinute(30);
    confirmTime();
    assertEquals(shown(tomorrow, "9:30 AM"), expiry.getText().toString());

    // Another date, the time sheet confirmed untouched: still the morning (was moved to 9:30 PM).
    Calendar later = (Calendar) tomorrow.clone();
    later.add(Calendar.DATE, 1);
    pickDate(later);
    confirmTime();
    assertEquals(shown(later, "9:30 AM"), expiry.getText().toString());
  }
}
