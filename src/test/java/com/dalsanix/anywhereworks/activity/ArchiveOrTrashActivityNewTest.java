/*
 * Tests the Archive and Trash folders that open from the Messages tab's filter panel. Setup seeds
 * three interactions an hour apart; it files the oldest under ARCHIVE and the middle one under
 * TRASH, so the inbox starts with only the newest. The test moves the archived row back with its
 * row action, and the trashed row by selecting it and using the Inbox button. Each move is checked
 * on the backend's label and on the folder's list, and finally the inbox must show all three.
 */
package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.openFilterPanel;
import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.text;
import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.titles;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.BackendStandIn;
import server.MessagesArea;

/** The Archive and Trash folders of the Messages tab: what the server keeps there, and back to the inbox. */
@RunWith(AppTestRunner.class)
public class ArchiveOrTrashActivityNewTest {
  private BackendStandIn backend;
  private MessagesArea.Interaction quote;
  private MessagesArea.Interaction delivery;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    long now = System.currentTimeMillis();
    quote = backend.messages.addInteraction("ACC1", "5550100", "Dana Fox", "+12025550143", "Please send the quote", now - 7_200_000L);
    // Setting label on the backend's interaction places it in a folder before the app first loads
    // messages.
    quote.label = MessagesArea.ARCHIVE;
    delivery = backend.messages.addInteraction("ACC1", "5550100", "Eli Park", "+12025550177", "Where is my delivery?", now - 3_600_000L);
    delivery.label = MessagesArea.TRASH;
    backend.messages.addInteraction("ACC1", "5550100", "Finn Gray", "+12025550188", "Call me back", now);
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void archivedAndTrashedMessagesGoBackToTheInbox() {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    RecyclerView inbox = home.findViewById(R.id.msgs_list);
    // At first only the unlabelled interaction is in the inbox.
    AppDriver.waitFor(() -> titles(inbox).equals(List.of("Finn Gray")));

    // Filter panel, Archive: the row's Inbox action moves it back.
    openFilterPanel(home);
    home.findViewById(R.id.msgs_folder_archive).performClick();
    ArchiveOrTrashActivityNew archive = AppDriver.next(home, ArchiveOrTrashActivityNew.class);
    // One activity class serves both folders; its title shows which one opened.
    assertEquals("Archive", text(archive.getWindow().getDecorView(), R.id.title_text));
    RecyclerView archived = archive.findViewById(R.id.interaction_recycler);
    AppDriver.waitFor(() -> titles(archived).equals(List.of("Dana Fox")));
    // In the Archive folder the row's archive_action sends the message back to the inbox.
    archived.getChildAt(0).findViewById(R.id.archive_action).performClick();
    // Both sides are checked: the backend label becomes INBOX and the folder's own list empties.
    AppDriver.waitFor(() -> MessagesArea.INBOX.equals(quote.label) && archive.getInteractions().isEmpty());

    // Trash: a row selected, then the Inbox button of the selection.
    openFilterPanel(home);
    home.findViewById(R.id.msgs_folder_trash).performClick();
    ArchiveOrTrashActivityNew trash = AppDriver.next(home, ArchiveOrTrashActivityNew.class);
    RecyclerView trashed = trash.findViewById(R.id.interaction_recycler);
    AppDriver.waitFor(() -> titles(trashed).equals(List.of("Eli Park")));
    // Tapping the row's container selects it, and trash_action_button then acts on the selection.
    trashed.getChildAt(0).findViewById(R.id.container).performClick();
    trash.findViewById(R.id.trash_action_button).performClick();
    AppDriver.waitFor(() -> MessagesArea.INBOX.equals(delivery.label) && trash.getInteractions().isEmpty());

    // The inbox lists newest first, now, then one hour ago, then two hours ago, so restored
    // messages take their places by time and not by when they were restored.
    AppDriver.waitFor(() -> titles(inbox).equals(List.of("Finn Gray", "Eli Park", "Dana Fox")));
  }
}
