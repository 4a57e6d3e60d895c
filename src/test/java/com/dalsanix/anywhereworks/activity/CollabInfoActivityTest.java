package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.StatusFragmentTest;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.EntityJDO;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A collab's info screen lists its members from the teammates stored on the phone. */
@RunWith(AppTestRunner.class)
public class CollabInfoActivityTest {

  @Test
  public void listsTheCollabsMembersFromStoredTeammates() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Signed in and synced (the app then loads its teammate cache on the first screen), offline.
    new PreferenceStore(app).getPreferences().edit().putString("id", "me")
        .putBoolean("user_logged_in", true).putBoolean("sync_completed", true)
        .putString("presence_jdo", "{\"userStatus\":\"online\",\"message\":\"Available\"}").commit();
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    new VoiceStorage(app).insertContacts(Arrays.asList(PostFeedActivityTest.contact("me", "Jane", "Doe"),
        PostFeedActivityTest.contact("u2", "Bob", "Ray"), PostFeedActivityTest.contact("t1", "Ann", "Lee")));

    // The app is in use: its first screen has loaded the teammate cache.
    Robolectric.buildActivity(AppCompatActivity.class).setup();

    EntityJDO collab = new EntityJDO();
    collab.setID("s1");
    collab.setName("Design");
    collab.setType(EntityJDO.EntityType.COLLAB);
    collab.setContactActiveStatus("active");
    collab.setColorCode("#3F51B5");
    collab.setLinkedContacts(new ArrayList<>(Arrays.asList("me", "u2")));
    Bundle detail = new Bundle();
    detail.putParcelable("entity_jdo", collab);
    detail.putBoolean("part_of_collab", true);
    CollabInfoActivity info = Robolectric.buildActivity(CollabInfoActivity.class,
        new Intent(app, CollabInfoActivity.class).putExtra("bundle_detail", detail)).setup().get();

    assertEquals("Design", text(info.findViewById(R.id.name_text)));
    assertEquals("2 People", text(info.findViewById(R.id.people_count_text)));
    StatusFragmentTest.idleUntil(() -> texts(info.findViewById(R.id.members_list)).contains("Bob Ray"));
    List<String> shown = texts(info.findViewById(R.id.members_list));
    assertTrue(shown.toString(), shown.contains("Jane Doe"));
    assertFalse(shown.toString(), shown.contains("Ann Lee"));
    assertEquals(View.VISIBLE, info.findViewById(R.id.TMZX_edit).getVisibility());

    // Leaving needs the server.
    info.findViewById(R.id.leave_layout).performClick();
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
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
