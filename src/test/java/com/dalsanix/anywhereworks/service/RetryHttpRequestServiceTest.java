/*
 * Checks that a mark-as-read request made while the network is off is kept in the app's
 * failed-request queue and reaches the server once RetryHttpRequestService runs after a restart.
 * The setup gives Ann one account, one phone line and one message from Dana. The test opens that
 * message offline, then waits until the queue holds the read request and the backend's flag is
 * still false. It then turns the network on, restarts the app, runs the service by hand, and
 * checks that the flag is set and the queue is empty.
 */
package com.dalsanix.anywhereworks.service;

import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.titles;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import app.util2.FailedRequestQueue;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.http.HttpHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.BackendStandIn;
import server.MessagesArea;

/** A request that fails while the phone is offline waits in the failed-request queue and is sent at the next start. */
@RunWith(AppTestRunner.class)
public class RetryHttpRequestServiceTest {
  private BackendStandIn backend;
  private MessagesArea.Interaction quote;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    // 7_200_000 ms is two hours, so the message is dated two hours before the test starts.
    quote = backend.messages.addInteraction("ACC1", "5550100", "Dana Fox", "+12025550143", "Please send the quote",
        System.currentTimeMillis() - 7_200_000L);
  }

  @After
  public void stopBackend() {
    // The test turns the network off part way through, so it is turned back on here before the
    // backend stops.
    AppDriver.network(true);
    backend.stop();
  }

  /**
   * A new FailedRequestQueue is made on each call, so repeated calls from waitFor see what the app
   * has queued by then. The check only asks whether some queued URL contains the path.
   */
  private static boolean queued(String path) {
    return new FailedRequestQueue().getFailedRequests().stream().map(HttpHelper::getURL).anyMatch(url -> url.contains(path));
  }

  @Test
  public void aMessageReadOfflineIsToldToTheServerAtTheNextStart() {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    RecyclerView list = home.findViewById(R.id.msgs_list);
    // The list must show exactly the one seeded message before its first row is clicked.
    AppDriver.waitFor(() -> titles(list).size() == 1);

    // Offline, Dana's message is opened and so read: telling the server fails and waits in the queue.
    AppDriver.network(false);
    list.getChildAt(0).findViewById(R.id.container).performClick();
    AppDriver.next(home, MessageDetailActivityNew.class);
    // The queue is polled because the request fails in the background. A read flag still false on
    // the backend shows that the server never got the request.
    AppDriver.waitFor(() -> queued("doMarkMessagesAsRead"));
    assertFalse(quote.read);

    AppDriver.network(true);
    AppDriver.restartApp(NavigationActivity.class);
    // The retry service is run directly after the restart, and the asserts below rely on it having
    // sent the queued request.
    AppDriver.runStartedService(RetryHttpRequestService.class);
    assertTrue(quote.read);
    assertFalse(queued("doMarkMessagesAsRead"));
  }
}
