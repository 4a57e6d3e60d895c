/*
 * Drives the push-message service end to end against BackendStandIn. Each test logs in through
 * AppDriver, builds the JSON payload a push carries, and hands it to a new service instance's
 * onMessageReceived. It then runs the main looper until Robolectric's notification shadow shows
 * the result. Setup gives two users in one account and a business line, and teardown stops the
 * backend. The helpers lines, smsShown and shown read the posted notifications back, received
 * reads what the backend got, and chat and support build payloads.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.widget.TextView;
import androidx.core.app.NotificationCompat;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.receiver.AWNotificationClearReceiver;
import com.dalsanix.anywhereworks.receiver.AWNotificationReplyReceiver;
import com.dalsanix.anywhereworks.receiver.CWANotificationClearReceiver;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/**
 * Pushes as FCM hands them to the app after the start: a teammate's chat is posted (an edit
 * replaces it), answered from the notification through the chat reply endpoint and opened in its
 * chat; support pushes are listed together; messages taken for the business and customers' texts
 * are posted and start again once dismissed; a new token reaches both device registrations.
 */
@RunWith(AppTestRunner.class)
public class AWFirebaseMessagingServiceTest {
  private BackendStandIn backend;
  /**
   * The logged-in user, who receives the pushes.
   */
  private BackendStandIn.User ann;
  /**
   * The teammate who sends the chat pushes and receives the reply.
   */
  private BackendStandIn.User bob;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    // Sets a fixed device id in secure settings for this test before the app is started.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c2f9b3d7e41");
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    // The account's business line; the inbound message pushes below are addressed to this number.
    backend.addPhoneLine("ACC1", "5550100");
  }

  @After
  public void stopBackend() {
    // Runs after each test, so every test starts its own backend.
    backend.stop();
  }

  @Test
  public void aChatPushIsAnsweredAndOpensItsChatAndSupportPushesAreListed() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The app must hold a signed-in session before any push arrives.
    AppDriver.logInToHome("ann@company.example", "pass1234");

    // The app may refresh its token first: the notification comes once that is done.
    push(chat("m1", "Lunch at one?", false));
    // The notification is posted asynchronously; shown returns "" until it exists.
    AppDriver.waitFor(() -> shown(app).contains("Lunch at one?"));
    // Same message id, marked edited. The next assertion proves the notification's text was
    // replaced, not added to.
    push(chat("m1", "Lunch at two?", true));
    AppDriver.waitFor(() -> shown(app).contains("Lunch at two?"));
    assertFalse(shown(app).contains("Lunch at one?"));
    Notification posted = shadowOf(notifications(app)).getNotification(1101);
    // The title is the sender's first name only.
    assertEquals("Bob", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

    // A reply typed into the notification goes to Bob.
    Notification.Action reply = posted.actions[0];
    // The intent the reply action's PendingIntent would deliver.
    Intent replied = shadowOf(reply.actionIntent).getSavedIntent();
    Bundle typed = new Bundle();
    // RemoteInput.addResultsToIntent copies only results whose key matches a RemoteInput of the
    // action, so this key must equal the app's.
    typed.putCharSequence("remote_reply_key", new SpannableString("Yes, at two"));
    RemoteInput.addResultsToIntent(reply.getRemoteInputs(), replied, typed);
    // Called directly, as the system would call it when the action fires.
    new AWNotificationReplyReceiver().onReceive(app, replied);
    // Waits until the backend holds exactly this one message to the teammate.
    AppDriver.waitFor(() -> received().equals(List.of("Yes, at two")));
    AppDriver.waitFor(() -> "Message sent successfully".equals(ShadowToast.getTextOfLatestToast()));

    // A tap on the notification opens the chat with Bob.
    NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
    ChatActivity chat = AppDriver.next(home, ChatActivity.class);
    assertEquals("Bob Ray", ((TextView) chat.findViewById(R.id.chatTitle)).getText().toString());

    push(support("s1", "Hello from support"));
    // Both pushes share one support conversation, so they share the notification read below.
    push(support("s2", "Your number is ready"));
    AppDriver.waitFor(() -> shadowOf(notifications(app)).getNotification(1) != null);
    Notification support = shadowOf(notifications(app)).getNotification(1);
    // The main text shows the latest message, while the text lines keep both in arrival order.
    assertEquals("Your number is ready", support.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    CharSequence[] lines = support.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES);
    assertEquals(Arrays.asList("Hello from support", "Your number is ready"), Arrays.asList(lines[0].toString(), lines[1].toString()));
  }

  @Test
  public void messagesAndSmsArePostedADismissedOneStartsAgainAndANewTokenReachesBothRegistrations() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppDriver.logInToHome("ann@company.example", "pass1234");
    long now = System.currentTimeMillis();

    // Messages taken for the business: each one is fetched by its id and listed in one notification.
    push(backend.calls.inboundPush(backend.messages.addInteraction("ACC1", "5550100", "Dana Fox", "+12025550143", "Call me back", now)));
    push(backend.calls.inboundPush(backend.messages.addInteraction("ACC1", "5550100", "Eli Moss", "+12025550144", "Quote please", now)));
    AppDriver.waitFor(() -> lines(app, 1).size() == 2);
    assertEquals(Arrays.asList("New message from Dana Fox", "New message from Eli Moss"), lines(app, 1));
    // Feeding the delete intent to the clear receiver acts as if the notification was swiped away.
    // After that, the next message starts a new list holding only itself.
    new CWANotificationClearReceiver().onReceive(app, shadowOf(shadowOf(notifications(app)).getNotification(1).deleteIntent).getSavedIntent());
    push(backend.calls.inboundPush(backend.messages.addInteraction("ACC1", "5550100", "Fay Chu", "+12025550145", "Hello", now)));
    AppDriver.waitFor(() -> lines(app, 1).equals(List.of("New message from Fay Chu")));

    // Texts of a customer the phone does not hold yet: the customer is fetched, then named.
    String gail = backend.addCustomer("ACC1", "Gail", "Hart", "+12025550177");
    push(backend.calls.smsPush(gail, "Are you open today?"));
    AppDriver.waitFor(() -> smsShown(app, "Are you open today?") != null);
    Notification sms = smsShown(app, "Are you open today?");
    assertEquals("Gail", sms.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    new AWNotificationClearReceiver().onReceive(app, shadowOf(sms.deleteIntent).getSavedIntent());
    push(backend.calls.smsPush(gail, "Until when?"));
    AppDriver.waitFor(() -> smsShown(app, "Until when?") != null);
    // After the dismissal, no posted notification still shows the first text.
    assertEquals(null, smsShown(app, "Are you open today?"));

    // A new token goes to the inbox and the chat registrations of this device.
    AWFirebaseMessagingService service = Robolectric.setupService(AWFirebaseMessagingService.class);
    Thread refresh = new Thread(() -> service.onNewToken("token-2")); // Firebase calls it off the main thread
    refresh.start();
    // The assertions run only after onNewToken has returned on its own thread.
    refresh.join();
    assertEquals(2, ann.pushTokens.size());
    // Both registrations of this device now hold the new token.
    assertEquals(List.of("token-2", "token-2"), new ArrayList<>(ann.pushTokens.values()));
  }

  /** The lines of the notification with this id, [] before there is one. */
  private static List<String> lines(Application app, int id) {
    Notification posted = shadowOf(notifications(app)).getNotification(id);
    List<String> lines = new ArrayList<>();
    // Either a missing notification or one without text lines gives an empty list.
    CharSequence[] shown = posted == null ? null : posted.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES);
    for (CharSequence line : shown == null ? new CharSequence[0] : shown) {
      lines.add(line.toString());
    }
    return lines;
  }

  /** The posted notification whose text shows this message, or null. */
  private static Notification smsShown(Application app, String text) {
    for (Notification posted : shadowOf(notifications(app)).getAllNotifications()) {
      // The message may sit in either the big text or the plain text; String.valueOf turns a
      // missing extra into a string, so contains never meets null.
      if (String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).contains(text)
          || String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
        return posted;
      }
    }
    return null;
  }

  /** The text of the chat notification, "" before there is one. */
  private static String shown(Application app) {
    Notification posted = shadowOf(notifications(app)).getNotification(1101);
    // Same id as the chat notification asserted in the first test.
    return posted == null ? "" : posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
  }

  /**
   * Reads the teammate's messages from the backend. JSON errors become AssertionError because a
   * waitFor condition cannot throw checked exceptions.
   */
  private List<String> received() {
    try {
      List<String> texts = new ArrayList<>();
      for (JSONObject message : backend.chat.messagesTo(bob.id)) {
        texts.add(message.getString("text"));
      }
      return texts;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private static void push(String data) {
    // RemoteMessage reads its fields from this Bundle; the app's payload goes as a JSON string
    // under "data".
    Bundle message = new Bundle();
    message.putString("from", "1234567890");
    message.putString("google.message_id", "0:1700000000000");
    message.putString("data", data);
    // Each push gets a freshly set-up service instance.
    Robolectric.setupService(AWFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
  }

  private String chat(String id, String text, boolean edited) {
    // The conversation id joins both user ids with the smaller one (by String.compareTo) first, so
    // ids "u2" and "u1" give "u1,u2" whichever side builds it.
    String conv = ann.id.compareTo(bob.id) > 0 ? bob.id + "," + ann.id : ann.id + "," + bob.id;
    // The text is inserted without escaping, so it must not hold quotes or backslashes.
    return "{\"type\":\"chat\",\"chatType\":\"user\",\"msgType\":\"chat\",\"sourceID\":\"" + bob.id + "\",\"convId\":\"" + conv + "\","
        + "\"messageID\":\"" + id + "\",\"time\":" + System.currentTimeMillis() + ",\"msg\":{\"content\":\"" + text + "\",\"edited\":" + edited + "}}";
  }

  private static String support(String id, String body) {
    String meta = "{\"conversationId\":\"s-c1\",\"messageId\":\"" + id + "\",\"type\":\"chat\","
        + "\"createdDate\":1700000000000,\"senderId\":\"s1\"}";
    // JSONObject.quote escapes meta so it travels as a string value inside the payload rather than
    // as a nested object.
    return "{\"type\":\"support\",\"title\":\"Support\",\"body\":\"" + body + "\",\"meta\":" + JSONObject.quote(meta) + "}";
  }

  private static NotificationManager notifications(Application app) {
    return app.getSystemService(NotificationManager.class);
  }
}
