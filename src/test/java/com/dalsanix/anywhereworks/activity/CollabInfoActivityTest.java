/*
 * Drives the collab info screen end to end against the backend set up per test: ann logs in,
 * reaches a collab's chat through search, opens its info from the chat title, then mutes it, adds
 * a member, renames it and finally leaves it. After each tap the test waits on the backend's
 * stored state or on a toast, so every assertion reads what the app actually sent. Results of the
 * finished info and edit screens are handed to the chat by hand with receiveResult. App restarts
 * followed by a run of AWAPISyncService are what carry server changes into search, the chat title
 * and My Teams.
 */
package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.activity.ContactsScreens.settle;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.tap;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.texts;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.service.AWAPISyncService;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** A collab's info, from its chat's title: members, mute, add people, edit, leave. */
@RunWith(AppTestRunner.class)
public class CollabInfoActivityTest {
  /**
   * Built fresh in startBackend for each test and stopped in stopBackend, so no collab, member or
   * preference carries over between tests.
   */
  private BackendStandIn backend;
  private BackendStandIn.User ann;
  /**
   * Cara belongs to Support but not to Launch, which is why she is offered under add people and
   * why her id is looked for in Launch's members afterwards.
   */
  private BackendStandIn.User cara;
  /**
   * The id that addCollab returns for Launch; it is matched in ann's mute preference and again
   * after the rename to show that the same collab was renamed rather than recreated.
   */
  private String launch;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    BackendStandIn.User bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    cara = backend.addUser("cara@company.example", "pass9012", "Cara", "Diaz", "brand-us", "ACC1");
    // Launch starts with ann and bob, which gives the "2 People" the first count assertion
    // expects.
    launch = backend.addCollab("ACC1", "Launch", false, ann, bob);
    // Support stays with ann through the whole test; myTeams waits for it to show, so without it
    // that helper would time out.
    backend.addCollab("ACC1", "Support", true, ann, cara);
    backend.addPhoneLine("ACC1", "5550100");
    backend.addCustomer("ACC1", "Dana", "Fox", "+12015550123");
    backend.addCustomer("ACC1", "Eli", "Stone", "+12015550188");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  /** The chat of the collab that the search finds, as the app opens it from the result. */
  private static ChatActivity openChat(NavigationActivity home, String name) {
    SearchActivity search = SearchActivityTest.openSearch(home);
    ((TextView) search.findViewById(R.id.search_input)).setText(name.substring(0, 4).toLowerCase());
    // Results arrive through the main looper after the query, so the list is polled until the full
    // name shows before it is tapped.
    until(() -> texts(search.findViewById(R.id.results_list)).contains(name));
    tap(search.findViewById(R.id.results_list), name);
    return AppDriver.next(search, ChatActivity.class);
  }

  private static CollabInfoActivity openInfo(ChatActivity chat) {
    // The chat title is the only way this test reaches the info screen.
    chat.findViewById(R.id.chatTitle).performClick();
    return AppDriver.next(chat, CollabInfoActivity.class);
  }

  @Test
  public void showsMembersAndMutesAddsPeopleRenamesAndLeaves() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    ChatActivity chat = openChat(home, "Launch");
    CollabInfoActivity info = openInfo(chat);
    assertEquals("Launch", ((TextView) info.findViewById(R.id.name_text)).getText().toString());
    assertEquals("2 People", ((TextView) info.findViewById(R.id.people_count_text)).getText().toString());
    // Member rows fill in after the header, so they are waited for while the count is read at
    // once.
    until(() -> texts(info.findViewById(R.id.members_list)).contains("Bob Ray"));

    info.findViewById(R.id.mute_switch).performClick();
    // Mute is confirmed on the server by ann's preference record mentioning the Launch id, not by
    // the switch's state.
    until(() -> backend.more.preference(ann).toString().contains(launch));
    until(() -> "Updated successfully".equals(ShadowToast.getTextOfLatestToast()));

