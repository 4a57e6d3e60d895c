package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.StatusFragment;
import app.ui.StatusFragmentTest;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A feed item's comments, opened from the status tab's stored feed; a comment that can't be sent. */
@RunWith(AppTestRunner.class)
public class CommentsActivityTest {

  @Test
  public void showsTheFeedsCommentsAndKeepsACommentTheServerDoesNotTake() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    new VoiceStorage(app).insertContacts(Arrays.asList(PostFeedActivityTest.contact("u2", "Bob", "Ray")));
    StatusFragment status = StatusFragmentTest.showStatusTab();

    // The row's "Comment" link (NavigationActivity.commentClickEvent hands it to the tab).
    View row = ((RecyclerView) status.getView().findViewById(R.id.feed_list)).getChildAt(0);
    status.openComments(viewWithText(row, status.getString(R.string.comment)));
    Intent open = shadowOf(status.getActivity()).getNextStartedActivity();
    assertEquals(CommentsActivity.class.getName(), open.getComponent().getClassName());
    CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();

    assertEquals("Comment Feed", text(comments.findViewById(R.id.title_text)));
    assertEquals("Cat Day", text(comments.findViewById(R.id.name_text)));
    assertEquals("Release is out: https://notes.company.example/r1 thanks @Bob", text(comments.findViewById(R.id.content)));
    assertEquals(View.VISIBLE, comments.findViewById(R.id.preview_container).getVisibility());
    assertEquals("Release 1", text(comments.findViewById(R.id.preview_title_text)));
    List<String> shown = texts(comments.findViewById(R.id.recycler_view));
    assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Bob Ray", "Well done")));

    // "@bo" offers the teammate; the comment can't be sent offline, nor while the server can't be
    // reached: the text stays.
    EditText input = comments.findViewById(R.id.message_edit_text);
    PostFeedActivityTest.type(input, "Agreed @bo");
    StatusFragmentTest.idleUntil(() -> comments.findViewById(R.id.mention_panel).getVisibility() == View.VISIBLE);
    ListView mentions = comments.findViewById(R.id.mentions_list);
    mentions.performItemClick(mentions.getAdapter().getView(0, null, mentions), 0, 0);
    assertEquals("Agreed @Bob Ray ", input.getText().toString());
    comments.findViewById(R.id.chat_send_button).performClick();
    assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo
        .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    comments.findViewById(R.id.chat_send_button).performClick();
    StatusFragmentTest.idleUntil(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Agreed @Bob Ray ", input.getText().toString());
    assertFalse(comments.isFinishing());
  }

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

  private static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    if (view instanceof TextView) texts.add(text(view));
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return texts;
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }
}
