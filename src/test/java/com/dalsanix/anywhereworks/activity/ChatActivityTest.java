package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import server.BackendStandIn;

/** Chat with a teammate from the home chat tab, through the live-updates socket stand-in. */
@RunWith(AppTestRunner.class)
public class ChatActivityTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;
  private BackendStandIn.User bob;
  private BackendStandIn.User carl;
  private String launch;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    // The phone's own id, which the app puts on what it sends and reads back on what it receives.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c2f9b3d7e41");
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    carl = backend.addUser("carl@company.example", "pass9012", "Carl", "Moe", "brand-us", "ACC1");
    launch = backend.addCollab("ACC1", "Launch", false, ann, bob, carl);
    backend.addPhoneLine("ACC1", "5550100");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void chatsWithATeammateAndInACollab() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    AppDriver.waitFor(() -> frames(ann) > 0);
    ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_chat);
    backend.socket.setPresence(bob, "online", "Available");
    // Bob's row shows that he is on his browser.
    AppDriver.waitFor(() -> waitForRow(home.findViewById(android.R.id.content), "Bob Ray").findViewById(R.id.device_icon).isShown());
    waitForRow(home.findViewById(android.R.id.content), "Bob Ray").findViewById(R.id.entity_action_icon).performClick();
    ViewProfileActivity profile = AppDriver.next(home, ViewProfileActivity.class);
    profile.findViewById(R.id.chat_button).performClick();
    ChatActivity chat = AppDriver.next(profile, ChatActivity.class);
    assertEquals("Bob Ray", ((TextView) chat.findViewById(R.id.chatTitle)).getText().toString());
    assertTrue(chat.findViewById(R.id.chatEmpty).isShown());

    send(chat, "   ");
    send(chat, "Hi Bob");
    send(chat, "Lunch at noon?");
    assertFalse(chat.findViewById(R.id.chatEmpty).isShown());
    AppDriver.waitFor(() -> received(bob.id).size() == 2);
    assertEquals(List.of("Hi Bob", "Lunch at noon?"), received(bob.id));
    AppDriver.waitFor(() -> statuses(chat).equals(List.of("sent", "sent")));
    backend.chat.receipt(bob, backend.chat.messagesTo(bob.id).get(0).getString("msgId"), "read");
    AppDriver.waitFor(() -> statuses(chat).equals(List.of("read", "sent")));

    String reply = backend.chat.sendChat(bob, ann, "Sure, see you there");
    AppDriver.waitFor(() -> texts(chat.findViewById(R.id.chatRecycler)).contains("Sure, see you there"));
    AppDriver.waitFor(() -> "delivered".equals(status(ann.id, reply)));

    // The conversation again, as the app loads it: from its own store.
    chat.finish();
    profile.findViewById(R.id.chat_button).performClick();
    ChatActivity again = AppDriver.next(profile, ChatActivity.class);
    AppDriver.waitFor(() -> texts(again.findViewById(R.id.chatRecycler)).containsAll(List.of("Hi Bob", "Lunch at noon?", "Sure, see you there")));
    again.finish();
    profile.finish();

    // In a collab: Carl writes first, and the chat tab's search lists the collab among the recent chats.
    backend.chat.sendChat(carl, launch, "Kickoff at 10");
    AppDriver.waitFor(() -> !new ChatMessageDao(home).getConversationMessages(launch).isEmpty());
    find(home.findViewById(android.R.id.content), home.getString(R.string.screens_b_search_chats)).performClick();
    SearchActivity search = AppDriver.next(home, SearchActivity.class);
    waitForRow(search.findViewById(android.R.id.content), "Launch").performClick();
    ChatActivity collab = AppDriver.next(search, ChatActivity.class);
    assertEquals("Launch", ((TextView) collab.findViewById(R.id.chatTitle)).getText().toString());
    AppDriver.waitFor(() -> texts(collab.findViewById(R.id.chatRecycler)).contains("Kickoff at 10"));
    send(collab, "On my way");
    AppDriver.waitFor(() -> received(launch).equals(List.of("Kickoff at 10", "On my way")));
  }

  private static void send(ChatActivity chat, String text) {
    ((EditText) chat.findViewById(R.id.chatMessageInput)).setText(text);
    chat.findViewById(R.id.chatSendButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private List<String> statuses(ChatActivity chat) {
    List<String> found = new ArrayList<>();
    for (Object message : new ChatMessageDao(chat).getConversationMessages(chat.conversationId)) {
      found.add(((ChatMessageJDO) message).getDeliveryStatus());
    }
    return found;
  }

  private int frames(BackendStandIn.User user) {
    try {
      return backend.socket.framesFrom(user).size();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private String status(String to, String msgId) {
    try {
      for (JSONObject message : backend.chat.messagesTo(to)) {
        if (message.getString("msgId").equals(msgId)) return message.getString("status");
      }
      return null;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private List<String> received(String to) {
    try {
      List<String> texts = new ArrayList<>();
      for (JSONObject message : backend.chat.messagesTo(to)) {
        texts.add(message.getString("text"));
      }
      return texts;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private static View waitForRow(View root, String text) {
    View[] found = new View[1];
    AppDriver.waitFor(() -> (found[0] = find(root, text)) != null);
    View row = found[0];
    while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
      row = (View) row.getParent();
    }
    return row;
  }

  private static View find(View view, String text) {
    if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().trim().equals(text)) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString().trim());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return texts;
  }
}
