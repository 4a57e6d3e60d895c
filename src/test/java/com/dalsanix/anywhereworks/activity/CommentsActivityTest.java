/*
 * Tests a feed post's comments screen and its cheer toggle against the backend, starting from
 * login. Setup builds a collab of three users and one post by bob with two comments. The test
 * lists the post in the updates tab, adds a third comment on the server only afterwards to show
 * that the comments screen fetches the post itself, then checks comment order, sending a plain
 * comment and a mention, and cheering and uncheering from the feed row. viewWithText finds a view
 * in a row by its exact text; rowTexts reads every adapter position, not only the rows laid out on
 * screen.
 */
package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.StatusFragment;
import app.ui.StatusFragmentTest;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** A post of the feed: its comments (CommentsActivity) and cheers, from the app's start. */
@RunWith(AppTestRunner.class)
public class CommentsActivityTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;
  private BackendStandIn.User carl;
  /**
   * The id of the one post, used to add comments on the server and to read its stored comments and
   * cheers.
   */
  private String launch;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@corp.example", "pass1234", "Ann", "Lee", "brand-us", "ACC9");
    BackendStandIn.User bob = backend.addUser("bob@corp.example", "pass5678", "Bob", "Ray", "brand-us", "ACC9");
    carl = backend.addUser("carl@corp.example", "pass9012", "Carl", "Moe", "brand-us", "ACC9");
    backend.addPhoneLine("ACC9", "5550100");
    backend.addCollab("ACC9", "Launch", false, ann, bob, carl);
    launch = backend.feed.post(bob, "update", "The launch is done");
    // Carl's comment is made before bob's, which the order assertion in the test expects to see on
    // screen.
    backend.feed.comment(carl, launch, "Well done");
    backend.feed.comment(bob, launch, "Thanks Carl");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void aPostsCommentsAreListedAndAddedAndItIsCheeredAndUncheered() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@corp.example", "pass1234");
    StatusFragment updates = PostFeedActivityTest.updatesTab(home);
    RecyclerView feed = updates.getView().findViewById(R.id.feed_list);
    // Only one post exists, so a single child means the feed has loaded.
    AppDriver.waitFor(() -> feed.getChildCount() == 1);
    // Kept so the comment label and the first cheer tap use this row view.
    View row = feed.getChildAt(0);
    // A comment made after the feed was listed comes with the post's own fetch.
    backend.feed.comment(carl, launch, "See you at the party");

    // The label is looked up by the app's comment string, so the tap follows whatever text the app
    // gives that button.
    viewWithText(row, home.getString(R.string.comment)).performClick();
    CommentsActivity comments = AppDriver.next(home, CommentsActivity.class);
    // The party comment was added after the feed listed, so seeing it proves the screen fetched
    // the post again.
    AppDriver.waitFor(() -> rowTexts(comments.findViewById(R.id.recycler_view)).contains("See you at the party"));
    List<String> shown = rowTexts(comments.findViewById(R.id.recycler_view));
    assertTrue(shown.toString(), shown.indexOf("Well done") < shown.indexOf("Thanks Carl"));
    // No send button while the field is empty: an empty comment can't be sent.
    assertEquals(View.GONE, comments.findViewById(R.id.chat_send_button).getVisibility());
    PostFeedActivityTest.type(comments.findViewById(R.id.message_edit_text), "Congratulations");
    comments.findViewById(R.id.chat_send_button).performClick();
    AppDriver.waitFor(() -> "Sent successfully".equals(ShadowToast.getTextOfLatestToast()));
    AppDriver.waitFor(() -> rowTexts(comments.findViewById(R.id.recycler_view)).contains("Congratulations"));
    // The field is cleared after a successful send.
    assertEquals("", ((EditText) comments.findViewById(R.id.message_edit_text)).getText().toString());
    // Index 0 holds the newest comment: "Congratulations" is expected there even though the party
    // comment was added earlier.
    JSONObject added = backend.feed.find(launch).getJSONArray("commentsList").getJSONObject(0);
    assertEquals("Congratulations", added.getString("content"));
    assertEquals(ann.id, added.getJSONObject("userJdo").getString("id"));
    // A picked mention goes out as its markup.
    PostFeedActivityTest.type(comments.findViewById(R.id.message_edit_text), "Thanks @car");
    ListView mentions = comments.findViewById(R.id.mentions_list);
    // Clicks the first suggestion, expected to be carl since "car" matches his name.
    mentions.performItemClick(mentions.getAdapter().getView(0, null, mentions), 0, 0);
    comments.findViewById(R.id.chat_send_button).performClick();
    // The toast still reads "Sent successfully" from the first send, so the cleared field is what
    // shows this second send has finished.
    AppDriver.waitFor(() -> ((EditText) comments.findViewById(R.id.message_edit_text)).getText().length() == 0);
    // A mention is sent as <@id|First Last>, e.g. "Thanks <@" + carl's id + "|Carl Moe>".
    assertEquals("Thanks <@" + carl.id + "|Carl Moe>",
        backend.feed.find(launch).getJSONArray("commentsList").getJSONObject(0).getString("content"));

    row.findViewById(R.id.cheer_icon).performClick();
    // The count is read from the list's current first row rather than the saved one.
    AppDriver.waitFor(() -> "1".equals(text(feed.getChildAt(0), R.id.cheer_count)));
    assertEquals(ann.id, backend.feed.find(launch).getJSONArray("cheeredList").getString(0));
    feed.getChildAt(0).findViewById(R.id.cheer_icon).performClick();
    // With no cheers left the count shows an empty string, not "0".
    AppDriver.waitFor(() -> "".equals(text(feed.getChildAt(0), R.id.cheer_count)));
    assertEquals(0, backend.feed.find(launch).getJSONArray("cheeredList").length());
  }

  /**
   * Depth-first search for a TextView whose text equals the given text exactly; returns null when
   * no view in the tree matches.
   */
  private static View viewWithText(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The texts of a list's rows, as its adapter binds them. */
  private static List<String> rowTexts(RecyclerView list) {
    List<String> texts = new ArrayList<>();
    // Walks the adapter's item count, so rows outside the screen are read too; a list with no
    // adapter gives an empty list.
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
      texts.addAll(MessageDetailActivityNewTest.texts((ViewGroup) StatusFragmentTest.row(list, i)));
    }
    return texts;
  }
}
