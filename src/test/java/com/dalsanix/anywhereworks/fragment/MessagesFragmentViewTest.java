package com.dalsanix.anywhereworks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.BackendStandIn;
import server.MessagesArea;

/** The Messages tab from the app's start: the calls and messages taken for the business, from the backend stand-in. */
@RunWith(AppTestRunner.class)
public class MessagesFragmentViewTest {
  static final long HOUR = 3_600_000L;
  private BackendStandIn backend;
  private MessagesArea.Interaction quote;
  private MessagesArea.Interaction delivery;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    long now = System.currentTimeMillis();
    quote = backend.messages.addInteraction("ACC1", "5550100", "Dana Fox", "+12025550143", "Please send the quote", now - 3 * HOUR);
    delivery = backend.messages.addInteraction("ACC1", "5550100", "Eli Park", "+12025550177", "Where is my delivery?", now - HOUR);
    delivery.read = true;
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void theInboxListsTheTakenMessagesNewestFirstWithUnreadAndRefresh() throws InterruptedException {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    RecyclerView list = home.findViewById(R.id.msgs_list);
    SwipeRefreshLayout spinner = home.findViewById(R.id.msgs_swipe_refresh);
    AppDriver.waitFor(() -> titles(list).size() == 2 && !spinner.isRefreshing());
    assertEquals(List.of("Eli Park", "Dana Fox"), titles(list));
    assertEquals("Please send the quote", text(list.getChildAt(1), R.id.subtitle));

    // Filter: Unread, Apply tapped twice: the server's unread ones only, each once.
    openFilterPanel(home);
    home.findViewById(R.id.msgs_filter_unread).performClick();
    home.findViewById(R.id.msgs_filter_apply).performClick();
    home.findViewById(R.id.msgs_filter_apply).performClick();
    assertEquals(View.VISIBLE, home.findViewById(R.id.msgs_unread_chip).getVisibility());
    AppDriver.waitFor(() -> titles(list).equals(List.of("Dana Fox")));
    Thread.sleep(500);
    assertEquals(List.of("Dana Fox"), titles(list));

    // The chip clears the filter; a message taken since comes with a pull to refresh.
    home.findViewById(R.id.msgs_unread_chip).performClick();
    AppDriver.waitFor(() -> titles(list).size() == 2 && !spinner.isRefreshing());
    backend.messages.addInteraction("ACC1", "5550100", "Finn Gray", "+12025550188", "Call me back", System.currentTimeMillis());
    swipeRefresh(home);
    AppDriver.waitFor(() -> titles(list).equals(List.of("Finn Gray", "Eli Park", "Dana Fox")));

    // Unread applied again: the inbox of the next start has its own filter, All.
    home.findViewById(R.id.msgs_filter_unread).performClick();
    home.findViewById(R.id.msgs_filter_apply).performClick();
    NavigationActivity next = AppDriver.restartApp(NavigationActivity.class);
    AppDriver.waitFor(() -> titles(next.findViewById(R.id.msgs_list)).size() == 3);
    assertEquals(View.GONE, next.findViewById(R.id.msgs_unread_chip).getVisibility());
  }

  @Test
  public void readUnreadArchiveAndTrashAreToldToTheServer() {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    RecyclerView list = home.findViewById(R.id.msgs_list);
    SwipeRefreshLayout spinner = home.findViewById(R.id.msgs_swipe_refresh);
    AppDriver.waitFor(() -> titles(list).size() == 2 && !spinner.isRefreshing());

    // Long press selects Dana's unread message; the selection bar marks it read.
    list.getChildAt(1).findViewById(R.id.container).performLongClick();
    assertEquals("Read", ((TextView) home.findViewById(R.id.msgs_selection_read)).getText().toString());
    home.findViewById(R.id.msgs_selection_read).performClick();
    AppDriver.waitFor(() -> quote.read);

    // Eli's row action archives it: it leaves the inbox and the server keeps it in the archive.
    list.getChildAt(0).findViewById(R.id.inbox_action).performClick();
    AppDriver.waitFor(() -> MessagesArea.ARCHIVE.equals(delivery.label) && titles(list).equals(List.of("Dana Fox")));

    // Selected and trashed: the inbox is empty and says so.
    list.getChildAt(0).findViewById(R.id.container).performLongClick();
    home.findViewById(R.id.msgs_selection_trash).performClick();
    AppDriver.waitFor(() -> MessagesArea.TRASH.equals(quote.label) && titles(list).isEmpty());
    assertEquals(View.VISIBLE, home.findViewById(R.id.msgs_empty).getVisibility());
    assertTrue(quote.read);
    assertFalse(MessagesArea.INBOX.equals(delivery.label));
  }

  /** The tab's filter button: the panel opens (a 300 ms animation). */
  public static void openFilterPanel(NavigationActivity home) {
    home.findViewById(R.id.msgs_filter).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
  }

  /** A pull on the list: SwipeRefreshLayout calls its refresh listener. */
  static void swipeRefresh(NavigationActivity home) {
    try {
      Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
      listener.setAccessible(true);
      ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.msgs_swipe_refresh))).onRefresh();
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** The titles of the rows shown, once the list has had the frames to lay out and animate its changes. */
  public static List<String> titles(RecyclerView list) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      titles.add(text(list.getChildAt(i), R.id.title));
    }
    return titles;
  }

  public static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }
}
