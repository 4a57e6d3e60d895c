/*
 * For two numbers, this test delivers the call push built by the backend for Ann to
 * AWFirebaseMessagingService and reads the ringing notification, id 4100. It opens that
 * notification's full-screen intent as IncomingCallActivity, checks that the first view in its
 * column shows the same text, and declines. Dana is added as a customer only after login, so the
 * name must come from the push handling. The second number belongs to no customer and is shown as
 * is.
 */
package com.dalsanix.voiceclientsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AWFirebaseMessagingService;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import server.BackendStandIn;

/**
 * Calls to the business line from the start: the call push rings with the caller named from the
 * contact lookup (the number when nobody has it), and the call screen declines it.
 */
@RunWith(AppTestRunner.class)
public class IncomingCallTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    // The number is added both to Ann and to the account's phone line, so the pushed call is to
    // her business line.
    ann.businessNumbers.add("+14155550100");
    backend.addPhoneLine("ACC1", "+14155550100");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void aCallRingsWithTheCallersNameAndIsDeclined() throws Exception {
    AppDriver.logInVoiceUserToHome("ann@company.example", "pass1234");
    backend.addCustomer("ACC1", "Dana", "Fox", "+12025550143");

    assertEquals("Dana Fox", ring("+12025550143"));
    assertEquals("+12025550199", ring("+12025550199"));
  }

  /** Delivers the call push of number, waits for it to ring, opens the call screen and declines; returns the name shown. */
  private String ring(String number) {
    Application app = RuntimeEnvironment.getApplication();
    Bundle message = new Bundle();
    message.putString("from", "1234567890");
    // nanoTime gives each push a distinct message id, since ring runs twice in one test.
    message.putString("google.message_id", "0:" + System.nanoTime());
    // Every field of the backend's push is copied in as a string, which is how RemoteMessage
    // carries data from a Bundle.
    for (Map.Entry<String, String> pair : backend.calls.callPush(ann, number).entrySet()) {
      message.putString(pair.getKey(), pair.getValue());
    }
    Robolectric.setupService(AWFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    // The notification is polled for because it may be posted after onMessageReceived returns.
    AppDriver.waitFor(() -> shadowOf(notifications).getNotification(4100) != null);
    Notification ringing = shadowOf(notifications).getNotification(4100);
    String shown = ringing.extras.getCharSequence(Notification.EXTRA_TEXT).toString();

    ActivityController<IncomingCallActivity> opened = Robolectric.buildActivity(IncomingCallActivity.class,
        shadowOf(ringing.fullScreenIntent).getSavedIntent()).setup();
    IncomingCallActivity screen = opened.get();
    ViewGroup root = (ViewGroup) screen.findViewById(android.R.id.content);
    // The view indices follow the screen's layout: index 0 is the name and index 3 is Decline.
    ViewGroup column = (ViewGroup) root.getChildAt(0);
    assertEquals(shown, ((TextView) column.getChildAt(0)).getText().toString());
    column.getChildAt(3).performClick(); // Decline
    assertTrue(screen.isFinishing());
    // Taking the activity to destroyed, then waiting for notification 4100 to go, keeps the second
    // ring from seeing the first one's notification.
    opened.pause().stop().destroy();
    AppDriver.waitFor(() -> shadowOf(notifications).getNotification(4100) == null);
    return shown;
  }
}
