/*
 * Drives the Updates tab end to end: before each test a fresh BackendStandIn holds three ACC9
 * users who share a collab and two earlier feed posts, and Ann logs in through AppDriver. The test
 * reads the feed rows, then opens PostFeedActivity from the compose overlay. There it checks that
 * a blank post is refused, picks a mention from the suggestion list and posts. Afterwards it
 * checks the backend's stored post and Bob's notification, then hands the post screen's result
 * back to home so the feed reloads with three rows.
 */
package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.StatusFragment;
import app.ui.StatusFragmentTest;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** The feed of the Updates tab and posting an update (PostFeedActivity), from the app's start. */
@RunWith(AppTestRunner.class)
public class PostFeedActivityTest {
  /**
   * Rebuilt before every test and stopped after it, so posts and notifications never carry over
   * between tests.
   */
  private BackendStandIn backend;
  /**
   * Ann and Bob are kept because the assertions look up their posts, ids and notifications; Carl
   * only has to exist as an earlier poster.
   */
  private BackendStandIn.User ann;
  private BackendStandIn.User bob;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@corp.example", "pass1234", "Ann", "Lee", "brand-us", "ACC9");
    bob = backend.addUser("bob@corp.example", "pass5678", "Bob", "Ray", "brand-us", "ACC9");
    BackendStandIn.User carl = backend.addUser("carl@corp.example", "pass9012", "Carl", "Moe", "brand-us", "ACC9");
    backend.addPhoneLine("ACC9", "5550100");
    backend.addCollab("ACC9", "Launch", false, ann, bob, carl);
    // Carl posts before Bob, so the feed, newest first, shows Bob's update in row 0 and Carl's in
    // row 1.
    backend.feed.post(carl, "update", "Release notes are up");
    backend.feed.post(bob, "update", "The launch is done");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void theFeedIsListedAndAnUpdateWithAMentionIsPostedButABlankOneIsNot() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@corp.example", "pass1234");
    StatusFragment updates = updatesTab(home);
    RecyclerView feed = updates.getView().findViewById(R.id.feed_list);
    // The adapter only exists once the feed has loaded, so the wait checks for null before
    // counting the two seeded posts.
    AppDriver.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 2);
    assertEquals("The launch is done", text(StatusFragmentTest.row(feed, 0), R.id.feed_content));
    assertEquals("Carl", text(StatusFragmentTest.row(feed, 1), R.id.feed_user_name));

    updates.getView().findViewById(R.id.compose_overlay).performClick();
    PostFeedActivity post = AppDriver.next(home, PostFeedActivity.class);
    EditText input = post.findViewById(R.id.etFeed);
    // Whitespace only: the post must be refused, so the screen stays open and the backend records
    // nothing for Ann.
    type(input, "   ");
    post.findViewById(R.id.tvPost).performClick();
    assertFalse(post.isFinishing());
    assertEquals(0, backend.feed.postsOf(ann).size());

    // Cleared first because type inserts at the cursor rather than replacing the text.
    input.setText("");
    type(input, "Welcome @bo");
    ListView mentions = post.findViewById(R.id.mention_list);
    // Only Bob's name starts with "bo" here, so exactly one suggestion is listed.
    assertEquals(1, mentions.getAdapter().getCount());
    mentions.performItemClick(mentions.getAdapter().getView(0, null, mentions), 0, 0);
    // Picking the suggestion replaces the partial "@bo" with the full name and a trailing space.
    assertEquals("Welcome @Bob Ray ", input.getText().toString());
    post.findViewById(R.id.tvPost).performClick();
    AppDriver.waitFor(post::isFinishing);
    assertEquals("Status shared successfully", ShadowToast.getTextOfLatestToast());

    List<JSONObject> posted = backend.feed.postsOf(ann);
    assertEquals(1, posted.size());
    // On the wire the mention becomes <@id|Full Name>, e.g. "<@" + bob.id + "|Bob Ray>", while the
    // input showed plain "@Bob Ray"; mentionedUsers carries Bob's id separately.
    assertEquals("Welcome <@" + bob.id + "|Bob Ray>", posted.get(0).getString("content"));
    assertEquals(bob.id, posted.get(0).getJSONArray("mentionedUsers").getString(0));
    // The first three characters of the title are skipped, so only the fixed wording after them is
    // compared.
    assertEquals(" mentioned you in an update", backend.feed.notificationsOf(bob).get(0).getString("title").substring(3));
    // Robolectric does not deliver activity results on its own, so the post screen's result code
    // and intent are passed to home by hand; idling the main looper then lets the refreshed feed
    // bind.
    shadowOf(home).receiveResult(post.getIntent(), shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3, feed.getAdapter().getItemCount());
    // The feed row shows the mention as "@Bob", not as the "@Bob Ray" that was typed.
    assertEquals("Welcome @Bob", text(StatusFragmentTest.row(feed, 0), R.id.feed_content));
  }

  /** Opens the Updates tab of home and returns its page. */
  static StatusFragment updatesTab(NavigationActivity home) {
    // Selecting the bottom-navigation item switches tabs; callers then use the fragment home holds
    // in feedFragment.
    home.bottomNav.setSelectedItemId(R.id.action_updates);
    return home.feedFragment;
  }

  /** Types text at the cursor, as the keyboard does. */
  static void type(EditText input, String text) {
    input.requestFocus();
    // Inserting at the selection end mimics a keystroke, so text watchers such as the mention
    // lookup see an edit at the cursor. Math.max turns the -1 an EditText reports when it has no
    // cursor into position 0.
    input.getText().insert(Math.max(0, input.getSelectionEnd()), text);
    // Runs whatever the watchers posted to the main thread before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }


  /** A teammate record; CollabInfoActivityTest (contacts and collabs) builds its stored teammates with it. */
  static Contact contact(String id, String first, String last) {
    Contact contact = new Contact();
    contact.setId(id);
    contact.setFirstName(first);
    contact.setLastName(last);
    contact.setLogin(id + "@company.example");
    contact.setStatus("ACTIVE");
    contact.setUserType(EntityJDO.ContactType.STAFF);
    return contact;
  }
}
