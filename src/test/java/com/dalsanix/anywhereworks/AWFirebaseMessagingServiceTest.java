package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.receiver.AWNotificationClearReceiver;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push messages as FCM hands them to the app: each kind posts its notification, and clearing forgets it. */
@RunWith(AppTestRunner.class)
public class AWFirebaseMessagingServiceTest {

  @Test
  public void aChatPushIsPostedAndClearingItForgetsIt() {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences preferences = signedInWithBea(app);

    push(chat("m1", "Lunch at one?", false));

    Notification posted = shadowOf(notifications(app)).getNotification(1101);
    assertEquals("Bea", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertTrue(preferences.getString("chat_notifications_json", "").contains("Lunch at one?"));

    new AWNotificationClearReceiver().onReceive(app, new Intent().putExtra("aw_notification_conv_id", "u2"));
    assertFalse(preferences.getString("chat_notifications_json", "").contains("u2"));
  }

  @Test
  public void anEditedChatMessageReplacesTheOneShown() {
    Application app = RuntimeEnvironment.getApplication();
    signedInWithBea(app);

    push(chat("m1", "Lunch at one?", false));
    push(chat("m1", "Lunch at two?", true));

    String shown = shadowOf(notifications(app)).getNotification(1101).extras
        .getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    assertTrue(shown.contains("Lunch at two?"));
    assertFalse(shown.contains("Lunch at one?"));
  }

  @Test
  public void supportPushesAreListedTogether() {
    Application app = RuntimeEnvironment.getApplication();
    signedIn(app);

    push(support("m1", "Hello from support"));
    push(support("m2", "Your number is ready"));

    Notification posted = shadowOf(notifications(app)).getNotification(1);
    assertEquals("Your number is ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    CharSequence[] lines = posted.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES);
    assertEquals(Arrays.asList("Hello from support", "Your number is ready"),
        Arrays.asList(lines[0].toString(), lines[1].toString()));
  }

  private static SharedPreferences signedInWithBea(Application app) {
    Contact bea = new Contact();
    bea.setId("u2");
    bea.setFirstName("Bea");
    bea.setLastName("Cole");
    bea.setStatus("ACTIVE");
    bea.setUserType(EntityJDO.ContactType.STAFF);
    new VoiceStorage(app).insertContacts(Collections.singletonList(bea));
    return signedIn(app);
  }

  private static SharedPreferences signedIn(Application app) {
    SharedPreferences preferences = new PreferenceStore(app).getPreferences();
    preferences.edit().putBoolean("sync_completed", true).putBoolean("user_logged_in", true)
        .putString("id", "u1").putLong("access_token_expires_at", System.currentTimeMillis() + 86400000L)
        .commit();
    return preferences;
  }

  private static void push(String data) {
    Bundle message = new Bundle();
    message.putString("from", "1234567890");
    message.putString("google.message_id", "0:1700000000000");
    message.putString("data", data);
    Robolectric.setupService(AWFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
  }

  private static String chat(String id, String text, boolean edited) {
    return "{\"type\":\"chat\",\"chatType\":\"user\",\"msgType\":\"chat\",\"sourceID\":\"u2\",\"convId\":\"c9\","
        + "\"messageID\":\"" + id + "\",\"time\":1700000000000,\"msg\":{\"content\":\"" + text + "\",\"edited\":" + edited + "}}";
  }

  private static String support(String id, String body) {
    String meta = "{\"conversationId\":\"s-c1\",\"messageId\":\"" + id + "\",\"type\":\"chat\","
        + "\"createdDate\":1700000000000,\"senderId\":\"s1\"}";
    return "{\"type\":\"support\",\"title\":\"Support\",\"body\":\"" + body + "\",\"meta\":" + org.json.JSONObject.quote(meta) + "}";
  }

  private static NotificationManager notifications(Application app) {
    return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  }
}
