/*
 * Walks from home through Help to the support chat, against a backend with one agent for brand-us,
 * and checks both sides of the chat. shown() reads the visible message rows on the screen. sent()
 * and read() turn the messages the backend holds for Ann into "SENDER: text" strings and read
 * flags. After the agent answers, all three messages are read. With no active network, sending
 * shows a toast, leaves the text in the box and adds nothing on the backend.
 */
package com.nordevio.chat_support_sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.util2.PreferenceStore;
import chat.support.prefs.ChatPreferences;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** The support chat, opened from Help: the visitor writes, the brand's agent answers. */
@RunWith(AppTestRunner.class)
public class SupportChatActivityTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    // The device id is fixed before login, so the app finds a set ANDROID_ID.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c2f9b3d7e41");
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    // The agent's first name is what the chat header shows later, in "You are chatting with Sam".
    backend.support.addAgent("brand-us", "Sam", "Fox");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void theVisitorWritesAndTheAgentAnswers() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    // The test waits until the app has stored support_recent_user before going to Help. The
    // default "" lets isEmpty also cover a missing key.
    AppDriver.waitFor(() -> !new PreferenceStore(app).getPreferences().getString("support_recent_user", "").isEmpty());
    ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_more);
    // Idling lets the More tab's content appear, so tv_help_user_settings can be found.
    shadowOf(Looper.getMainLooper()).idle();
    home.findViewById(R.id.tv_help_user_settings).performClick();
    HelpAndSupportActivity help = AppDriver.next(home, HelpAndSupportActivity.class);
    // The support team that the app fetched for its brand names the screen.
    assertEquals("Team Support", ((TextView) help.findViewById(R.id.title)).getText().toString());
    help.findViewById(R.id.container).performClick();
    SupportChatActivity chat = AppDriver.next(help, SupportChatActivity.class);
    // The screen's socket is open once the server has given it an id.
    AppDriver.waitFor(() -> !new ChatPreferences(app).loadPreferences().getString("socket_id", "").isEmpty());

    send(chat, "My line is down");
    send(chat, "It stopped this morning");
    AppDriver.waitFor(() -> shown(chat).equals(List.of("My line is down", "It stopped this morning")));
    // The backend records the sender as VISITOR, in the order the messages were sent.
    AppDriver.waitFor(() -> sent().equals(List.of("VISITOR: My line is down", "VISITOR: It stopped this morning")));

    backend.support.answer(ann, "Let me check that for you");
    AppDriver.waitFor(() -> shown(chat).contains("Let me check that for you"));
    assertEquals("You are chatting with Sam", ((TextView) chat.findViewById(R.id.support_chat_agent)).getText().toString());
    // There are three flags: the two visitor messages and the agent's answer, which makes the same
    // three entries counted below.
    AppDriver.waitFor(() -> read().equals(List.of(true, true, true)));

    // Offline, the message is not sent: the app says so and keeps the text.
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    send(chat, "Any news?");
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
    assertEquals("Any news?", ((EditText) chat.findViewById(R.id.message_edt)).getText().toString());
    // The count is still three, so the offline send never reached the backend.
    assertEquals(3, backend.support.messages(ann).size());
  }

  /**
   * send() fills the box and clicks send, then idles the main looper so the work the click posts
   * has run before the test goes on.
   */
  private static void send(SupportChatActivity chat, String text) {
    ((EditText) chat.findViewById(R.id.message_edt)).setText(text);
    chat.findViewById(R.id.support_chat_send).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The JSON getters throw checked exceptions, which the lambdas passed to waitFor cannot throw,
   * so they are rethrown as AssertionError.
   */
  private List<String> sent() {
    try {
      List<String> found = new ArrayList<>();
      for (JSONObject message : backend.support.messages(ann)) {
        found.add(message.getString("messageFrom") + ": " + message.getString("message"));
      }
      return found;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private List<Boolean> read() {
    try {
      List<Boolean> found = new ArrayList<>();
      for (JSONObject message : backend.support.messages(ann)) {
        found.add(message.getBoolean("read"));
      }
      return found;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Only rows laid out as RecyclerView children are seen. Rows without chat_message_tv, or with it
   * hidden, are skipped, so the result holds just the visible message texts in screen order.
   */
  private static List<String> shown(SupportChatActivity chat) {
    RecyclerView list = chat.findViewById(R.id.support_chat_list);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View text = list.getChildAt(i).findViewById(R.id.chat_message_tv);
      if (text != null && text.isShown()) {
        texts.add(((TextView) text).getText().toString());
      }
    }
    return texts;
  }
}
