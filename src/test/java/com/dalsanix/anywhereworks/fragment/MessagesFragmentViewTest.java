package com.dalsanix.anywhereworks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.interaction.InteractionParser;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.InteractionDao;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The messages tab, fed from interactions stored as the sync stores them (InteractionParser, then
 * InteractionDao). The backend can't be reached, so what the server would add stays out.
 */
@RunWith(AppTestRunner.class)
public class MessagesFragmentViewTest {

  static final String INBOX = "9bde98a3-b6ab-419b-bae7-06ee85028ead";
  static final String ARCHIVE = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";

  /** One interaction of the inbox reply, as the server sends it (one answered status). */
  public static String interaction(String id, String name, long time, boolean read, String label) {
    return "{\"interactionId\":\"" + id + "\",\"messageKey\":\"k-" + id + "\","
        + "\"interactionStatusList\":[{\"id\":\"79694a3f-c238-439f-b8a7-c6768746ce80\",\"interactionInfoList\":[]}],"
        + "\"accountId\":\"acc\",\"accountNumber\":\"5551230000\",\"time\":" + time
        + ",\"messageAnsweredTime\":" + time + ",\"isRead\":" + read + ",\"label\":[{\"id\":\"" + label + "\"}],"
        + "\"userContactId\":\"agent\",\"nameTitle\":\"" + name + "\",\"clientNotes\":[]}";
  }

  @Test
  public void inboxListsStoredInteractionsAndMarksTheSelectionRead() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    new PreferenceStore(context).getPreferences().edit().putString("account_access", "[\"5551230000\"]").commit();
    new InteractionDao(context).saveInteractions(InteractionParser.parseInteractions("{\"data\":["
        + interaction("i1", "Ann Lee", 2_000_000L, false, INBOX) + ","
        + interaction("i2", "Bob Ray", 1_000_000L, true, INBOX) + ","
        + interaction("i3", "Cat Day", 3_000_000L, false, ARCHIVE) + "]}").getInteractionList());

    AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessagesFragmentView()).commitNow();
    RecyclerView list = host.findViewById(R.id.msgs_list);
    idleUntil(() -> list.getChildCount() == 2);

    // Inbox rows only, newest first; the archived one stays out.
    assertEquals(List.of("Ann Lee", "Bob Ray"), titles(list));
    assertEquals(R.drawable.interactions_filledcircle_statusunread, statusIcon(list.getChildAt(0)));

    // Long press selects the unread row; "mark read" shows it read.
    list.getChildAt(0).findViewById(R.id.container).performLongClick();
    idleUntil(() -> host.findViewById(R.id.msgs_selection_bar).getVisibility() == View.VISIBLE);
    host.findViewById(R.id.msgs_selection_read).performClick();
    idleUntil(() -> host.findViewById(R.id.msgs_selection_bar).getVisibility() == View.GONE
        && statusIcon(list.getChildAt(0)) == R.drawable.interactions_hollowcircle_statusread);

    // Unread filter (filter panel: Unread, Apply): the "Unread" chip shows, and the list is the
    // server's filtered history, which is empty while the server can't be reached.
    host.findViewById(R.id.msgs_filter).performClick();
    host.findViewById(R.id.msgs_filter_unread).performClick();
    host.findViewById(R.id.msgs_filter_apply).performClick();
    assertEquals(View.VISIBLE, host.findViewById(R.id.msgs_unread_chip).getVisibility());
    idleUntil(() -> list.getChildCount() == 0 && host.findViewById(R.id.msgs_empty).getVisibility() == View.VISIBLE);
    host.findViewById(R.id.msgs_unread_chip).performClick();
    assertEquals(View.GONE, host.findViewById(R.id.msgs_unread_chip).getVisibility());
  }

  public static List<String> titles(RecyclerView list) {
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
    }
    return titles;
  }

  static int statusIcon(View row) {
    return shadowOf(((ImageView) row.findViewById(R.id.status_icon)).getDrawable()).getCreatedFromResId();
  }

  /** Lets the main looper and the app's background tasks run until the screen shows the state. */
  public static void idleUntil(BooleanSupplier shown) throws InterruptedException {
    for (int i = 0; i < 400 && !shown.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(20);
    }
    assertTrue("the screen did not reach the expected state", shown.getAsBoolean());
  }
}
