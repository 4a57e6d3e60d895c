/*
 * Checks the notification mode screen reached from the More tab. The mode stored on the backend
 * shows as selected, and tapping it again leaves Save hidden. Choosing another mode shows Save,
 * which stores the new mode on the backend and in the global_settings preference, then closes the
 * screen.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** Notification preferences (All / Focus / None) from the More tab: loaded and saved. */
@RunWith(AppTestRunner.class)
public class NotificationPreferenceActivityTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    // The mode starts as FOCUS on the backend, so the FOCUS found after login must come from
    // there.
    backend.more.setNotificationMode(ann, "FOCUS");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void theSavedModeIsShownAndAnotherOneSavedButTheSameOneIsNoChange() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    // Waits until the login has copied the backend mode into the global_settings preference,
    // before the screen reads it.
    AppDriver.waitFor(() -> "FOCUS".equals(new PreferenceStore(home).getPreferences().getString("global_settings", "")));
    home.bottomNav.setSelectedItemId(R.id.action_more);
    home.moreFragment.getView().findViewById(R.id.tv_notifications_user_settings).performClick();
    NotificationPreferenceActivity preferences = AppDriver.next(home, NotificationPreferenceActivity.class);
    assertTrue(preferences.findViewById(R.id.focus_option).isSelected());
    View save = preferences.findViewById(R.id.save_button);

    preferences.findViewById(R.id.focus_option).performClick();
    // Tapping the mode that is already selected is no change, so Save stays hidden.
    assertEquals(View.GONE, save.getVisibility());

    preferences.findViewById(R.id.none_option).performClick();
    assertEquals(View.VISIBLE, save.getVisibility());
    save.performClick();
    // Saving finishes the activity; the toast, the backend and the local preference then all hold
    // NONE.
    AppDriver.waitFor(preferences::isFinishing);
    assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
    assertEquals("NONE", backend.more.notificationMode(ann));
    assertEquals("NONE", new PreferenceStore(home).getPreferences().getString("global_settings", ""));
  }
}
