/*
 * Checks the per-device branding sync that runs at each start. After Ann logs in, the test reads
 * her device's sync_key. It then changes things on the BackendStandIn (new messages, read flags,
 * business lines, or a logout demand) and restarts the app. It waits until the backend holds no
 * pending changes for that device, then checks the inbox, the stored interaction, the Calls tab,
 * or the logout dialog and the return to login.
 */
package com.dalsanix.anywhereworks.service;

import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.text;
import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import androidx.recyclerview.widget.RecyclerView;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.InteractionDao;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import server.BackendStandIn;
import server.MessagesArea;

/**
 * The branding sync that each start of the app queues: what changed on the server for this device
 * since the last start comes through the backend stand-in's sync and is applied.
 */
@RunWith(AppTestRunner.class)
public class BrandingSyncServiceTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;
  /**
   * Dana's message, dated two hours back (7,200,000 ms), so that Finn's newer message sorts above
   * it.
   */
  private MessagesArea.Interaction quote;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    quote = backend.messages.addInteraction("ACC1", "5550100", "Dana Fox", "+12025550143", "Please send the quote",
        System.currentTimeMillis() - 7_200_000L);
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  /**
   * Reads through the application rather than an activity, so it still works after restarts.
   */
  private static SharedPreferences prefs() {
    return new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();
  }

  @Test
  public void aNewMessageAReadOneAndANewBusinessLineReachTheInboxAndTheCallsTab() throws Exception {
    AppDriver.logInToHome("ann@company.example", "pass1234");
    // The key under which the backend queues this device's changes.
    String device = prefs().getString("sync_key", "");
    // Before the next start: a caller leaves a message, Dana's is read on another phone, and Ann is given a business line.
    backend.messages.addInteraction("ACC1", "5550100", "Finn Gray", "+12025550188", "Call me back", System.currentTimeMillis());
    quote.read = true;
    ann.businessNumbers.add("+14155550101");

    NavigationActivity home = AppDriver.restartApp(NavigationActivity.class);
    AppDriver.waitFor(() -> {
      try {
        // changes() throws checked exceptions, so they are wrapped to keep the lambda usable as a
        // waitFor condition. An empty result means the app has fetched everything.
        return backend.sync.changes(device).length() == 0;
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
    RecyclerView list = home.findViewById(R.id.msgs_list);
    // Newest first: Finn's new message, then Dana's older one.
    AppDriver.waitFor(() -> titles(list).equals(List.of("Finn Gray", "Dana Fox")));
    Application app = RuntimeEnvironment.getApplication();
    // The read flag set on the server has reached the local interaction store.
    assertTrue(new InteractionDao(app).getInteractionById(quote.id).isRead());

    // The next start's Calls tab dials from the new line.
    NavigationActivity next = AppDriver.restartApp(NavigationActivity.class);
    // The business line view may appear only after the Calls tab has loaded.
    AppDriver.waitFor(() -> next.findViewById(R.id.business_line_title) != null);
    assertEquals("+1 415-555-0101", text(next.getWindow().getDecorView(), R.id.business_line_title));
  }

  @Test
  public void aLogOutDemandedByTheServerLogsTheUserOut() {
    AppDriver.logInToHome("ann@company.example", "pass1234");
    // Queues a logout demand for Ann, which the next start receives through the sync.
    backend.sync.logOut(ann);

    NavigationActivity home = AppDriver.restartApp(NavigationActivity.class);
    // The app says the session is over; its OK logs out.
    AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Fails unless the login screen is the next activity home started.
    AppDriver.next(home, BrandingLoginActivity.class);
    assertFalse(prefs().getBoolean("user_logged_in", false));
  }
}
