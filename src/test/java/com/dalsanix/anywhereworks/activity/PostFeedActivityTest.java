package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.ui.StatusFragment;
import app.ui.StatusFragmentTest;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Posting to the feed from the status tab: mentions from the teammate list, and a post that can't be sent. */
@RunWith(AppTestRunner.class)
public class PostFeedActivityTest {

  @Test
  public void aMentionIsPickedFromTeammatesAndAPostNeedsTheNetwork() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    new VoiceStorage(app).insertContacts(Arrays.asList(
        contact("t1", "Ann", "Lee"), contact("u2", "Bob", "Ray")));
    StatusFragment status = StatusFragmentTest.showStatusTab();
    StatusFragmentTest.idleUntil(() -> StatusFragment.getEntityList().size() == 2);

    // The composer opens from the tab with the user's status.
    status.getView().findViewById(R.id.compose_overlay).performClick();
    Intent open = shadowOf(status.getActivity()).getNextStartedActivity();
    assertEquals(PostFeedActivity.class.getName(), open.getComponent().getClassName());
    PostFeedActivity post = Robolectric.buildActivity(PostFeedActivity.class, open).setup().get();
    assertEquals("Jane Doe", ((TextView) post.findViewById(R.id.tvName)).getText().toString());

    // "@an" lists the matching teammate; picking her puts her name in the text.
    EditText input = post.findViewById(R.id.etFeed);
    type(input, "Thanks @an");
    ListView mentions = post.findViewById(R.id.mention_list);
    assertEquals(View.VISIBLE, post.findViewById(R.id.mention_layout).getVisibility());
    assertEquals("Matches", ((TextView) post.findViewById(R.id.clipboard_button)).getText().toString());
    assertEquals(1, mentions.getAdapter().getCount());
    mentions.performItemClick(mentions.getAdapter().getView(0, null, mentions), 0, 0);
    assertEquals("Thanks @Ann Lee ", input.getText().toString());
    assertEquals(View.GONE, post.findViewById(R.id.mention_layout).getVisibility());
    // A mention copied from a message (<@id|name>) shows as its @name.
    type(input, "<@u2|Bob Ray>");
    assertEquals("Thanks @Ann Lee @Bob Ray", input.getText().toString());

    // Offline the post is not sent; with a network the server can't be reached: the user is told,
    // the text stays and the composer stays open.
    post.findViewById(R.id.tvPost).performClick();
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo
        .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    post.findViewById(R.id.tvPost).performClick();
    StatusFragmentTest.idleUntil(() -> "Unable to update your status".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Thanks @Ann Lee @Bob Ray", input.getText().toString());
    assertFalse(post.isFinishing());
    assertNull(shadowOf(post).getResultIntent());
  }

  /** Types text at the cursor, as the keyboard does. */
  static void type(EditText input, String text) {
    input.requestFocus();
    input.getText().insert(Math.max(0, input.getSelectionEnd()), text);
    shadowOf(Looper.getMainLooper()).idle();
  }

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
