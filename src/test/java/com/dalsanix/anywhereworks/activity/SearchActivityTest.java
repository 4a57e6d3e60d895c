/*
 * Tests the chat tab's search screen against a fresh BackendStandIn that holds three ACC1 users,
 * two collabs, a phone line and two customers. openSearch walks from the home screen to
 * SearchActivity and returns it only once its loader is gone. The first test searches by a name
 * prefix, creates a collab through the contact picker, and checks the new collab on the backend,
 * the ChatActivity intent, the directory and a second search. The second test checks that pressing
 * Done with nobody picked shows a toast and creates nothing.
 */
package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.activity.ContactsScreens.screen;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.settle;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.tap;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.texts;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.EntityJDO;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** The chat tab's search: people and collabs found, and a collab created with the people picked. */
@RunWith(AppTestRunner.class)
public class SearchActivityTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;
  private BackendStandIn.User bob;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    BackendStandIn.User cara = backend.addUser("cara@company.example", "pass9012", "Cara", "Diaz", "brand-us", "ACC1");
    // Ann belongs to both collabs; Bob only to Launch, Cara only to Support.
    backend.addCollab("ACC1", "Launch", false, ann, bob);
    backend.addCollab("ACC1", "Support", true, ann, cara);
    backend.addPhoneLine("ACC1", "5550100");
    backend.addCustomer("ACC1", "Dana", "Fox", "+12015550123");
    backend.addCustomer("ACC1", "Eli", "Stone", "+12015550188");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  /** From the start, the chat tab's search bar: the search the app opens, its recents loaded. */
  static SearchActivity openSearch(NavigationActivity home) {
    // The search is opened by tapping the search bar's text on home's current screen, found
    // through its string resource rather than a view id.
    tap(screen(home), home.getString(R.string.screens_b_search_chats));
    SearchActivity search = AppDriver.next(home, SearchActivity.class);
    // Returning earlier would let a test type into a screen whose recents are still loading.
    until(() -> search.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
    return search;
  }

  @Test
  public void findsACollabAndCreatesOneWithThePeoplePicked() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    SearchActivity search = openSearch(home);
    TextView input = search.findViewById(R.id.search_input);
    // A lower-case prefix: "laun" is expected to find "Launch".
    input.setText("laun");
    until(() -> texts(search.findViewById(R.id.results_list)).contains("Launch"));
    // Clearing the query and settling puts the screen back in its empty-query state before "Create
    // collab" is tapped.
    input.setText("");
    settle();

    tap(screen(search), "Create collab");
    View picker = search.findViewById(R.id.recycler_contacts);
    // The picker's rows fill in asynchronously, so Bob is tapped only once his name is listed.
    until(() -> texts(picker).contains("Bob Ray"));
    tap(picker, "Bob Ray");
    // Done closes the picker and shows the name field, which the next step fills with "Design".
    search.findViewById(R.id.button_done).performClick();
    settle();
    ((TextView) search.findViewById(R.id.enter_collab_name_ev)).setText("Design");
    search.findViewById(R.id.create_collab_btn).performClick();
    // Creating the collab finishes the search screen, so waiting on isFinishing ensures the
    // request is done before the backend is read.
    until(search::isFinishing);

    JSONObject design = backend.contacts.collabNamed("Design");
    // Two members: Bob, who was picked, and Ann, the creator, who was not picked but is still
    // included.
    assertEquals(2, design.getJSONArray("members").length());
    String members = design.getJSONArray("members").toString();
    // Searching the array's JSON text checks both ids without depending on member order.
    assertEquals(true, members.contains(ann.id) && members.contains(bob.id));
    Intent chat = shadowOf(search).getNextStartedActivity();
    assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    // The chat opened is for the new collab: its entity extra carries the id the backend assigned.
    assertEquals(design.getString("id"), ((EntityJDO) chat.getParcelableExtra("entity")).getID());

    DirectoryActivity directory = ContactsScreens.openDirectory(home);
    // Tab 1 of the directory is the one where the new collab is expected to appear.
    directory.getTabLayout().getTabAt(1).select();
    until(() -> texts(directory.findViewById(R.id.recyclerView)).contains("Design"));
    // The search finds the collab made in this session.
    SearchActivity again = openSearch(home);
    ((TextView) again.findViewById(R.id.search_input)).setText("desi");
    // A prefix of the new name finds the collab in a fresh search session.
    until(() -> texts(again.findViewById(R.id.results_list)).contains("Design"));
  }

  @Test
  public void aCollabOfNobodyIsRefused() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    SearchActivity search = openSearch(home);
    tap(screen(search), "Create collab");
    until(() -> texts(search.findViewById(R.id.recycler_contacts)).contains("Bob Ray"));
    // Done is pressed with nobody picked.
    search.findViewById(R.id.button_done).performClick();
    assertEquals("Add at least one person to create a collab", ShadowToast.getTextOfLatestToast());
    // The backend holds no collab with an empty name, so the refused form created nothing.
    assertNull(backend.contacts.collabNamed(""));
  }
}
