package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** The presence status from the Updates tab's status sheet, from the app's start against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class StatusFragmentTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;
  private BackendStandIn.User bob;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@corp.example", "pass1234", "Ann", "Lee", "brand-us", "ACC9");
    bob = backend.addUser("bob@corp.example", "pass5678", "Bob", "Ray", "brand-us", "ACC9");
    backend.addPhoneLine("ACC9", "5550100");
    backend.addCollab("ACC9", "Launch", false, ann, bob);
    backend.feed.post(bob, "activity", "In a Meeting for 1 hour");
    backend.feed.post(bob, "update", "The launch is done");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void aChosenStatusIsShownKeptAndPostedAndATeammatesStatusShowsOnTheirProfile() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@corp.example", "pass1234");
    StatusFragment updates = updatesTab(home);
    RecyclerView feed = updates.getView().findViewById(R.id.feed_list);
    AppDriver.waitFor(() -> feed.getChildCount() == 1);
    assertEquals("The launch is done", text(feed.getChildAt(0), R.id.feed_content));

    updates.getView().findViewById(R.id.profile_status_text).performClick();
    updates.statusBottomSheetDialog.findViewById(R.id.meeting_option).performClick();
    AppDriver.waitFor(() -> posts(ann).contains("activity: In a Meeting"));
    assertEquals(updates.getString(R.string.in_a_meeting), text(updates.getView(), R.id.profile_status_text).trim());
    JSONObject kept = new JSONObject(new PreferenceStore(home).getPreferences().getString("presence_jdo", "{}"));
    assertEquals("meeting", kept.getString("userStatus"));

    // A teammate's status is the activity on the teammate's profile.
    feed.getChildAt(0).findViewById(R.id.feed_user_avatar).performClick();
    ViewProfileActivity profile = AppDriver.next(home, ViewProfileActivity.class);
    RecyclerView activity = profile.findViewById(R.id.usersListView);
    AppDriver.waitFor(() -> activity.getAdapter() != null && activity.getAdapter().getItemCount() == 1);
    assertEquals("In a Meeting for 1 hour", text(row(activity, 0), R.id.card_body));
  }

  @Test
  public void aCustomStatusWithoutTextIsRefused() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@corp.example", "pass1234");
    StatusFragment updates = updatesTab(home);

    updates.getView().findViewById(R.id.profile_status_text).performClick();
    updates.customIcon.performClick();
    Dialog expiry = ShadowDialog.getLatestDialog();
    expiry.findViewById(R.id.set_expiry_button).performClick();

    assertEquals("Status field can't be empty can you please set your status", ShadowToast.getTextOfLatestToast());
    assertTrue(expiry.isShowing());
    assertEquals(0, backend.feed.postsOf(ann).size());
  }

  /** Opens the Updates tab of home and returns its page. */
  static StatusFragment updatesTab(NavigationActivity home) {
    ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_updates);
    AppDriver.waitFor(() -> true);
    for (Object fragment : home.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof StatusFragment) {
        return (StatusFragment) fragment;
      }
    }
    throw new AssertionError("no Updates tab");
  }

  private List<String> posts(BackendStandIn.User user) {
    List<String> posts = new ArrayList<>();
    try {
      for (JSONObject post : backend.feed.postsOf(user)) {
        posts.add(post.getString("type") + ": " + post.getString("content"));
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    return posts;
  }

  /** The row at position of a list, bound as the list shows it (laid out or not). */
  public static View row(RecyclerView list, int position) {
    RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
    list.getAdapter().bindViewHolder(holder, position);
    return holder.itemView;
  }

  /** Runs the main looper until the screen shows the state (as AppDriver.waitFor). */
  public static void idleUntil(java.util.function.BooleanSupplier shown) {
    AppDriver.waitFor(shown);
  }

  static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }
}
