package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.object.RemainderNotificationJDO;
import com.dalsanix.anywhereworks.receiver.RemainderNotificationReceiver;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * A reminder that comes due is shown as a notification, one per conversation; dismissing it
 * (RemainderNotificationReceiver, the notification's delete intent) removes it and forgets it.
 */
@RunWith(AppTestRunner.class)
public class ReminderNotifierTest {

  static RemainderNotificationJDO reminder(String id, String content) {
    return new RemainderNotificationJDO("u1", id, "DIRECT", "chat", "contact-7", "SENT", "Reminder: Ann Lee",
        1_000L, content, null, null, "text", null);
  }

  @Test
  public void remindersOfAConversationShareOneNotificationUntilDismissed() {
    Context context = RuntimeEnvironment.getApplication();
    ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    new ReminderNotifier(context).showReminder(reminder("r1", "Send the quote"));
    assertEquals(1, notifications.size());
    Notification shown = notifications.getAllNotifications().get(0);
    assertEquals("Reminder: Ann Lee", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Send the quote", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    // A second reminder of the same conversation replaces it, listing both, newest first.
    new ReminderNotifier(context).showReminder(reminder("r2", "Call Ann"));
    assertEquals(1, notifications.size());
    shown = notifications.getAllNotifications().get(0);
    assertEquals(Arrays.asList("Call Ann", "Send the quote"), Arrays.asList(
        Arrays.stream(shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)).map(CharSequence::toString).toArray()));

    // Swiping it away sends the delete intent to the receiver.
    new RemainderNotificationReceiver().onReceive(context, shadowOf(shown.deleteIntent).getSavedIntent());
    assertEquals(0, notifications.size());
    String kept = new PreferenceStore(context).getPreferences().getString("remainder_notification", "");
    assertFalse(kept.contains("contact-7"));

    // The next reminder starts a new notification of its own.
    new ReminderNotifier(context).showReminder(reminder("r3", "Follow up"));
    assertEquals(1, notifications.size());
    assertTrue(notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Follow up"));
  }
}
