/*
 * Runs chat through the app against the backend, whose socket, chat and messages areas record what
 * the app sends and let the test push presence, messages and receipts back. Setup seeds three
 * users of one account in a collab and fixes the device id. Each test logs in and waits until the
 * first user's socket has sent frames. The helpers send and option type messages and long-press
 * them to pick a row of the options sheet. received, message and status read the backend's copies,
 * while statuses reads delivery states from the app's ChatMessageDao.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.chat.share.MessageOptionsSheet;
import com.dalsanix.anywhereworks.AWFirebaseMessagingService;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** Chat with teammates and in a collab through the live-updates socket stand-in; the message options. */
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
    // The collab's id serves as its conversation id and as the target of messages sent to it.
    launch = backend.addCollab("ACC1", "Launch", false, ann, bob, carl);
    backend.addPhoneLine("ACC1", "5550100");
  }

  @After
  public void stopBackend() {
    // The last test turns the network off through AppDriver; turning it on here keeps later tests
    // from starting offline.
    AppDriver.network(true);
    backend.stop();
  }

  @Test
  public void chatsWithATeammateAndInACollab() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    // A frame from this user shows that the app's socket is connected before any chatting.
    AppDriver.waitFor(() -> frames(ann) > 0);
    // Bob's row in the chat tab shows that he is on his browser.
    ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_chat);
    // Presence is pushed after the tab is open, so the row has to update live.
    backend.socket.setPresence(bob, "online", "Available");
    AppDriver.waitFor(() -> {
      View name = AppDriver.findText(home.findViewById(android.R.id.content), "Bob Ray");
      // The device icon sits in the same parent as the name and is shown once presence says
      // online.
      return name != null && ((View) name.getParent()).findViewById(R.id.device_icon).isShown();
    });
    ChatActivity chat = AppDriver.chatWith(home, "Bob Ray");
    assertEquals("Bob Ray", ((TextView) chat.findViewById(R.id.chatTitle)).getText().toString());
    // chatEmpty is shown while the conversation has no messages.
    assertTrue(chat.findViewById(R.id.chatEmpty).isShown());

    // Whitespace-only text is not sent: the backend gets only the two messages below.
    send(chat, "   ");
    send(chat, "Hi Bob");
    send(chat, "Lunch at noon?");
    assertFalse(chat.findViewById(R.id.chatEmpty).isShown());
    AppDriver.waitFor(() -> received(bob.id).equals(List.of("Hi Bob", "Lunch at noon?")));
    // One status per stored message, oldest first. A read receipt for the first message changes
    // only its entry.
    AppDriver.waitFor(() -> statuses(chat).equals(List.of("sent", "sent")));
    backend.chat.receipt(bob, backend.chat.messagesTo(bob.id).get(0).getString("msgId"), "read");
    AppDriver.waitFor(() -> statuses(chat).equals(List.of("read", "sent")));

    // sendChat returns the new message's id. The backend's copy turns delivered once the app has
    // received it.
    String reply = backend.chat.sendChat(bob, ann, "Sure, see you there");
    AppDriver.waitFor(() -> texts(chat.findViewById(R.id.chatRecycler)).contains("Sure, see you there"));
    AppDriver.waitFor(() -> "delivered".equals(status(ann.id, reply)));

    // The conversation again, as the app loads it: from its own store.
    chat.finish();
    ChatActivity again = AppDriver.chatWith(home, "Bob Ray");
    AppDriver.waitFor(() -> texts(again.findViewById(R.id.chatRecycler)).containsAll(List.of("Hi Bob", "Lunch at noon?", "Sure, see you there")));
    again.finish();

    // In a collab: Carl writes first, and the chat tab's search lists the collab among the recent chats.
    backend.chat.sendChat(carl, launch, "Kickoff at 10");
    // Waits until the collab message is in the app's store, so the search lists the collab among
    // recent chats.
    AppDriver.waitFor(() -> !new ChatMessageDao(home).getConversationMessages(launch).isEmpty());
    AppDriver.findText(home.findViewById(android.R.id.content), home.getString(R.string.screens_b_search_chats)).performClick();
    SearchActivity search = AppDriver.next(home, SearchActivity.class);
    // The one-element array lets the lambda keep the found view. The loop after it climbs to the
    // RecyclerView's direct child, which is the clickable row.
    View[] row = new View[1];
    AppDriver.waitFor(() -> (row[0] = AppDriver.findText(search.findViewById(android.R.id.content), "Launch")) != null);
    while (!(row[0].getParent() instanceof RecyclerView)) row[0] = (View) row[0].getParent();
    row[0].performClick();
    ChatActivity collab = AppDriver.next(search, ChatActivity.class);
    assertEquals("Launch", ((TextView) collab.findViewById(R.id.chatTitle)).getText().toString());
    AppDriver.waitFor(() -> texts(collab.findViewById(R.id.chatRecycler)).contains("Kickoff at 10"));
    send(collab, "On my way");
    // The collab's conversation on the backend holds both messages in order.
    AppDriver.waitFor(() -> received(launch).equals(List.of("Kickoff at 10", "On my way")));
  }

  @Test
  public void aLongPressOffersTheMessagesOptions() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    AppDriver.waitFor(() -> frames(ann) > 0);
    ChatActivity chat = AppDriver.chatWith(home, "Bob Ray");
    send(chat, "Meet at 5");
    send(chat, "Bring the slides");
    AppDriver.waitFor(() -> received(bob.id).size() == 2);
    // msgId of the first message; the reply reference and the reminder's ref are checked against
    // it.
    String meet = backend.chat.messagesTo(bob.id).get(0).getString("msgId");

    option(chat, "Meet at 5", R.id.copy_text_view);
    ClipboardManager clipboard = chat.getSystemService(ClipboardManager.class);
    // Copy puts the message's text on the clipboard.
    assertEquals("Meet at 5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    option(chat, "Meet at 5", R.id.reply_text_view);
    // Reply shows the quoted text above the input. The next send carries a reply object whose id
    // is the quoted message's msgId.
    assertEquals("Meet at 5", ((TextView) chat.findViewById(R.id.chatReplyText)).getText().toString());
    send(chat, "Which room?");
    AppDriver.waitFor(() -> received(bob.id).size() == 3);
    assertEquals(meet, backend.chat.messagesTo(bob.id).get(2).getJSONObject("msg").getJSONObject("reply").getString("id"));

    option(chat, "Bring the slides", R.id.edit_text_view);
    // Edit loads the text into the input. Sending then replaces message 1 on the backend, so the
    // count stays at three.
    assertEquals("Bring the slides", ((EditText) chat.findViewById(R.id.chatMessageInput)).getText().toString());
    send(chat, "Bring the slides and notes");
    AppDriver.waitFor(() -> received(bob.id).get(1).equals("Bring the slides and notes"));

    option(chat, "Meet at 5", R.id.pin_text_view);
    // Pin sets pinned on the backend's copy of message 0.
    AppDriver.waitFor(() -> message(bob.id, 0).optBoolean("pinned"));
    AppDriver.waitFor(() -> "Message pinned".equals(ShadowToast.getTextOfLatestToast()));

    option(chat, "Which room?", R.id.delete_text_view);
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    // Confirming the dialog marks the backend's copy deleted, and the row then leaves the list.
    AppDriver.waitFor(() -> "deleted".equals(message(bob.id, 2).optString("status")));
    AppDriver.waitFor(() -> !texts(chat.findViewById(R.id.chatRecycler)).contains("Which room?"));

    option(chat, "Meet at 5", R.id.share_text_view);
    // Share starts a chooser, and the intent it wraps carries the message text.
    Intent chooser = shadowOf(chat).getNextStartedActivity();
    assertEquals("Meet at 5", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

    option(chat, "Meet at 5", R.id.forward_text_view);
    ContactListActivity picker = AppDriver.next(chat, ContactListActivity.class);
    View[] carlRow = new View[1];
    AppDriver.waitFor(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the list fills 100 ms after it is read
      return (carlRow[0] = AppDriver.findText(picker.findViewById(android.R.id.content), "Carl Moe")) != null;
    });
    // A search typed and cleared again lists everyone.
    EditText search = picker.findViewById(R.id.search);
    // Searching "bob" hides the other teammates, and clearing the search must bring them back.
    search.setText("bob");
    AppDriver.waitFor(() -> AppDriver.findText(picker.findViewById(android.R.id.content), "Carl Moe") == null);
    search.setText("");
    AppDriver.waitFor(() -> (carlRow[0] = AppDriver.findText(picker.findViewById(android.R.id.content), "Carl Moe")) != null);
    while (!(carlRow[0].getParent() instanceof RecyclerView)) carlRow[0] = (View) carlRow[0].getParent();
    carlRow[0].performClick();
    // Back after a selection finishes the picker with its result, which receiveResult then hands
    // to the chat.
    picker.onBackPressed();
    shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    AppDriver.waitFor(() -> received(carl.id).equals(List.of("Meet at 5")));
    assertEquals("Message forwarded", ShadowToast.getTextOfLatestToast());
    // Carl's app has the forward; the chat with Bob still holds one "Meet at 5".
    String forwarded = message(carl.id, 0).getString("msgId");
    // Carl's receipt for the forward updates that message's status in the app's store.
    backend.chat.receipt(carl, forwarded, "delivered");
    AppDriver.waitFor(() -> "delivered".equals(new ChatMessageDao(chat).findMessageById(forwarded).getDeliveryStatus()));
    // Idles first so that every list update posted by the receipt has run before the count.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, chat.messages.stream().filter(m -> "Meet at 5".equals(m.getMessage())).count());

    // A reminder in an hour on two messages: the stand-in keeps their events and reminders, the chat's list shows them.
    remind(chat, "Meet at 5");
    remind(chat, "Bring the slides and notes");
    JSONObject reminder = backend.messages.reminders.get(0);
    assertEquals(meet, reminder.getJSONObject("meta").getJSONObject("ref").getString("typeId"));
    // The reminder's time must be now plus 3_600_000 ms, one hour, within 60_000 ms of slack for
    // the steps in between.
    assertTrue(Math.abs(reminder.getLong("time") - System.currentTimeMillis() - 3_600_000) < 60_000);
    // Two reminders were set, and each one gives one event.
    assertEquals(2, backend.messages.events.size());
    chat.findViewById(R.id.chatRemindersButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The reminders sheet is looked up by its tag.
    View list = chat.getSupportFragmentManager().findFragmentByTag("reminders").getView();
    AppDriver.waitFor(() -> texts(list).containsAll(List.of("Meet at 5", "Bring the slides and notes")));

    // At its time the reminder service's push shows it.
    Bundle push = new Bundle();
    push.putString("from", "1234567890");
    // The payload carries the backend's push text for this reminder under "data", as a Firebase
    // message would.
    push.putString("data", backend.messages.reminderPush(reminder.getString("id")));
    Robolectric.setupService(AWFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
    // This is the only notification. Its title puts "Reminder: " before the chat's name.
    Notification shown = shadowOf(chat.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    assertEquals("Reminder: Bob Ray", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Meet at 5", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    // The second one removed (its row, Remove, DELETE), the first marked done (a long press on its row).
    row(list, "Bring the slides and notes").performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.reminder_remove_tv).performClick();
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    // Removal deletes the reminder on the backend and drops its row from the sheet.
    AppDriver.waitFor(() -> backend.messages.reminders.size() == 1 && !texts(list).contains("Bring the slides and notes"));
    row(list, "Meet at 5").performLongClick();
    // A long press marks the other reminder COMPLETED on the backend.
    AppDriver.waitFor(() -> "COMPLETED".equals(reminder.optString("status")));
  }

  @Test
  public void theShareNoteOffersMentionsAndTheSheetsAndPickerOutliveATurn() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    AppDriver.waitFor(() -> frames(ann) > 0);
    ChatActivity first = AppDriver.chatWith(home, "Bob Ray");
    send(first, "Meet at 5");
    AppDriver.waitFor(() -> received(bob.id).size() == 1);
    // A second activity built from the first one's intent gives a controller whose recreate()
    // replays a configuration change such as turning the device.
    ActivityController<ChatActivity> turned = Robolectric.buildActivity(ChatActivity.class, first.getIntent()).setup();
    ChatActivity chat = turned.get();
    AppDriver.waitFor(() -> AppDriver.findText(chat.findViewById(R.id.chatRecycler), "Meet at 5") != null);

    // "@" typed in the share sheet's note (again, until its teammates have loaded) lists them to mention.
    option(chat, "Meet at 5", R.id.schedule_text_view);
    // The sheet that the option opened is looked up by the tag it was added under.
    View share = chat.getSupportFragmentManager().findFragmentByTag("").getView();
    EditText note = share.findViewById(R.id.note_tv);
    // Each poll clears the note and types "@" again, because mentions are listed only once
    // teammates have loaded.
    AppDriver.waitFor(() -> {
      note.setText("");
      PostFeedActivityTest.type(note, "@");
      View mentions = share.findViewById(R.id.mention_listview);
      return mentions != null && mentions.isShown();
    });

    // Turned with the share, reminder time and reminders sheets open, the chat comes back without them.
    option(chat, "Meet at 5", R.id.reminder_text_view);
    chat.findViewById(R.id.chatRemindersButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    turned.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    // After recreate no DialogFragment remains, so none of the three sheets is restored.
    assertTrue(turned.get().getSupportFragmentManager().getFragments().stream().noneMatch(DialogFragment.class::isInstance));

    // The forward picker, turned, lists the teammates again.
    option(turned.get(), "Meet at 5", R.id.forward_text_view);
    // The picker is built from the intent the turned chat started for a result, so that the picker
    // itself can be recreated.
    ActivityController<ContactListActivity> picker = Robolectric.buildActivity(ContactListActivity.class,
        shadowOf(turned.get()).getNextStartedActivityForResult().intent).setup();
    AppDriver.waitFor(() -> lists(picker.get(), "Carl Moe"));
    picker.recreate();
    AppDriver.waitFor(() -> lists(picker.get(), "Carl Moe"));

    // The reminders sheet waits on a network that answers nothing, and then lets go.
    ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    // AppDriver's network is off while the connectivity manager reports a connected Wi-Fi network,
    // so the app tries the request and gets no answer.
    AppDriver.network(false);
    shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    turned.get().findViewById(R.id.chatRemindersButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The sheet's loading dialog closes once the request gives up.
    AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
  }

  /** Whether the picker lists this name; its list fills 100 ms after it is read. */
  private static boolean lists(ContactListActivity picker, String name) {
    // Idles 100 ms on each call; inside waitFor this repeats until the list has filled.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    return AppDriver.findText(picker.findViewById(android.R.id.content), name) != null;
  }

  /** Long press, Set reminder, "In 1 hour", Set: the stand-in holds one more reminder. */
  private void remind(ChatActivity chat, String message) {
    // Counting before and after makes each call check exactly one new reminder on the backend.
    int before = backend.messages.reminders.size();
    option(chat, message, R.id.reminder_text_view);
    View sheet = chat.getSupportFragmentManager().findFragmentByTag("").getView();
    sheet.findViewById(R.id.one_hour_layout).performClick();
    sheet.findViewById(R.id.set_reminder).performClick();
    AppDriver.waitFor(() -> backend.messages.reminders.size() == before + 1);
  }

  /** The clickable part of the list's row that shows this text. */
  private static View row(View list, String text) {
    View row = AppDriver.findText(list, text);
    while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
    return row.findViewById(R.id.contentLayout);
  }

  /** A long press on the message's text, then a row of the options sheet. */
  private static void option(ChatActivity chat, String message, int row) {
    // Scrolling to the message makes sure its view is bound before findText looks for it; if the
    // text repeats, the last position wins.
    for (int i = 0; i < chat.messages.size(); i++) {
      if (message.equals(chat.messages.get(i).getMessage())) chat.fileRecycler.scrollToPosition(i);
    }
    // Each idle lets the long press, the sheet's appearance and the chosen action run before the
    // next step.
    shadowOf(Looper.getMainLooper()).idle();
    AppDriver.findText(chat.findViewById(R.id.chatRecycler), message).performLongClick();
    shadowOf(Looper.getMainLooper()).idle();
    MessageOptionsSheet sheet = (MessageOptionsSheet) chat.getSupportFragmentManager().findFragmentByTag("MessageOptions-TAG");
    sheet.getView().findViewById(row).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void send(ChatActivity chat, String text) {
    ((EditText) chat.findViewById(R.id.chatMessageInput)).setText(text);
    chat.findViewById(R.id.chatSendButton).performClick();
    // Idling runs the work the click posted, so the input and list are updated when send returns.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private List<String> statuses(ChatActivity chat) {
    List<String> found = new ArrayList<>();
    // Statuses come in the order ChatMessageDao returns the messages of chat.conversationId.
    for (Object message : new ChatMessageDao(chat).getConversationMessages(chat.conversationId)) {
      found.add(((ChatMessageJDO) message).getDeliveryStatus());
    }
    return found;
  }

  private int frames(BackendStandIn.User user) {
    try {
      // Checked exceptions become AssertionError so that these helpers can be called inside
      // lambdas.
      return backend.socket.framesFrom(user).size();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private JSONObject message(String to, int index) {
    try {
      return backend.chat.messagesTo(to).get(index);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private String status(String to, String msgId) {
    try {
      for (JSONObject message : backend.chat.messagesTo(to)) {
        if (message.getString("msgId").equals(msgId)) return message.getString("status");
      }
      // null when no message has this id, so a waitFor on it keeps polling.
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

  /**
   * Collects the trimmed text of each TextView that is shown, depth first. A hidden view or one
   * with a hidden parent is skipped, so a removed row's text drops out.
   */
  private static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString().trim());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return texts;
  }
}