    info.findViewById(R.id.add_people_layout).performClick();
    until(() -> texts(info.findViewById(R.id.recycler_contacts)).contains("Cara Diaz"));
    tap(info.findViewById(R.id.recycler_contacts), "Cara Diaz");
    info.findViewById(R.id.button_done).performClick();
    // Tapping Done closes the info screen once the add is sent; waiting for isFinishing orders the
    // backend check after it.
    until(info::isFinishing);
    assertTrue(backend.contacts.collabNamed("Launch").getJSONArray("members").toString().contains(cara.id));
    // Robolectric does not deliver an activity result by itself; passing info's result code and
    // intent to the chat lets the chat update its collab, which the reopened info relies on to
    // show "3 People".
    shadowOf(chat).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());

    // The info opened again from the same chat has the new member, and a rename keeps every member.
    CollabInfoActivity again = openInfo(chat);
    // Three is ann, bob and the newly added cara.
    assertEquals("3 People", ((TextView) again.findViewById(R.id.people_count_text)).getText().toString());
    until(() -> texts(again.findViewById(R.id.members_list)).contains("Cara Diaz"));
    again.findViewById(R.id.TMZX_edit).performClick();
    EditCollabActivity edit = AppDriver.next(again, EditCollabActivity.class);
    ((TextView) edit.findViewById(R.id.name_edit)).setText("Launch team");
    edit.findViewById(R.id.save_button).performClick();
    until(edit::isFinishing);
    // The renamed collab keeps the Launch id, so the edit changed the existing collab.
    assertEquals(launch, backend.contacts.collabNamed("Launch team").getString("id"));
    assertTrue(backend.contacts.collabNamed("Launch team").getJSONArray("members").toString().contains(cara.id));

    // The next start's sync brings the new name to the search, the chat and My Teams.
    NavigationActivity next = AppDriver.restartApp(NavigationActivity.class);
    // A started service is not run by Robolectric on its own, so the sync is run explicitly after
    // the restart to pull the new name.
    AppDriver.runStartedService(AWAPISyncService.class);
    ChatActivity renamed = openChat(next, "Launch team");
    assertEquals("Launch team", ((TextView) renamed.findViewById(R.id.chatTitle)).getText().toString());
    assertTrue(myTeams(next).contains("Launch team"));

    CollabInfoActivity last = openInfo(renamed);
    last.findViewById(R.id.leave_layout).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    until(last::isFinishing);
    // Ann's id is gone from the renamed collab's members on the server.
    assertTrue(!backend.contacts.collabNamed("Launch team").getJSONArray("members").toString().contains(ann.id));
    // A collab left is gone from My Teams once the next start has synced.
    NavigationActivity after = AppDriver.restartApp(NavigationActivity.class);
    AppDriver.runStartedService(AWAPISyncService.class);
    List<String> teams = myTeams(after);
    // The teams list is the failure message, so a wrong list shows what was listed.
    assertTrue(teams.toString(), teams.contains("Support") && !teams.contains("Launch team"));
    // The chat search leaves it out too.
    SearchActivity search = SearchActivityTest.openSearch(after);
    ((TextView) search.findViewById(R.id.search_input)).setText("laun");
    // A single settle instead of until, because waiting for something to be absent would pass at
    // once before results load.
    settle();
    assertTrue(!texts(search.findViewById(R.id.results_list)).contains("Launch team"));
  }

  /**
   * Opens the directory and selects the tab at index 1, waits until Support shows so the list has
   * loaded, then returns every text the list shows.
   */
  private static List<String> myTeams(NavigationActivity home) {
    DirectoryActivity directory = ContactsScreens.openDirectory(home);
    directory.getTabLayout().getTabAt(1).select();
    until(() -> texts(directory.findViewById(R.id.recyclerView)).contains("Support"));
    return texts(directory.findViewById(R.id.recyclerView));
  }

  @Test
  public void anEditThatChangesNothingIsNotSent() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    CollabInfoActivity info = openInfo(openChat(home, "Launch"));
    info.findViewById(R.id.TMZX_edit).performClick();
    EditCollabActivity edit = AppDriver.next(info, EditCollabActivity.class);
    // Saving straight away leaves the name untouched.
    edit.findViewById(R.id.save_button).performClick();
    settle();
    assertEquals("No changes to update", ShadowToast.getTextOfLatestToast());
    // The edit screen stays open when nothing changed, unlike the rename above.
    assertTrue(!edit.isFinishing());
  }
}
