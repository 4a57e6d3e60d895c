/*
 * Exercises the Updates tab from login, with two users of one account sharing a collab and a feed.
 * The first test sets a preset status and follows it to the feed post, the socket presence, the
 * on-screen label and the stored preference. It then opens a teammate's profile, reconnects the
 * live-updates socket and checks that a presence push changes the icon, and that going offline
 * keeps the list shown. The second test refuses a custom status with no text. The third counts,
 * lists, reads and fully shows notifications, and survives a recreated activity. The static
 * helpers find the tab's fragment and bind list rows without layout.
 */
package app.ui;

import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.CommentsActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;
import java.util.List;
import org.java_websocket.WebSocket;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** The Updates tab from the app's start against the backend stand-in: the presence status and the notifications panel. */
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
    // The collab puts both users together so each sees the other's posts.
    backend.addCollab("ACC9", "Launch", false, ann, bob);
    // The activity post gives the teammate a status to show on the profile; the update post is
    // what the feed lists.
    backend.feed.post(bob, "activity", "In a Meeting for 1 hour");
    backend.feed.post(bob, "update", "The launch is done");
  }

  @After
  public void stopBackend() {
    // The network is restored first because a test turns it off and may fail before turning it
    // back on.
    AppDriver.network(true);
    backend.stop();
  }

  @Test
  public void aChosenStatusIsShownKeptSentAndPostedAndATeammatesStatusShowsOnTheirProfile() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@corp.example", "pass1234");
    StatusFragment updates = updatesTab(home);
    RecyclerView feed = updates.getView().findViewById(R.id.feed_list);
    // Only the update is a feed row here; the activity post is not counted.
    AppDriver.waitFor(() -> feed.getChildCount() == 1);
    assertEquals("The launch is done", text(feed.getChildAt(0), R.id.feed_content));

    updates.getView().findViewById(R.id.profile_status_text).performClick();
    // The status sheet is held in a fragment field, which is what lets the test reach its options.
    updates.statusBottomSheetDialog.findViewById(R.id.meeting_option).performClick();
    // Choosing the meeting option both posts an activity and sends presence over the socket; each
    // arrives asynchronously.
    AppDriver.waitFor(() -> posts(ann).contains("activity: In a Meeting"));
    AppDriver.waitFor(() -> backend.socket.presenceOf(ann) != null);
    assertEquals("meeting", backend.socket.presenceOf(ann).getString("userStatus"));
    assertEquals(updates.getString(R.string.in_a_meeting), text(updates.getView(), R.id.profile_status_text).trim());
    // The chosen presence is kept as JSON in preferences under "presence_jdo", so it can be shown
    // again later.
    JSONObject kept = new JSONObject(new PreferenceStore(home).getPreferences().getString("presence_jdo", "{}"));
    assertEquals("meeting", kept.getString("userStatus"));

    // A teammate's status is the activity on the teammate's profile.
    feed.getChildAt(0).findViewById(R.id.feed_user_avatar).performClick();
    ViewProfileActivity profile = AppDriver.next(home, ViewProfileActivity.class);
    RecyclerView activity = profile.findViewById(R.id.usersListView);
    AppDriver.waitFor(() -> activity.getAdapter() != null && activity.getAdapter().getItemCount() == 1);
    assertEquals("In a Meeting for 1 hour", text(row(activity, 0), R.id.card_body));

    // A teammate's status change comes on the live-updates socket and shows on the open profile.
    ImageView presence = profile.findViewById(R.id.presence_icon);
    // A live-updates socket that the server drops is opened again.
    for (WebSocket open : backend.socket.getConnections()) open.close();
    // Waits for a new open connection carrying an attachment, so the next presence push reaches
    // the app.
    AppDriver.waitFor(() -> backend.socket.getConnections().stream().anyMatch(open -> open.isOpen() && open.getAttachment() != null));
    backend.socket.setPresence(bob, "meeting", "In a meeting");
    // The icon must be visible and drawn from the meeting drawable, not just changed.
    AppDriver.waitFor(() -> presence.getVisibility() == View.VISIBLE && presence.getDrawable() != null
        && shadowOf(presence.getDrawable()).getCreatedFromResId() == R.drawable.ic_meeting);

    // Offline, a switch to the teammate's updates keeps the list shown.
    AppDriver.network(false);
    profile.findViewById(R.id.menuButton).performClick();
    // In the profile menu, this entry switches to the teammate's updates, which needs the network.
    ShadowDialog.getLatestDialog().findViewById(R.id.tab_text).performClick();
    AppDriver.waitFor(() -> "There is no internet connection".equals(ShadowToast.getTextOfLatestToast()));
    // The failed load leaves the list as it was rather than hiding it.
    assertEquals(View.VISIBLE, activity.getVisibility());
  }

  @Test
  public void aCustomStatusWithoutTextIsRefused() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@corp.example", "pass1234");
    StatusFragment updates = updatesTab(home);

    updates.getView().findViewById(R.id.profile_status_text).performClick();
    // The custom option opens an expiry dialog, and setting it with the text field left empty is
    // refused.
    updates.customIcon.performClick();
    Dialog expiry = ShadowDialog.getLatestDialog();
    expiry.findViewById(R.id.set_expiry_button).performClick();

    assertEquals("Status field can't be empty can you please set your status", ShadowToast.getTextOfLatestToast());
    // The dialog stays open and nothing is posted.
    assertTrue(expiry.isShowing());
    assertEquals(0, backend.feed.postsOf(ann).size());
  }

  @Test
  public void notificationsAreCountedListedReadOneByOneOrAllAndViewedInFull() throws Exception {
    // The returned post id lets the teammate comment on and cheer this post, giving two
    // notifications.
    String plan = backend.feed.post(ann, "update", "Our plan for May");
    // A contact method on the commenter is checked after the parcel round trip below.
    bob.contactMethods.add(new JSONObject().put("id", "m2").put("type", "phone").put("value", "+14155550122").put("status", "ACTIVE"));
    backend.feed.comment(bob, plan, "Looks good");
    backend.feed.cheer(bob, plan);
    NavigationActivity home = AppDriver.logInToHome("ann@corp.example", "pass1234");
    StatusFragment updates = updatesTab(home);
    // The toolbar's first child holds the bell at index 0 and the count badge at index 1.
    TextView badge = (TextView) ((ViewGroup) updates.notificationToolbar.getChildAt(0)).getChildAt(1);
    AppDriver.waitFor(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);

    ((ViewGroup) updates.notificationToolbar.getChildAt(0)).getChildAt(0).performClick();
    RecyclerView panel = updates.notificationList;
    AppDriver.waitFor(() -> panel.getAdapter() != null && panel.getAdapter().getItemCount() == 2);
    // Notifications list newest first, so the cheer, made after the comment, is row 0.
    assertEquals("Bob cheered your update", text(row(panel, 0), R.id.notification_title_view));
    assertEquals("Bob commented on your update", text(row(panel, 1), R.id.notification_title_view));

    // Opening the comment notification marks just that one read; the badge drops from 2 to 1.
    row(panel, 1).findViewById(R.id.notification_row_layout).performClick();
    CommentsActivity opened = AppDriver.next(home, CommentsActivity.class);
    assertEquals("Our plan for May", text(opened.getWindow().getDecorView(), R.id.content));
    // The system carries the intent as a parcel: the post comes back with its comment and the author's numbers.
    Parcel parcel = Parcel.obtain();
    // Writing and reading the intent through a Parcel checks that the post, its comment and the
    // commenter's contact methods survive parceling.
    opened.getIntent().writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    FeedJDO carried = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("feed_jdo");
    assertEquals("Looks good", carried.getCommentsList().get(0).getContent());
    assertEquals(1, carried.getCommentsList().get(0).getUserJdo().getContactMethods().size());
    AppDriver.waitFor(() -> "1".equals(badge.getText().toString()));
    assertTrue(backend.feed.notificationsOf(ann).get(1).getBoolean("read"));
    assertFalse(backend.feed.notificationsOf(ann).get(0).getBoolean("read"));

    updates.markAllReadButton.performClick();
    // Marking all read hides the badge instead of showing 0.
    AppDriver.waitFor(() -> badge.getVisibility() == View.GONE);
    assertTrue(backend.feed.notificationsOf(ann).get(0).getBoolean("read"));

    updates.viewAllButton.performClick();
    // View all adds one child fragment holding the full list.
    AppDriver.waitFor(() -> updates.getChildFragmentManager().getFragments().size() == 1);
    RecyclerView all = updates.getChildFragmentManager().getFragments().get(0).getView()
        .findViewById(R.id.fragment_notification_recycler_view);
    AppDriver.waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 2);

    // Turned, the list of all notifications comes back.
    ActivityController<NavigationActivity> turned = Robolectric.buildActivity(NavigationActivity.class, home.getIntent()).setup();
    StatusFragment again = updatesTab(turned.get());
    again.viewAllButton.performClick();
    AppDriver.waitFor(() -> again.getChildFragmentManager().getFragments().size() == 1);
    turned.recreate();
    // Recreation replaces the fragments, so the tab is looked up again on each poll, and the child
    // page may exist before its view does.
    AppDriver.waitFor(() -> {
      StatusFragment shown = updatesTab(turned.get());
      if (shown.getChildFragmentManager().getFragments().size() != 1 || shown.getChildFragmentManager().getFragments().get(0).getView() == null) {
        return false;
      }
      RecyclerView list = shown.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.fragment_notification_recycler_view);
      return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
    });
  }

  /** Opens the Updates tab of home and returns its page. */
  static StatusFragment updatesTab(NavigationActivity home) {
    ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_updates);
    // One pass of the main looper lets the tab switch's fragment transaction commit before the
    // fragments are searched.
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
        // Posts become "type: content" strings so a check can match on both.
        posts.add(post.getString("type") + ": " + post.getString("content"));
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    return posts;
  }

  /** The row at position of a list, bound as the list shows it (laid out or not). */
  public static View row(RecyclerView list, int position) {
    // A new holder is created and bound for the position, so the row's text is available even for
    // a list that has not been laid out; it is not the view on screen.
    RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
    list.getAdapter().bindViewHolder(holder, position);
    return holder.itemView;
  }

  /** Runs the main looper until the screen shows the state (as AppDriver.waitFor). */
  public static void idleUntil(java.util.function.BooleanSupplier shown) {
    // A public wrapper over the same polling for other tests.
    AppDriver.waitFor(shown);
  }

}
