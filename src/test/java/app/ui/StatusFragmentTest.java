package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.FeedDatabase;
import com.dalsanix.anywhereworks.database.PreviewDao;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.object.PreviewJDO;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The status and feed tab, offline: the feed stored by the last sync is listed, and a status
 * chosen in the status sheet is shown and kept in the preferences.
 */
@RunWith(AppTestRunner.class)
public class StatusFragmentTest {

  /** One page of feeds as the server sends them (data.feeds), with a link, a mention and a comment. */
  public static final String FEEDS = "[{\"id\":\"f1\",\"type\":\"update\",\"createdAt\":1700000000000,"
      + "\"content\":\"Release is out: https://notes.company.example/r1 thanks <@u2|Bob Ray>\","
      + "\"userJdo\":{\"id\":\"u3\",\"firstName\":\"Cat\",\"lastName\":\"Day\"},"
      + "\"cheeredList\":[],\"attachmentLinksList\":[],"
      + "\"commentsList\":[{\"content\":\"Well done\",\"createdAt\":1700000100000,"
      + "\"userJdo\":{\"id\":\"u2\",\"firstName\":\"Bob\",\"lastName\":\"Ray\"}}]}]";

  @Test
  public void listsTheStoredFeedAndKeepsTheChosenStatus() throws Exception {
    StatusFragment status = showStatusTab();
    View root = status.getView();
    RecyclerView feed = root.findViewById(R.id.feed_list);
    assertEquals("Jane Doe", text(root, R.id.profile_name_text));
    assertEquals("Cat", text(feed.getChildAt(0), R.id.feed_user_name));
    assertEquals("Release is out: https://notes.company.example/r1 thanks @Bob", text(feed.getChildAt(0), R.id.feed_content));
    assertEquals("Release 1", text(feed.getChildAt(0), R.id.url_preview_title));

    // Status sheet: "In a meeting" is shown at once and published (kept in the preferences).
    root.findViewById(R.id.profile_status_text).performClick();
    status.statusBottomSheetDialog.findViewById(R.id.meeting_option).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(status.getString(R.string.in_a_meeting), text(root, R.id.profile_status_text));
    PresenceJDO kept = keptPresence();
    assertEquals("meeting", kept.getUserStatus());
    assertEquals(status.getString(R.string.status_meeting), kept.getMessage());
    assertEquals(0L, kept.getStatusDuration());

    // Meeting with an expiry: the expiry sheet holds the preset text; "Next Hour" then Set
    // publishes a status that ends an hour after it starts.
    root.findViewById(R.id.profile_status_text).performClick();
    status.statusBottomSheetDialog.findViewById(R.id.meeting_icon).performClick();
    assertEquals(status.getString(R.string.status_meeting), text(status.expiryBottomSheetDialog.findViewById(R.id.status_input)));
    status.expiryBottomSheetDialog.findViewById(R.id.next_hour_label).performClick();
    status.expiryBottomSheetDialog.findViewById(R.id.set_expiry_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    kept = keptPresence();
    assertEquals("meeting", kept.getUserStatus());
    long length = kept.getStatusEndsAt() - kept.getStatusStartsAt();
    assertTrue("an hour: " + length, length > 59 * 60_000L && length <= 60 * 60_000L);
    assertEquals(length, kept.getStatusDuration());
  }

  @Test
  public void offlineTheFilterAndRefreshKeepTheStoredFeed() throws Exception {
    StatusFragment status = showStatusTab();
    View root = status.getView();
    RecyclerView feed = root.findViewById(R.id.feed_list);

    // "All Updates" with nothing fetched yet lists the stored feed again, once.
    root.findViewById(R.id.more_button).performClick();
    status.filterBottomSheetDialog.findViewById(R.id.negative_button).performClick();
    settle();
    assertEquals("All Updates", text(root, R.id.feed_title_text));
    assertEquals(1, feed.getAdapter().getItemCount());

    // Pull to refresh needs the network: the message shows and the spinner stops.
    SwipeRefreshLayout swipe = root.findViewById(R.id.swipe_refresh);
    swipe.setRefreshing(true);
    StatusFragment.refreshFeeds(status);
    assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    assertFalse(swipe.isRefreshing());
  }

  /**
   * The signed-in user (Jane Doe) after a sync that stored FEEDS, offline; the tab hosted alone
   * (NavigationActivity needs the backend). Returns once the stored feed is listed.
   */
  public static StatusFragment showStatusTab() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Signed in and synced: the app then starts its socket manager on the first screen.
    new PreferenceStore(app).getPreferences().edit().putString("id", "me")
        .putString("first_name", "Jane").putString("last_name", "Doe")
        .putBoolean("user_logged_in", true).putBoolean("sync_completed", true).commit();
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    ArrayList<FeedJDO> feeds = new ObjectMapper().readValue(FEEDS, new FeedListTypeReference());
    new FeedDatabase(app).saveAll(feeds);
    // The link's preview, stored when it was first fetched.
    PreviewJDO preview = new PreviewJDO();
    preview.setUrl("https://notes.company.example/r1");
    preview.setTitle("Release 1");
    preview.setDescription("What is new");
    preview.setSource("notes.company.example");
    preview.setImage("");
    new PreviewDao(app).savePreviews(new ArrayList<>(List.of(preview)));

    AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    StatusFragment status = new StatusFragment();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, status).commitNow();
    RecyclerView list = status.getView().findViewById(R.id.feed_list);
    idleUntil(() -> list.getChildCount() == 1);
    return status;
  }

  /** Gives the fragment's background tasks a second to finish. */
  public static void settle() throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
  }

  private static PresenceJDO keptPresence() throws Exception {
    SharedPreferences prefs = new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();
    return new ObjectMapper().readValue(prefs.getString("presence_jdo", "{}"), PresenceJDO.class);
  }

  static String text(View parent, int id) {
    return text(parent.findViewById(id));
  }

  static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  /** Lets the main looper and the fragment's background tasks run until the screen shows the state. */
  public static void idleUntil(BooleanSupplier shown) throws InterruptedException {
    for (int i = 0; i < 400 && !shown.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(20);
    }
    assertTrue("the screen did not reach the expected state", shown.getAsBoolean());
  }
}
