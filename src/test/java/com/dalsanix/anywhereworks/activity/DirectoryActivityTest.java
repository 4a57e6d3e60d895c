/*
 * Exercises the directory's three tabs against a backend seeded with three users of one account,
 * two collabs and two customers. Each tab's list fills asynchronously, so every check waits for
 * names to appear rather than asserting at once. A filter is then typed, and the test waits for
 * the non-matching name to drop out while the matching one stays. On the All tab, a customer
 * created after the sync is found only through the server-search action. A second test shows that
 * a filter matching nobody hides the list and shows the status label instead.
 */
package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.activity.ContactsScreens.settle;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.tap;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.texts;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import server.BackendStandIn;

/** More → Directory: team members (All), the user's teams and collabs (My Teams) and customers (Contacts). */
@RunWith(AppTestRunner.class)
public class DirectoryActivityTest {
  private BackendStandIn backend;
  /**
   * openDirectory waits for this customer's local record as the sign that the first sync has
   * stored customers.
   */
  private String eli;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    BackendStandIn.User ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    BackendStandIn.User bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    BackendStandIn.User cara = backend.addUser("cara@company.example", "pass9012", "Cara", "Diaz", "brand-us", "ACC1");
    // The two collabs give the My Teams tab two names, so a filter can be shown to drop one of
    // them. Their boolean argument differs between the two.
    backend.addCollab("ACC1", "Launch", false, ann, bob);
    backend.addCollab("ACC1", "Support", true, ann, cara);
    backend.addPhoneLine("ACC1", "5550100");
    backend.addCustomer("ACC1", "Dana", "Fox", "+12015550123");
    eli = backend.addCustomer("ACC1", "Eli", "Stone", "+12015550188");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  /** Logs in, waits for the customers that the first sync's work stores, and opens the directory's search. */
  private DirectoryActivity openDirectory() {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    Application app = RuntimeEnvironment.getApplication();
    until(() -> new VoiceStorage(app).getContactRecord(eli) != null);
    DirectoryActivity directory = ContactsScreens.openDirectory(home);
    // Tapping the search icon before returning lets callers type into searchText straight away.
    directory.findViewById(R.id.searchIcon).performClick();
    return directory;
  }

  /**
   * Sets the filter text, then settles so the lists can react before the caller's next wait.
   */
  private static void search(DirectoryActivity directory, String text) {
    ((TextView) directory.findViewById(R.id.searchText)).setText(text);
    settle();
  }

  @Test
  public void listsTeamMembersTeamsAndCustomersAndSearchesCustomersOnTheServer() throws Exception {
    DirectoryActivity directory = openDirectory();
    View all = directory.findViewById(R.id.contacts_recycler_view);
    // Both teammates must be listed before filtering. Otherwise the later check that one of them
    // disappeared could pass on a list that never filled.
    until(() -> texts(all).contains("Bob Ray") && texts(all).contains("Cara Diaz"));
    search(directory, "cara");
    // "cara" matches only one of the two teammates, so the other name has to leave the list.
    until(() -> !texts(all).contains("Bob Ray"));
    assertTrue(texts(all).contains("Cara Diaz"));

    // A customer added on the server after the sync: the directory's server search finds it.
    backend.addCustomer("ACC1", "Finn", "Gray", "+12015550177");
    search(directory, "gray");
    // Finn Gray was created after the sync, so the test needs the server-search action for the
    // name to appear.
    tap(ContactsScreens.screen(directory), "Search customers on the server");
    until(() -> texts(all).contains("Finn Gray"));

    // Tab 1 is My Teams and tab 2 is Contacts, in the order the class comment lists them.
    directory.getTabLayout().getTabAt(1).select();
    View teams = directory.findViewById(R.id.recyclerView);
    until(() -> texts(teams).contains("Launch") && texts(teams).contains("Support"));
    search(directory, "laun");
    until(() -> !texts(teams).contains("Support"));
    assertTrue(texts(teams).contains("Launch"));

    directory.getTabLayout().getTabAt(2).select();
    View customers = directory.findViewById(R.id.contact_list);
    until(() -> texts(customers).contains("Dana Fox") && texts(customers).contains("Eli Stone"));
    search(directory, "eli");
    until(() -> !texts(customers).contains("Dana Fox"));
    assertTrue(texts(customers).contains("Eli Stone"));

    // Turned on its side, the directory comes back with its pages.
    ActivityController<DirectoryActivity> turned = Robolectric.buildActivity(DirectoryActivity.class, directory.getIntent()).setup();
    until(() -> texts(turned.get().findViewById(R.id.contacts_recycler_view)).contains("Bob Ray"));
    turned.recreate();
    until(() -> texts(turned.get().findViewById(R.id.contacts_recycler_view)).contains("Bob Ray"));
  }

  @Test
  public void aSearchThatFindsNoCustomerSaysSo() {
    DirectoryActivity directory = openDirectory();
    directory.getTabLayout().getTabAt(2).select();
    View customers = directory.findViewById(R.id.contact_list);
    until(() -> texts(customers).contains("Dana Fox"));
    // "zed" matches neither seeded customer, so the status label must become visible and the
    // customer list must not be visible.
    search(directory, "zed");
    TextView empty = directory.findViewById(R.id.status_label);
    until(() -> empty.getVisibility() == View.VISIBLE);
    assertEquals("No matching contacts", empty.getText().toString());
    assertFalse(customers.getVisibility() == View.VISIBLE);
  }
}
