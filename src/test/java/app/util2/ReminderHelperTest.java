package app.util2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Whether a reminder payload (chat message meta) says the reminder was already sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReminderHelperTest {

  @Test
  public void onlyAReminderWithStatusSentCounts() {
    assertTrue(ReminderHelper.Companion.isReminderSent("{\"reminder\":{\"status\":\"SENT\"}}"));
    assertTrue(ReminderHelper.Companion.isReminderSent("{\"reminder\":{\"status\":\"sent\"}}"));
    assertFalse(ReminderHelper.Companion.isReminderSent("{\"reminder\":{\"status\":\"SNOOZED\"}}"));
    assertFalse(ReminderHelper.Companion.isReminderSent("{\"reminder\":{}}"));
    assertFalse(ReminderHelper.Companion.isReminderSent("{\"status\":\"SENT\"}"));
    assertFalse(ReminderHelper.Companion.isReminderSent("not json"));
    assertFalse(ReminderHelper.Companion.isReminderSent(" "));
    assertFalse(ReminderHelper.Companion.isReminderSent(null));
  }
}
