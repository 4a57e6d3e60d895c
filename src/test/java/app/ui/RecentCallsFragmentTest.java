/*
 * Checks the recent-calls page opened from the Calls tab's add button. It seeds call logs after
 * login, then opens ContactsActivity and reads the rows of its RecentCallsFragment. The rows are
 * checked for newest-first order, for names looked up from a customer the device contacts do not
 * hold, and for paging: 20 rows first, the rest once the list is scrolled to its end. The two
 * static helpers find the page among the activity's fragments and lay the list out to read the
 * caller line of each visible row.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ContactsActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.BackendStandIn;

/**
 * Recent calls from the Calls tab's add button: the user's call logs from the phone service,
 * newest first, named from the contact lookup, more loaded at the end of the list.
 */
@RunWith(AppTestRunner.class)
public class RecentCallsFragmentTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    ann.businessNumbers.add("+14155550100");
    // One business line is enough here; this test only reads call history.
    backend.addPhoneLine("ACC1", "+14155550100");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void callsAreListedNewestFirstWithNamesAndMoreOnScroll() throws Exception {
    NavigationActivity home = AppDriver.logInVoiceUserToHome("ann@company.example", "pass1234");
    // A customer the phone does not hold yet, and calls of 21 other numbers before today's three.
    backend.addCustomer("ACC1", "Dana", "Fox", "+12025550143");
    long now = System.currentTimeMillis();
    for (int i = 0; i < 21; i++) {
      // Twenty-one older calls two days back, each a minute older than the last, with numbers
      // ending 0200 to 0220; i = 0 is the newest of them.
      backend.calls.addCall(ann, "inbound", String.format("+1202555%04d", 200 + i), now - 86_400_000L * 2 - i * 60_000L, 30);
    }
    backend.calls.addCall(ann, "missed", "+12025550143", now - 600_000, 0);
    backend.calls.addCall(ann, "outbound", "+12025550188", now - 300_000, 95);
    // The newest call overall is this inbound one, so rows run: inbound from the customer,
    // outbound to 0188, missed from the customer, then 0200.
    backend.calls.addCall(ann, "inbound", "+12025550143", now - 60_000, 42);

    ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_call_history);
    AppDriver.waitFor(() -> home.findViewById(R.id.btn_add) != null && home.findViewById(R.id.btn_add).isShown());
    home.findViewById(R.id.btn_add).performClick();
    ContactsActivity contacts = AppDriver.next(home, ContactsActivity.class);
    RecyclerView list = recents(contacts).getView().findViewById(R.id.recycler_view);
    // The first page holds 20 entries, today's 3 plus the 17 newest older ones; more than 3 rows
    // means layout has bound real rows.
    AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 20 && rows(list).size() > 3);

    List<String> rows = rows(list);
    assertEquals("Dana Fox", rows.get(0));
    assertEquals("+1 202-555-0188", rows.get(1));
    assertEquals("Dana Fox", rows.get(2));
    assertEquals("+1 202-555-0200", rows.get(3));

    // Scrolling to the last loaded row requests the next page, bringing the total to 24 (3 + 21).
    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 24);
    list.scrollToPosition(23);
    // The oldest call, i = 20, shows only once row 23 is scrolled into view.
    AppDriver.waitFor(() -> rows(list).contains("+1 202-555-0220"));
  }

  static Fragment recents(ContactsActivity contacts) {
    for (Fragment fragment : contacts.getSupportFragmentManager().getFragments()) {
      // Matched by type because the activity may hold other fragments as well.
      if (fragment instanceof RecentCallsFragment) {
        return fragment;
      }
    }
    throw new AssertionError("no recent calls page");
  }

  /** The caller line of each row shown. */
  static List<String> rows(RecyclerView list) {
    // A fixed 800-pixel height means only the rows that fit are bound, so the result lists just
    // the visible rows.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 800);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      rows.add(((TextView) list.getChildAt(i).findViewById(R.id.caller_text)).getText().toString());
    }
    return rows;
  }
}
