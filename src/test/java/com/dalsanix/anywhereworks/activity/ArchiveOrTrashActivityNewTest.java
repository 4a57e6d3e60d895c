package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.idleUntil;
import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.interaction;
import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.titles;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.interaction.InteractionParser;
import app.interactions.InteractionRepo;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.InteractionDao;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Archive folder lists its stored interactions; a row's "Inbox" action moves it back. */
@RunWith(AppTestRunner.class)
public class ArchiveOrTrashActivityNewTest {

  static final String INBOX = "9bde98a3-b6ab-419b-bae7-06ee85028ead";
  static final String ARCHIVE = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";

  @Test
  public void archiveListsItsInteractionsAndKeepsARowWhoseMoveFails() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    new PreferenceStore(context).getPreferences().edit().putString("account_access", "[\"5551230000\"]").commit();
    new InteractionDao(context).saveInteractions(InteractionParser.parseInteractions("{\"data\":["
        + interaction("a1", "Ann Lee", 2_000_000L, true, ARCHIVE) + ","
        + interaction("a2", "Bob Ray", 1_000_000L, true, ARCHIVE) + ","
        + interaction("n1", "Cat Day", 3_000_000L, false, INBOX) + "]}").getInteractionList());

    Intent intent = new Intent(context, ArchiveOrTrashActivityNew.class).putExtra("inbox_type", InteractionRepo.Folder.ARCHIVE);
    ArchiveOrTrashActivityNew archive = Robolectric.buildActivity(ArchiveOrTrashActivityNew.class, intent).setup().get();
    RecyclerView list = archive.findViewById(R.id.interaction_recycler);
    idleUntil(() -> list.getChildCount() == 2);
    assertEquals("Archive", ((TextView) archive.findViewById(R.id.title_text)).getText().toString());
    assertEquals(List.of("Ann Lee", "Bob Ray"), titles(list));

    // The row's Inbox action: "Moved to Inbox" shows and the row leaves; the server can't be
    // reached, so the move fails and the row comes back to the Archive.
    list.getChildAt(0).findViewById(R.id.archive_action).performClick();
    assertEquals("Moved to Inbox", ((TextView) archive.findViewById(R.id.update_info_text)).getText().toString());
    assertEquals(1, archive.getInteractions().size());
    idleUntil(() -> archive.getInteractions().size() == 2 && list.getChildCount() == 2);
    assertEquals(List.of("Ann Lee", "Bob Ray"), titles(list));
  }
}
