/*
 * Seeds three users, one of whom has a photo file stored in the backend's chat area. It logs in as
 * another user and opens teammates' profiles from the chat tab. When the teammate has no photo,
 * tapping the avatar starts nothing. When the teammate has one, the tap opens the image viewer
 * with the photo URL switched to https, a file name made from the lowercased full name and the
 * menu button hidden. The test then waits for the image to be drawn.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.BackendStandIn;

/** The image viewer, opened from a teammate's profile photo (a chat image opens it too: FileUploaderServiceTest). */
@RunWith(AppTestRunner.class)
public class ImageDetailActivityTest {
  /** A 1 x 1 PNG. */
  private static final byte[] PHOTO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4XmNgYGAAAAAEAAEP0q3kAAAAAElFTkSuQmCC");
  private BackendStandIn backend;
  /**
   * Kept so the viewer's URL can be compared with the photoId stored on this user.
   */
  private BackendStandIn.User bob;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    // photoId holds what addFile returns, which the viewer's file_url is later compared with once
    // its scheme is changed.
    bob.photoId = backend.chat.addFile(bob, "bob.png", "image/png", PHOTO);
    backend.addUser("carl@company.example", "pass9012", "Carl", "Moe", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void aTeammatesPhotoOpensInTheViewer() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_chat);

    // Carl has no photo: his avatar opens nothing.
    ViewProfileActivity carl = profile(home, "Carl Moe");
    carl.findViewById(R.id.avatar_view).performClick();
    // peekNextStartedActivity checks the queue without consuming it.
    assertNull(shadowOf(carl).peekNextStartedActivity());
    // The first profile is finished before the second is opened from home.
    carl.finish();

    ViewProfileActivity profile = profile(home, "Bob Ray");
    profile.findViewById(R.id.avatar_view).performClick();
    ImageDetailActivity viewer = AppDriver.next(profile, ImageDetailActivity.class);
    // The app keeps photo links on https.
    assertEquals(bob.photoId.replace("http://", "https://"), viewer.getIntent().getStringExtra("file_url"));
    // The name is the full name in lower case plus ".jpeg", even though the stored file is named
    // bob.png.
    assertEquals("bob ray.jpeg", viewer.getIntent().getStringExtra("file_name"));
    assertEquals(View.GONE, viewer.findViewById(R.id.menu_button).getVisibility());
    // The viewer shows the photo, loaded over https.
    AppDriver.waitFor(() -> ((ImageView) viewer.findViewById(R.id.image_detail)).getDrawable() != null);
  }

  private static ViewProfileActivity profile(NavigationActivity home, String name) {
    // The one-element array lets the lambda store the view it finds, because a lambda can only
    // capture effectively final locals.
    View[] text = new View[1];
    AppDriver.waitFor(() -> (text[0] = AppDriver.findText(home.findViewById(android.R.id.content), name)) != null);
    View row = text[0];
    while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
    row.findViewById(R.id.entity_action_icon).performClick();
    return AppDriver.next(home, ViewProfileActivity.class);
  }
}
